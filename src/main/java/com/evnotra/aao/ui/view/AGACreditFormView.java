/*
 * Runs a credit-claim evaluation form as a LinearLayout that inflates its own layout: four
 * required identity text fields, a rating bar, eleven yes/no questions that each have a comment
 * box, and a free-text comment. Tapping the claim button runs the Saripaar validator over the
 * annotated fields. Field errors come back through onValidationFailed. onValidationSucceeded then
 * checks the yes/no answers in screen order and, only when all are set, passes getFormData() to
 * the registered FormSubmitterListener. The answers live in String fields that the group listeners
 * or fillForm set to "1" or "0", and setReadonly turns the same form into a display-only view.
 */
package com.evnotra.aao.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.evnotra.aao.R;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Optional;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own Saripaar validation listener, so validation results are delivered back to this
 * view rather than to the caller.
 */
public class AGACreditFormView
		extends LinearLayout
		implements Validator.ValidationListener {
	
	/**
	 * Saripaar reads rule annotations from the fields of the object passed to new Validator(this),
	 * so each rule applies to the view stored in the field it sits on.
	 */
	@NotEmpty
	private EditText firstNameTxv;
	@NotEmpty
	private EditText lastNameTxv;
	/**
	 * Both rules apply, so the text must be present and must also look like an email address.
	 */
	@Email
	@NotEmpty
	private EditText emailTxv;
	@NotEmpty
	private EditText academyIdTxv;
	@Optional
	private RatingBar rateActivity;
	
	/**
	 * Wraps one question and is used only as the target that onValidationSucceeded scrolls to when
	 * this question has no answer.
	 */
	@Optional
	private View addressedContainer;
	private EditText addressedCommentsTxv;
	/**
	 * Sends the checked-change events that set addressed below.
	 */
	private AGASelectedButtonsGroup addressedGroup;
	private SelectableCreditButton addressedYesBtn;
	private SelectableCreditButton addressedNoBtn;
	/**
	 * Current answer: "1" for yes, "0" for no, or null until answered or after fillForm finds no
	 * value. onValidationSucceeded treats null or empty as unanswered.
	 */
	private String addressed;
	
	@Optional
	private View usefulContainer;
	private EditText usefulCommentsTxv;
	private AGASelectedButtonsGroup usefulGroup;
	private SelectableCreditButton usefulYesBtn;
	private SelectableCreditButton usefulNoBtn;
	/**
	 * Read and written under the isUseful and usefulnessComment keys, which differ from the field
	 * names.
	 */
	private String useful;
	
	@Optional
	private View presentedContainer;
	private EditText presentedCommentsTxv;
	private AGASelectedButtonsGroup presentedGroup;
	private SelectableCreditButton presentedYesBtn;
	private SelectableCreditButton presentedNoBtn;
	private String presented;
	
	@Optional
	private View appropriateContainer;
	private EditText appropriateCommentsTxv;
	private AGASelectedButtonsGroup appropriateGroup;
	private SelectableCreditButton appropriateYesBtn;
	private SelectableCreditButton appropriateNoBtn;
	/**
	 * Read and written under the isAppropriateFormat and appropriateFormatComment keys.
	 */
	private String appropriate;
	
	@Optional
	private View knowledgeContainer;
	private EditText knowledgeCommentsTxv;
	private AGASelectedButtonsGroup knowledgeGroup;
	private SelectableCreditButton knowledgeYesBtn;
	private SelectableCreditButton knowledgeNoBtn;
	private String knowledge;
	
	@Optional
	private View unbiasedContainer;
	private EditText unbiasedCommentsTxv;
	private AGASelectedButtonsGroup unbiasedGroup;
	private SelectableCreditButton unbiasedYesBtn;
	private SelectableCreditButton unbiasedNoBtn;
	private String unbiased;
	
	@Optional
	private View recommendedContainer;
	private EditText recommendedCommentsTxv;
	private AGASelectedButtonsGroup recommendedGroup;
	private SelectableCreditButton recommendedYesBtn;
	private SelectableCreditButton recommendedNoBtn;
	private String recommended;
	
	@Optional
	private View identifiedContainer;
	private EditText identifiedCommentsTxv;
	private AGASelectedButtonsGroup identifiedGroup;
	private SelectableCreditButton identifiedYesBtn;
	private SelectableCreditButton identifiedNoBtn;
	private String identified;
	
	@Optional
	private View examinedContainer;
	private EditText examinedCommentsTxv;
	private AGASelectedButtonsGroup examinedGroup;
	private SelectableCreditButton examinedYesBtn;
	private SelectableCreditButton examinedNoBtn;
	private String examined;
	
	@Optional
	private View demonstratedContainer;
	private EditText demonstratedCommentsTxv;
	private AGASelectedButtonsGroup demonstratedGroup;
	private SelectableCreditButton demonstratedYesBtn;
	private SelectableCreditButton demonstratedNoBtn;
	private String demonstrated;
	
	@Optional
	private View changesContainer;
	private EditText changesCommentsTxv;
	private AGASelectedButtonsGroup changesGroup;
	private SelectableCreditButton changesYesBtn;
	private SelectableCreditButton changesNoBtn;
	/**
	 * Its key has no "is" prefix: "changes", with "changesComment" for the text.
	 */
	private String changes;
	
	/**
	 * Free text with no rule, read and written under the additionalComment key.
	 */
	@Optional
	private EditText additionalCommentsTxv;
	
	/**
	 * Starts validation on click and is hidden by setReadonly.
	 */
	private Button claimCreditsBtn;
	
	/**
	 * May stay null, in which case a form that passes every check is not delivered anywhere.
	 */
	private FormSubmitterListener formSubmitterListener;
	
	/**
	 * Built once in initView and reused for every click of the claim button.
	 */
	private Validator validator;
	
	/**
	 * Used from code. Both constructors end in initView, so every view reference is set before any
	 * public method can run.
	 */
	public AGACreditFormView(
			Context context) {
		super(context);
		
		initView(context);
	}
	
	/**
	 * Used when the view is inflated from XML. attrs go only to LinearLayout.
	 */
	public AGACreditFormView(
			Context context,
			AttributeSet attrs) {
		super(context, attrs);
		
		initView(context);
	}
	
	/**
	 * Locks every input widget and hides the claim button, so validation and submission can no
	 * longer start from the form. Answer strings and text are left as they are, which suits
	 * showing data loaded by fillForm. The button groups and containers are not changed directly,
	 * only the buttons and text boxes inside them.
	 */
	public void setReadonly() {
		setViewReadonly(firstNameTxv);
		setViewReadonly(lastNameTxv);
		setViewReadonly(emailTxv);
		setViewReadonly(academyIdTxv);
		setViewReadonly(rateActivity);
		setViewReadonly(addressedCommentsTxv);
		setViewReadonly(addressedYesBtn);
		setViewReadonly(addressedNoBtn);
		setViewReadonly(usefulCommentsTxv);
		setViewReadonly(usefulYesBtn);
		setViewReadonly(usefulNoBtn);
		setViewReadonly(presentedCommentsTxv);
		setViewReadonly(presentedYesBtn);
		setViewReadonly(presentedNoBtn);
		setViewReadonly(appropriateCommentsTxv);
		setViewReadonly(appropriateYesBtn);
		setViewReadonly(appropriateNoBtn);
		setViewReadonly(knowledgeCommentsTxv);
		setViewReadonly(knowledgeYesBtn);
		setViewReadonly(knowledgeNoBtn);
		setViewReadonly(unbiasedCommentsTxv);
		setViewReadonly(unbiasedYesBtn);
		setViewReadonly(unbiasedNoBtn);
		setViewReadonly(recommendedCommentsTxv);
		setViewReadonly(recommendedYesBtn);
		setViewReadonly(recommendedNoBtn);
		setViewReadonly(identifiedCommentsTxv);
		setViewReadonly(identifiedYesBtn);
		setViewReadonly(identifiedNoBtn);
		setViewReadonly(examinedCommentsTxv);
		setViewReadonly(examinedYesBtn);
		setViewReadonly(examinedNoBtn);
		setViewReadonly(demonstratedCommentsTxv);
		setViewReadonly(demonstratedYesBtn);
		setViewReadonly(demonstratedNoBtn);
		setViewReadonly(changesCommentsTxv);
		setViewReadonly(changesYesBtn);
		setViewReadonly(changesNoBtn);
		setViewReadonly(additionalCommentsTxv);
		
		// GONE, unlike INVISIBLE, also removes the button's space from the layout.
		claimCreditsBtn.setVisibility(View.GONE);
	}
	
	/**
	 * Disabling alone would leave focus and click handling in place, so each is cleared
	 * separately. For an EditText, hiding the cursor removes the last sign that it can be edited.
	 * Any click listener set directly on a yes/no button is dropped here.
	 */
	private void setViewReadonly(View view) {
		view.setFocusableInTouchMode(false);
		view.setFocusable(false);
		view.setEnabled(false);
		view.setClickable(false);
		view.setOnClickListener(null);
		if (view instanceof EditText) {
			((EditText)view).setCursorVisible(false);
		}
	}
	
	private void initView(Context context) {
		// Attaches the layout as children of this LinearLayout. Each findViewById below returns
		// null if its id is missing from view_credit_form, and the following setText or
		// setOnChangeListener call would then throw.
		inflate(context, R.layout.view_credit_form, this);
		
		firstNameTxv = findViewById(R.id.first_name_txv);
		lastNameTxv = findViewById(R.id.last_name_txv);
		emailTxv = findViewById(R.id.email_txv);
		academyIdTxv = findViewById(R.id.academy_id_txv);
		rateActivity = findViewById(R.id.rate_activity);
		
		addressedContainer = findViewById(R.id.addressed_container);
		addressedCommentsTxv = findViewById(R.id.addressed_comments);
		addressedGroup = findViewById(R.id.addressed_group);
		addressedYesBtn = findViewById(R.id.addressed_yes_btn);
		addressedNoBtn = findViewById(R.id.addressed_no_btn);
		
		// The labels are set in code, overriding any text the layout gives these buttons. Every
		// block below does the same.
		addressedYesBtn.setText("YES");
		addressedNoBtn.setText("NO");
		
		// Only a change to checked updates the answer, so unchecking a button leaves the previous
		// answer in place. A checked button whose id matches neither the yes nor the no id leaves
		// it unchanged too. Example: a checked event from the yes button sets addressed to "1",
		// and a later one from the no button sets it to "0".
		addressedGroup.setOnChangeListener(new SelectableCreditButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(
					SelectableCreditButton btn,
					boolean isChecked) {
				if (isChecked) {
					if (btn.getId() == R.id.addressed_yes_btn) {
						addressed = "1";
					} else if (btn.getId() == R.id.addressed_no_btn) {
						addressed = "0";
					}
				}
			}
		});
		
		usefulContainer = findViewById(R.id.usefulness_container);
		// The ids must match the layout as spelled: this one is usefullness_comments while the
		// rest of the block uses usefulness.
		usefulCommentsTxv = findViewById(R.id.usefullness_comments);
		usefulGroup = findViewById(R.id.usefulness_group);
		usefulYesBtn = findViewById(R.id.usefulness_yes_btn);
		usefulNoBtn = findViewById(R.id.usefulness_no_btn);
		
		usefulYesBtn.setText("YES");
		usefulNoBtn.setText("NO");
		
		usefulGroup.setOnChangeListener(new SelectableCreditButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(
					SelectableCreditButton btn,
					boolean isChecked) {
				if (isChecked) {
					if (btn.getId() == R.id.usefulness_yes_btn) {
						useful = "1";
					} else if (btn.getId() == R.id.usefulness_no_btn) {
						useful = "0";
					}
				}
			}
		});
		
		presentedContainer = findViewById(R.id.presented_container);
		presentedCommentsTxv = findViewById(R.id.presented_comments_txv);
		presentedGroup = findViewById(R.id.presented_group);
		presentedYesBtn = findViewById(R.id.presented_yes_btn);
		presentedNoBtn = findViewById(R.id.presented_no_btn);
		
		presentedYesBtn.setText("YES");
		presentedNoBtn.setText("NO");
		
		presentedGroup.setOnChangeListener(new SelectableCreditButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(
					SelectableCreditButton btn,
					boolean isChecked) {
				if (isChecked) {
					if (btn.getId() == R.id.presented_yes_btn) {
						presented = "1";
					} else if (btn.getId() == R.id.presented_no_btn) {
						presented = "0";
					}
				}
			}
		});
		
		appropriateContainer = findViewById(R.id.appropriate_container);
		appropriateCommentsTxv = findViewById(R.id.appropriate_comment_txv);
		appropriateGroup = findViewById(R.id.appropriate_group);
		appropriateYesBtn = findViewById(R.id.appropriate_yes_btn);
		appropriateNoBtn = findViewById(R.id.appropriate_no_btn);
		
		appropriateYesBtn.setText("YES");
		appropriateNoBtn.setText("NO");
		
		appropriateGroup.setOnChangeListener(new SelectableCreditButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(
					SelectableCreditButton btn,
					boolean isChecked) {
				if (isChecked) {
					if (btn.getId() == R.id.appropriate_yes_btn) {
						appropriate = "1";
					} else if (btn.getId() == R.id.appropriate_no_btn) {
						appropriate = "0";
					}
				}
			}
		});
		
		knowledgeContainer = findViewById(R.id.knowledge_container);
		knowledgeCommentsTxv = findViewById(R.id.knowledge_comment_txv);
		knowledgeGroup = findViewById(R.id.knowledge_group);
		knowledgeYesBtn = findViewById(R.id.knowledge_yes_btn);
		knowledgeNoBtn = findViewById(R.id.knowledge_no_btn);
		
		knowledgeYesBtn.setText("YES");
		knowledgeNoBtn.setText("NO");
		
		knowledgeGroup.setOnChangeListener(new SelectableCreditButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(
					SelectableCreditButton btn,
					boolean isChecked) {
				if (isChecked) {
					if (btn.getId() == R.id.knowledge_yes_btn) {
						knowledge = "1";
					} else if (btn.getId() == R.id.knowledge_no_btn) {
						knowledge = "0";
					}
				}
			}
		});
		
		unbiasedContainer = findViewById(R.id.unbiased_container);
		unbiasedCommentsTxv = findViewById(R.id.unbiased_comment_txv);
		unbiasedGroup = findViewById(R.id.unbiased_group);
		unbiasedYesBtn = findViewById(R.id.unbiased_yes_btn);
		unbiasedYesBtn.setText("YES");
		unbiasedNoBtn = findViewById(R.id.unbiased_no_btn);
		unbiasedNoBtn.setText("NO");
		
		unbiasedGroup.setOnChangeListener(new SelectableCreditButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(
					SelectableCreditButton btn,
					boolean isChecked) {
				if (isChecked) {
					if (btn.getId() == R.id.unbiased_yes_btn) {
						unbiased = "1";
					} else if (btn.getId() == R.id.unbiased_no_btn) {
						unbiased = "0";
					}
				}
			}
		});
		
		recommendedContainer = findViewById(R.id.recommended_container);
		recommendedCommentsTxv = findViewById(R.id.recommended_comment_txv);
		recommendedGroup = findViewById(R.id.recommended_group);
		recommendedYesBtn = findViewById(R.id.recommended_yes_btn);
		recommendedNoBtn = findViewById(R.id.recommended_no_btn);
		
		recommendedYesBtn.setText("YES");
		recommendedNoBtn.setText("NO");
		
		recommendedGroup.setOnChangeListener(new SelectableCreditButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(
					SelectableCreditButton btn,
					boolean isChecked) {
				if (isChecked) {
					if (btn.getId() == R.id.recommended_yes_btn) {
						recommended = "1";
					} else if (btn.getId() == R.id.recommended_no_btn) {
						recommended = "0";
					}
				}
			}
		});
		
		identifiedContainer = findViewById(R.id.identified_container);
		identifiedCommentsTxv = findViewById(R.id.identified_comment_txv);
		identifiedGroup = findViewById(R.id.identified_group);
		identifiedYesBtn = findViewById(R.id.identified_yes_btn);
		identifiedNoBtn = findViewById(R.id.identified_no_btn);
		
		identifiedYesBtn.setText("YES");
		identifiedNoBtn.setText("NO");
		
		identifiedGroup.setOnChangeListener(new SelectableCreditButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(
					SelectableCreditButton btn,
					boolean isChecked) {
				if (isChecked) {
					if (btn.getId() == R.id.identified_yes_btn) {
						identified = "1";
					} else if (btn.getId() == R.id.identified_no_btn) {
						identified = "0";
					}
				}
			}
		});
		
		examinedContainer = findViewById(R.id.examined_container);
		examinedCommentsTxv = findViewById(R.id.examined_comment_txv);
		examinedGroup = findViewById(R.id.examined_group);
		examinedYesBtn = findViewById(R.id.examined_yes_btn);
		examinedNoBtn = findViewById(R.id.examined_no_btn);
		
		examinedYesBtn.setText("YES");
		examinedNoBtn.setText("NO");
		
		examinedGroup.setOnChangeListener(new SelectableCreditButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(
					SelectableCreditButton btn,
					boolean isChecked) {
				if (isChecked) {
					if (btn.getId() == R.id.examined_yes_btn) {
						examined = "1";
					} else if (btn.getId() == R.id.examined_no_btn) {
						examined = "0";
					}
				}
			}
		});
		
		demonstratedContainer = findViewById(R.id.demonstrated_container);
		demonstratedCommentsTxv = findViewById(R.id.demonstrated_comment_txv);
		demonstratedGroup = findViewById(R.id.demonstrated_group);
		demonstratedYesBtn = findViewById(R.id.demonstrated_yes_btn);
		demonstratedNoBtn = findViewById(R.id.demonstrated_no_btn);
		
		demonstratedYesBtn.setText("YES");
		demonstratedNoBtn.setText("NO");
		
		demonstratedGroup.setOnChangeListener(new SelectableCreditButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(
					SelectableCreditButton btn,
					boolean isChecked) {
				if (isChecked) {
					if (btn.getId() == R.id.demonstrated_yes_btn) {
						demonstrated = "1";
					} else if (btn.getId() == R.id.demonstrated_no_btn) {
						demonstrated = "0";
					}
				}
			}
		});
		
		changesContainer = findViewById(R.id.changes_container);
		changesCommentsTxv = findViewById(R.id.changes_comment_txv);
		changesGroup = findViewById(R.id.changes_group);
		changesYesBtn = findViewById(R.id.changes_yes_btn);
		changesNoBtn = findViewById(R.id.changes_no_btn);
		
		changesYesBtn.setText("YES");
		changesNoBtn.setText("NO");
		
		changesGroup.setOnChangeListener(new SelectableCreditButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(
					SelectableCreditButton btn,
					boolean isChecked) {
				if (isChecked) {
					if (btn.getId() == R.id.changes_yes_btn) {
						changes = "1";
					} else if (btn.getId() == R.id.changes_no_btn) {
						changes = "0";
					}
				}
			}
		});
		
		additionalCommentsTxv = findViewById(R.id.additional_comments_txv);
		
		// The listener set on the next line receives the outcome of every validate() call, through
		// either onValidationSucceeded or onValidationFailed.
		validator = new Validator(this);
		validator.setValidationListener(AGACreditFormView.this);
		
		claimCreditsBtn = findViewById(R.id.claim_credits_btn);
		// Clicking only starts validation. Submission happens later in onValidationSucceeded, and
		// only if every check passes.
		claimCreditsBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				validator.validate();
			}
		});
	}
	
	/**
	 * Replaces any earlier listener. Passing null stops delivery.
	 */
	public void setFormSubmitterListener(FormSubmitterListener formSubmitterListener) {
		this.formSubmitterListener = formSubmitterListener;
	}
	
	/**
	 * Writes the map value's toString() into the box only when the key maps to a non-null value. A
	 * missing or null entry leaves the existing text untouched rather than clearing it.
	 */
	public void fillComment(
			Map<String, Object> formData,
			String key,
			EditText textView) {
		if(formData.get(key) != null) {
			String value = formData.get(key).toString();
			textView.setText(value);
		}
	}
	
	/**
	 * Shows a saved yes/no answer and returns it so the caller can store it in the matching answer
	 * field. "1" selects yes and deselects no; "0" or any other non-null text does the opposite. A
	 * missing or null entry leaves both buttons as they were and returns null, so the caller's
	 * answer resets to unanswered even if a button still looks selected. The raw value is
	 * returned, so a value such as "2" is stored as is and later passes the non-empty check.
	 */
	public String fillSelectableButtons(
			Map<String, Object> formData,
			String key,
			SelectableCreditButton yesBtn,
			SelectableCreditButton noBtn) {
		String value = null;
		if(formData.get(key) != null) {
			value = formData.get(key).toString();
		}
		if(value != null) {
			boolean yesSelected = value.equals("1");
			yesBtn.setSelected(yesSelected);
			noBtn.setSelected(!yesSelected);
		}
		return value;
	}
	
	/**
	 * Loads a saved map using the same keys that getFormData writes, so a map from getFormData can
	 * be shown again. firstName is read without a null check, so the map must contain it.
	 * lastName, email and personalID fall back to empty text instead.
	 */
	public void fillForm(HashMap<String, Object> formData) {
		firstNameTxv.setText( formData.get("firstName").toString() );
		
		lastNameTxv.setText(
				formData.get("lastName") != null ? formData.get("lastName").toString() : "" );
		
		emailTxv.setText(formData.get("email") != null ? formData.get("email").toString() : "");
		
		academyIdTxv.setText(
				formData.get("personalID") != null ? formData.get("personalID").toString() : "");
		
		// The rating must be whole-number text. getFormData stores progress 3 as "3", which
		// Integer.valueOf parses back to 3, while "3.5" would throw NumberFormatException.
		if(formData.get("activityRating") != null) {
			rateActivity.setProgress(
					Integer.valueOf(formData.get("activityRating").toString())
			);
		}
		
		// Each call sets the buttons and also overwrites the answer field, so after fillForm every
		// answer reflects only the map.
		addressed = fillSelectableButtons(formData, "isAddressed", addressedYesBtn, addressedNoBtn);
		fillComment(formData, "addressedComment", addressedCommentsTxv);
		
		useful = fillSelectableButtons(formData, "isUseful", usefulYesBtn, usefulNoBtn);
		fillComment(formData, "usefulnessComment", usefulCommentsTxv);
		
		presented = fillSelectableButtons(formData, "isPresented", presentedYesBtn, presentedNoBtn);
		fillComment(formData, "presentedComment", presentedCommentsTxv);
		
		appropriate = fillSelectableButtons(
				formData,
				"isAppropriateFormat",
				appropriateYesBtn,
				appropriateNoBtn);
		
		fillComment(formData, "appropriateFormatComment", appropriateCommentsTxv);
		
		knowledge = fillSelectableButtons(formData, "isKnowledge", knowledgeYesBtn, knowledgeNoBtn);
		fillComment(formData, "knowledgeComment", knowledgeCommentsTxv);
		
		unbiased = fillSelectableButtons(
				formData,
				"isUnbiased",
				unbiasedYesBtn,
				unbiasedNoBtn);
		
		fillComment(formData, "unbiasedComment", unbiasedCommentsTxv);
		
		recommended = fillSelectableButtons(
				formData,
				"isRecommended",
				recommendedYesBtn,
				recommendedNoBtn);
		
		fillComment(formData, "recommendedComment", recommendedCommentsTxv);
		
		identified = fillSelectableButtons(
				formData,
				"isIdentified",
				identifiedYesBtn,
				identifiedNoBtn);
		
		fillComment(formData, "identifiedComment", identifiedCommentsTxv);
	
		examined = fillSelectableButtons(formData, "isExamined", examinedYesBtn, examinedNoBtn);
		fillComment(formData, "examinedComment", examinedCommentsTxv);
		
		demonstrated = fillSelectableButtons(
				formData,
				"isDemonstrated",
				demonstratedYesBtn,
				demonstratedNoBtn);
		
		fillComment(formData, "demonstratedComment", demonstratedCommentsTxv);
		
		changes = fillSelectableButtons(formData, "changes", changesYesBtn, changesNoBtn);
		fillComment(formData, "changesComment", changesCommentsTxv);
		
		// Follows the same null rule as fillComment, so an absent entry keeps the current text.
		if(formData.get("additionalComment") != null) {
			String addComment = formData.get("additionalComment").toString();
			additionalCommentsTxv.setText(addComment);
		}
	}
	
	/**
	 * Builds a new map on each call with a fixed set of keys. Text fields are copied as strings,
	 * so an empty box gives "" rather than null, while each yes/no answer is null when unanswered.
	 * The double-brace form creates an anonymous HashMap subclass whose instance initializer runs
	 * the puts. As an inner class, each such map also holds a reference to this view.
	 */
	public HashMap<String, Object> getFormData() {
		return new HashMap<String, Object>() {
			{
				put("firstName", firstNameTxv.getText().toString());
				put("lastName", lastNameTxv.getText().toString());
				put("email", emailTxv.getText().toString());
				put("personalID", academyIdTxv.getText().toString());
				// A constant that appears nowhere on the form and that fillForm does not read.
				put("type", "CME");
				
				// The int progress is sent as text, so progress 4 becomes "4", which fillForm
				// parses back.
				int progress = rateActivity.getProgress();
				put("activityRating", String.valueOf(progress));
				
				put("isAddressed", addressed);
				put("addressedComment", addressedCommentsTxv.getText().toString());
				
				put("isUseful", useful);
				put("usefulnessComment", usefulCommentsTxv.getText().toString());
				
				put("isPresented", presented);
				put("presentedComment", presentedCommentsTxv.getText().toString());
				
				put("isAppropriateFormat", appropriate);
				put("appropriateFormatComment", appropriateCommentsTxv.getText().toString());
				
				put("isKnowledge", knowledge);
				put("knowledgeComment", knowledgeCommentsTxv.getText().toString());
				
				put("isUnbiased", unbiased);
				put("unbiasedComment", unbiasedCommentsTxv.getText().toString());
				
				put("isRecommended", recommended);
				put("recommendedComment", recommendedCommentsTxv.getText().toString());
				
				put("isIdentified", identified);
				put("identifiedComment", identifiedCommentsTxv.getText().toString());
				
				put("isExamined", examined);
				put("examinedComment", examinedCommentsTxv.getText().toString());
				
				put("isDemonstrated", demonstrated);
				put("demonstratedComment", demonstratedCommentsTxv.getText().toString());
				
				put("changes", changes);
				put("changesComment", changesCommentsTxv.getText().toString());
				
				put("additionalComment", additionalCommentsTxv.getText().toString());
			}
		};
	}
	
	/**
	 * Shows the message as a long toast, then brings the question's container into view.
	 */
	private void displayError(
			String error,
			View target) {
		Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
		scrollToView(target);
	}
	
	/**
	 * Runs only after the annotated text fields pass, then checks the eleven yes/no answers in
	 * form order. The first unanswered question gets one toast and a scroll to its container, and
	 * the method returns, so questions are fixed one at a time. Example: with addressed "1" and
	 * useful null, the useful message shows and nothing is submitted. Comments are never required.
	 */
	@Override
	public void onValidationSucceeded() {
		if(TextUtils.isEmpty(addressed)) {
			String error = "Please, answer 'Participation in this activity addressed my critical needs'";
			displayError(
					error,
					addressedContainer
			);
			return;
		} 
		
		if(TextUtils.isEmpty(useful)) {
			String error = "Please, answer 'I learned skills and concepts that will help me be more effective in my practice'";
			displayError(
					error,
					usefulContainer
			);
			return;
		}
		
		if(TextUtils.isEmpty(presented)) {
			String error = "Please, answer 'The information was presented at an appropriate learning level'";
			displayError(
					error,
					presentedContainer
			);
			return;
		}
		
		if(TextUtils.isEmpty(appropriate)) {
			String error = "Please, answer 'The format of the activity was appropriate to the content presented'";
			displayError(
					error,
					appropriateContainer
			);
			return;
		}
		
		if(TextUtils.isEmpty(knowledge)) {
			String error = "Please, answer 'The author(s) demonstrated substantive knowledge of the topic'";
			displayError(
					error,
					knowledgeContainer
			);
			return;
		}
		
		if(TextUtils.isEmpty(unbiased)) {
			String error = "Please, answer 'The information was presented in an impartial and unbiased manner'";
			displayError(
					error,
					unbiasedContainer
			);
			return;
		}
		
		if(TextUtils.isEmpty(recommended)) {
			String error = "Please, answer 'I would recommend this activity to a colleague'";
			displayError(
					error,
					recommendedContainer
			);
			return;
		}
		
		if(TextUtils.isEmpty(identified)) {
			String error = "Please, answer 'Participation in this activity will help me to: Identify key knowledge deficits within the specialty of Otolaryngology-Head and Neck Surgery'";
			displayError(
					error,
					identifiedContainer
			);
			return;
		}
		
		if(TextUtils.isEmpty(examined)) {
			String error = "Please, answer 'Participation in this activity will help me to: Examine current scope of knowledge and comprehension of Otolaryngology-Head and Neck Surgery'";
			displayError(
					error,
					examinedContainer
			);
			return;
		}
		
		if(TextUtils.isEmpty(demonstrated)) {
			String error = "Please, answer 'Participation in this activity will help me to: Demonstrate improved knowledge of Otolaryngology\u2013Head and Neck Surgery through certification and performance improvement activities'";
			displayError(
					error,
					demonstratedContainer
			);
			return;
		}
		
		if(TextUtils.isEmpty(changes)) {
			String error = "Please, answer 'As a result of participating in this activity, are you going to make any changes in your practice or research?'";
			displayError(
					error,
					changesContainer
			);
			return;
		}
		
		// With no listener set, a fully valid form is dropped without notice.
		if(formSubmitterListener != null) {
			formSubmitterListener.formSubmitted(getFormData());
		}
	}
	
	/**
	 * ViewGroup.requestChildFocus passes the request up the parent chain, so an enclosing scroll
	 * container can bring the child into view. The child must already have a parent, or
	 * getParent() returns null.
	 */
	private void scrollToView(View childToFocus) {
		childToFocus.getParent()
				.requestChildFocus(childToFocus, childToFocus);
	}

	/**
	 * Handles every reported error, not just the first. Each failing EditText shows its message
	 * inline and requests focus, so focus ends on the last one in the list. Any other view gets a
	 * long toast, and several such toasts show one after another.
	 */
	@Override
	public void onValidationFailed(List<ValidationError> errors) {
		for ( ValidationError error : errors ) {
			View view = error.getView();
			// Joins the messages of the rules that failed for this view into one text.
			String message = error.getCollatedErrorMessage( getContext() );
			
			// Display error messages
			if (view instanceof EditText) {
				((EditText) view).setError( message );
				view.requestFocus();
			} else {
				Toast.makeText( getContext(), message, Toast.LENGTH_LONG ).show();
			}
		}
	}
	
	/**
	 * Receives the map from getFormData only after the validator and every yes/no check have
	 * passed.
	 */
	public interface FormSubmitterListener {
		public void formSubmitted(HashMap<String, Object> data);
	}
}
