/*
 * Binds each question row of a notes list: a question preview on top and, below it, that
 * question's text and audio notes, of which only the first is shown until a Show More line is
 * tapped. populateViews rebuilds the notes container on every bind. It pulls the notes from the
 * question's userFields and inflates one view per note through inflateNoteView. Tapping a note
 * hands the question id and the note to the hosting AGAAllNotesActivity. Tapping the preview's
 * parent goes through openQuestion, which either opens the paging screen or, for a disabled
 * question, shows an alert whose texts may come from the alerts map.
 */
package com.evnotra.aao.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotra.aao.R;
import com.evnotra.aao.model.AGAMainMenu;
import com.evnotra.aao.model.ChestQuestion;
import com.evnotra.aao.ui.activity.AGAAllNotesActivity;
import com.evnotra.aao.ui.view.AGAQuestionPreviewWithoutIndicatorsView;
import com.evnotra.ammoshell.model.AMNote;
import com.evnotra.ammoshell.model.AMRecordNote;
import com.evnotra.ammoshell.model.AMTextNote;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.ui.adapter.AMSimpleListAdapter;
import com.evnotra.ammoshell.ui.view.note.AMAudioNoteView;
import com.evnotra.ammoshell.ui.view.note.AMTextNoteView;
import com.evnotra.ammoshell.utils.AMDialogHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AGAAllNotesAdapter extends AMSimpleListAdapter<ChestQuestion> {

	private final AGAMainMenu mMenu;
	/**
	 * Optional texts for the locked-question alert: the keys "title" and "message" override the
	 * string resources, and a null map means the resources are used.
	 */
	private final Map<String, Object> alerts;

	public AGAAllNotesAdapter(Context context, List<ChestQuestion> items, AGAMainMenu menu, Map<String, Object> alerts) {
		super(context, items);

		this.mMenu = menu;
		this.alerts = alerts;
	}

	@Override
	protected void populateViews(View itemView, final int position, final ChestQuestion item) {
		if (itemView == null) {
			return;
		}

		AGAQuestionPreviewWithoutIndicatorsView questionPreviewWithoutIndicatorsView = (AGAQuestionPreviewWithoutIndicatorsView) itemView.findViewById(R.id.view_question_preview_item_container_view);
		final LinearLayout cachedNotesContainer = (LinearLayout) itemView.findViewById(R.id.notes_container);

		questionPreviewWithoutIndicatorsView.setItem(item, AMScreenFactory.getInstance().getItemStyleDbModel("question"), null);

		// The question must carry a "notes" list in userFields; the cast is unchecked and the loop
		// dereferences the list directly, so a missing entry throws here.
		List<AMNote> notes = (List<AMNote>)item.userFields.get("notes");

		// Cleared on every bind so that notes from an earlier bind of this row view don't pile up.
		cachedNotesContainer.removeAllViews();

		int t_cached = 0; // text notes
		int a_cached = 0; // audio notes

		TextView showMore = null;

		for (final AMNote noteItem : notes) {

			// add divider
			LinearLayout divider = new LinearLayout(mContext);
			// A one-pixel-high separator is created for every note, but it is only added for text
			// or audio notes.
			divider.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					1));

			// add show more button once the first note and its divider are in the container
			if (cachedNotesContainer.getChildCount() == 2) {
				// This runs at the start of the second text or audio note, so the button lands at
				// index 2, right after the first note and its divider. It stays null when the
				// question has fewer than two such notes.
				showMore = new TextView(mContext);
				showMore.setGravity(Gravity.CENTER);
				showMore.setTextColor(mContext.getResources().getColor(R.color.blue_styleguide));
				showMore.setTextSize(16f);
				showMore.setText("Show More (");

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				params.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.m1);
				params.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.m1);
				params.leftMargin = mContext.getResources().getDimensionPixelSize(R.dimen.m1);
				params.rightMargin = mContext.getResources().getDimensionPixelSize(R.dimen.m1);

				cachedNotesContainer.addView(showMore, params);
			}

			if (noteItem instanceof AMTextNote) {
				final AMTextNote textNote = (AMTextNote) noteItem;
				AMTextNoteView textNoteView = (AMTextNoteView) inflateNoteView(mLayoutInflater, textNote);
				((AMTextNoteView) textNoteView).configureCell(textNote);

				cachedNotesContainer.addView(textNoteView);
				cachedNotesContainer.addView(divider);

				// notes added after the first one are hidden
				// but kept in the count
				if (cachedNotesContainer.getChildCount() > 2) {
					t_cached++; // increase count
					textNoteView.setVisibility(View.GONE);
					divider.setVisibility(View.GONE);
				}

				// Opens the activity's bottom dialog for this note; true marks a text note, while
				// the audio branch passes false. mContext must be an AGAAllNotesActivity or the
				// cast fails.
				textNoteView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((AGAAllNotesActivity) mContext).displayBottomDialog(item.id, noteItem, true);
					}
				});
			} else if (noteItem instanceof AMRecordNote) {
				final AMRecordNote audioNote = (AMRecordNote)noteItem;
				AMAudioNoteView audioNoteView = (AMAudioNoteView) inflateNoteView(mLayoutInflater, audioNote);
				((AMAudioNoteView) audioNoteView).configureCell(audioNote);

				cachedNotesContainer.addView(audioNoteView);
				cachedNotesContainer.addView(divider);

				// notes added after the first one are hidden
				// but kept in the count
				if (cachedNotesContainer.getChildCount() > 2) {
					a_cached++; // increase count
					audioNoteView.setVisibility(View.GONE);
					divider.setVisibility(View.GONE);
				}

				audioNoteView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((AGAAllNotesActivity) mContext).displayBottomDialog(item.id, noteItem, false);
					}
				});
			}
		}

		// set texts for showmore button
		if (t_cached > 0) {
			if (showMore != null) {
				showMore.append(String.format("%s text", t_cached));

				if (a_cached > 0) {
					showMore.append(", ");
				}
			}
		}
		if (a_cached > 0) {
			if (showMore != null) {
				showMore.append(String.format("%s audio", a_cached));
			}
		}

		if (showMore != null) {
			showMore.append(")");
		}

		if (showMore != null) {
			showMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reveals every child, including this button itself, which is why the button
					// is hidden again right after the loop.
					for (int i = 0; i < cachedNotesContainer.getChildCount(); i++) {
						View view = cachedNotesContainer.getChildAt(i);
						view.setVisibility(View.VISIBLE);
					}

					v.setVisibility(View.GONE);
				}
			});
		}

		((RelativeLayout) questionPreviewWithoutIndicatorsView.getParent()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openQuestion(item, position);
			}
		});
	}

	@Override
	protected View inflateView(LayoutInflater layoutInflater, ViewGroup viewGroup, ChestQuestion dbModel) {
		// Inflated without a parent, so the layout params declared on the layout's root element
		// are not applied here.
		return layoutInflater.inflate(R.layout.view_question_all_notes_nativelist_item, null, false);
	}

	/**
	 * Picks the layout by note subtype; any other AMNote gives null, but populateViews only calls
	 * this for text and record notes.
	 */
	protected View inflateNoteView(LayoutInflater layoutInflater, final AMNote dbModel) {
		if (dbModel instanceof AMTextNote) {
			return layoutInflater.inflate(R.layout.view_text_note, null, false);
		} else if (dbModel instanceof  AMRecordNote) {
			return layoutInflater.inflate(R.layout.view_audio_note, null, false);
		} else {
			return null;
		}
	}

	/**
	 * Enabled questions open the paging screen. The map carries the whole question list, the menu
	 * and the position, plus values keyed by the same tokens that appear in the URL template.
	 */
	private void openQuestion(final ChestQuestion item, final int position) {
		if (!item.disabled) {
			AMScreenFactory.getInstance().openScreenUrl(mContext, "qa-paging-list?_id={item.id}&collectionID={item.collectionID}&topics={item.topics|urlencode}", new HashMap<String, Object>() {{
				put("questions", mItems);
				put("menu", mMenu);
				put("position", position);
				put("{item.id}", item.id);
				put("{item.collectionID}", item.collectionID);
				put("{item.topics|urlencode}", item.topics);
			}});
		} else {
			// question is locked
			// alert box here
			String title = alerts != null && alerts.containsKey("title") ? alerts.get("title").toString() : mContext.getString(R.string.question_not_activated_title);
			String message = alerts != null && alerts.containsKey("message") ? alerts.get("message").toString() : mContext.getString(R.string.question_not_activated_message);
			AMDialogHelper.getInfoAlertDialog(mContext, title, message, -1, null, null, mContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}
	}
}
