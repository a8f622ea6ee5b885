/*
 * Footer for paging through mock exam questions, with back and forward buttons, a "Submit Exam"
 * button, and an answered-count text with a progress bar. setItem stores the footer model, the
 * parent menu and the exam attempt, then computes the question total and the answered count. It
 * applies content through applyItem and styling through applyItemStyle. setVisible switches
 * between the submit button and the count display, and the favorite and notes buttons are looked
 * up but hidden in setupViews.
 */
package com.evnotra.aao.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.evnotra.aao.R;
import com.evnotra.aao.model.AGAMainMenu;
import com.evnotra.aao.model.AGAPagingDetailFooter;
import com.evnotra.aao.model.ChestQuestion;
import com.evnotra.ammoshell.model.AMNavBar;
import com.evnotra.ammoshell.model.AMNavbarColors;
import com.evnotra.ammoshell.ui.view.AMBaseItemRelativeLayout;
import com.evnotra.ammoshell.ui.view.actionbar.AMActionBarItemView;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;
import com.evnotra.ammoshell.utils.AMUiHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class AGAPagingMockQuestionFooterView extends AMBaseItemRelativeLayout {


    protected AGAPagingDetailFooter mFooterModel;

    //Views

    protected AMActionBarItemView mLeftImageView;
    protected AMActionBarItemView mNotesImageView;
    protected AMActionBarItemView mFavImageView;
    protected AMActionBarItemView mRightImageView;
    protected AMActionBarItemView mToggleButton;

    private View mTitlesContainer;
    private TextView mRestTitleTextView;
    private AGAMockProgressBarView mProgressView;

    protected AGAMainMenu mMenuItem;
    private HashMap<String, Object> mExamAttempt;

    protected ChestQuestion mQuestionItem;
    /**
     * The question total, parsed from the menu item's countString in setItem.
     */
    private int max;
    /**
     * The size of the attempt's "answers" list. When setItem cannot compute it, the field keeps
     * its last value, which starts at 0.
     */
    private int answered;

    public void setVisible(boolean visible) {
        // INVISIBLE keeps the button's space in the layout while it is hidden, whereas the titles
        // container uses GONE; exactly one of the two is shown.
        mToggleButton.setVisibility(visible ? VISIBLE : INVISIBLE);
        mTitlesContainer.setVisibility(visible ? GONE : VISIBLE);
    }

    public AGAPagingMockQuestionFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // findViews must run before setupViews, which uses the fields that findViews fills. The
        // titles stay hidden until setVisible(false) is called.
        findViews();
        setupViews();
        mTitlesContainer.setVisibility(GONE);

    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_question_paging_exam_footer;
    }

    @Override
    protected void findViews() {
        mLeftImageView = (AMActionBarItemView) findViewById(R.id.view_question_paging_footer_left);
        mNotesImageView = (AMActionBarItemView) findViewById(R.id.view_question_paging_footer_notes);
        mFavImageView = (AMActionBarItemView) findViewById(R.id.view_question_paging_footer_fav);
        mRightImageView = (AMActionBarItemView) findViewById(R.id.view_question_paging_footer_right);
        mToggleButton = (AMActionBarItemView) findViewById(R.id.view_question_paging_footer_button);
        mRestTitleTextView = (TextView) findViewById(R.id.view_question_list_footer_rest_title);
        mProgressView = (AGAMockProgressBarView) findViewById(R.id.view_question_list_footer_progressbar);
        mTitlesContainer = findViewById(R.id.titles_container);
    }

    @Override
    protected void setupViews() {
        mFavImageView.setVisibility(GONE);
        mNotesImageView.setVisibility(GONE);
    }

    public void setIsFavorite(boolean isFav) {
        this.mFavImageView.setIconSelected(isFav);
    }

    public void setItem(AGAPagingDetailFooter item, AGAMainMenu aParent, HashMap<String, Object> mExamAttempt) {
        this.mMenuItem = aParent;
        this.mFooterModel = item;
        this.mSectionStyleModel = item.style;
        // Integer.valueOf throws NumberFormatException when countString is not a whole number; for
        // example, "50" gives 50.
        max = Integer.valueOf(this.mMenuItem.countString);
        if (this.mMenuItem.userValues != null && mExamAttempt != null) {
            // This line reads the parameter, not the field; the field is only updated on the next
            // line. The "answers" value must be a list for the cast to work.
            answered = ((ArrayList) mExamAttempt.get("answers")).size();
        }
        this.mExamAttempt = mExamAttempt;
        // applyItem reads mFooterModel, max and answered, so all of them must be set before it
        // runs.
        applyItem();
        applyItemStyle();
    }


    @Override
    protected void applyItem() {
        AMNavBar nav = new AMNavBar();
        // Every button gets the same fresh nav bar with empty colors.
        nav.colors = new AMNavbarColors();
        mLeftImageView.setModel(mFooterModel.buttons.backButton, nav);
        mRightImageView.setModel(mFooterModel.buttons.forwardButton, nav);
        mToggleButton.setModel(mFooterModel.buttons.toggleButton, nav);
        mToggleButton.setTitle("Submit Exam");
        mToggleButton.setTitleCenter();
        mToggleButton.setTitleFontSize(16);
        GradientDrawable grad = new GradientDrawable();
        grad.setCornerRadius(AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mFooterModel.buttons.toggleButton.cornerRadius));
        // The model's color only decides whether a fill is applied; the fill itself is always the
        // green resource.
        if (mFooterModel.buttons.toggleButton.backgroundColor != null) {
            grad.setColor(getContext().getResources().getColor(R.color.green_styleguide));

        }
        mToggleButton.setBackground(grad);
        mProgressView.setMaxNumber(max);
        mProgressView.setCorrectNumber(answered);
        // Example: with max 50 and answered 12, the bar fills to 12 of 50 and the text shows "12
        // of 50".
        mRestTitleTextView.setText(String.valueOf(answered) + " of " + String.valueOf(max));
    }

    @Override
    protected void applyItemStyle() {
        // mItemStyleModel comes from the base class. When it is null, no styling is applied at
        // all, including height and background.
        if (mItemStyleModel == null)
            return;
        // A height of 0 keeps the layout's own height; any other value is taken as dip and
        // converted to pixels.
        if (mFooterModel.style.height != 0) {
            getLayoutParams().height = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(),
                    mFooterModel.style.height);
        }

        if (mFooterModel.style.backgroundColor != null) {
            setBackgroundColor(AMJSONTypesConvertor.getColor(
                    mFooterModel.style.backgroundColor));
        } else {
            // A color value of 0 is fully transparent.
            setBackgroundColor(0);
        }

        if (mItemStyleModel.title != null) {
            AMUiHelper.applyTextViewStyle(mRestTitleTextView, mItemStyleModel.title, null);
            // These are set after the shared style, so the dark gray color and centered gravity
            // override whatever that style applied.
            mRestTitleTextView.setTextColor(Color.DKGRAY);
            mRestTitleTextView.setGravity(Gravity.CENTER);

        }
    }

    public void setBackButtonClickListener(OnClickListener listener) {
        mLeftImageView.setOnClickListener(listener);

    }

    public void setForwardButtonClickListener(OnClickListener listener) {
        mRightImageView.setOnClickListener(listener);
    }

    public void setToogleButtonClickListener(OnClickListener listener) {
        // The listener is wrapped so that null is allowed: the button still takes clicks, but they
        // do nothing.
        mToggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClick(v);
            }
        });
    }

    public void setToggleButtonEnabled(boolean enabled) {
        mToggleButton.setEnabled(enabled);
    }

    public void setQuestion(ChestQuestion mQuestionItem) {
        // The question is only stored here; nothing in this view reads it.
        this.mQuestionItem = mQuestionItem;

    }



}
