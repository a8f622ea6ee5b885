/*
 * Footer bar for paging through questions, with back, notes, favorite and forward buttons plus a
 * titled toggle button, all looked up from the layout in the constructor. setItem supplies the
 * AGAPagingDetailFooter model that fills and styles these views, and it must run before any method
 * that reads mFooterModel (setToggled, setToggleButtonHidden, updateButton). Callers attach click
 * listeners; the favorite and toggle wrappers first update local state and icons and only then
 * forward the click. The toggle title depends on two flags, mToggled and answered, and setToggled
 * recomputes it and also rebuilds the button background. updateButton compares a stored answer id
 * to decide between the plain initial title and that full recomputation.
 */
package com.evnotra.aao.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.View;

import com.evnotra.aao.R;
import com.evnotra.aao.model.AGAMainMenu;
import com.evnotra.aao.model.AGAPagingDetailFooter;
import com.evnotra.aao.model.ChestQuestion;
import com.evnotra.ammoshell.model.AMNavBar;
import com.evnotra.ammoshell.model.AMNavbarColors;
import com.evnotra.ammoshell.ui.view.AMBaseItemRelativeLayout;
import com.evnotra.ammoshell.ui.view.actionbar.AMActionBarItemView;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;

/**
 * The type Question paging footer view.
 */
public class AGAPagingQuestionFooterView extends AMBaseItemRelativeLayout {
    protected AMActionBarItemView mLeftImageView;
    protected AMActionBarItemView mNotesImageView;
    protected AMActionBarItemView mFavImageView;
    protected AMActionBarItemView mRightImageView;
    protected AMActionBarItemView mToggleButton;
    protected AGAPagingDetailFooter mFooterModel;
    protected AGAMainMenu mMenuItem;

    /**
     * Current toggle state; in setToggled it selects the toggleOne title and the blue background,
     * and each toggle click flips it.
     */
    private boolean mToggled;
    protected ChestQuestion mQuestionItem;
    private boolean isFavorite;
    /**
     * Answer id compared in updateButton; while it is null, updateButton does nothing.
     */
    private String answerId;
    /**
     * When not toggled, this flag picks the toggleTwo title over the initial one.
     */
    private boolean answered;

    public AGAPagingQuestionFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViews();
        setupViews();
    }


    /**
     * A "content" item hides the toggle (INVISIBLE still keeps its space) and resets mToggled to
     * false without redrawing the title; any other type shows it and keeps the current toggle
     * state. itemType must be non-null, since equals is called on it.
     */
    public void setQuestion(ChestQuestion item) {
        mQuestionItem = item;
        if (mQuestionItem.itemType.equals("content")) {
            mToggled = false;
            mToggleButton.setVisibility(View.INVISIBLE);
        } else {
            mToggleButton.setVisibility(View.VISIBLE);
        }
    }

    public boolean getToggled() {
        return mToggled;
    }

    /**
     * Sets toggled.
     *
     * @param toggled the toggled
     */
    public void setToggled(boolean toggled) {
        this.mToggled = toggled;
        // Title choice: toggled gives toggleOne; not toggled and answered gives toggleTwo;
        // otherwise initial. For example, mToggled=false and answered=true gives toggleTwo.
        mToggleButton.setTitle(mToggled ? mFooterModel.buttons.toggleButton.titles.toggleOne : (answered ? mFooterModel.buttons.toggleButton.titles.toggleTwo : mFooterModel.buttons.toggleButton.titles.initial));
        GradientDrawable drawableNormal = new GradientDrawable();
        GradientDrawable drawablePressed = new GradientDrawable();
        // The model's corner radius is converted to pixels once and shared by the normal and
        // pressed drawables.
        float cornerRadius = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mFooterModel.buttons.toggleButton.cornerRadius);
        drawableNormal.setCornerRadius(cornerRadius);
        drawablePressed.setCornerRadius(cornerRadius);

        // Without a model background color neither drawable gets a fill, so only the corner shape
        // is set.
        if (mFooterModel.buttons.toggleButton.backgroundColor != null) {
            int bgColor = AMJSONTypesConvertor.getColor(mFooterModel.buttons.toggleButton.backgroundColor);
            // When toggled, the fixed styleguide blue replaces the model color, which only applies
            // while untoggled; the pressed fill is always light gray.
            if (mToggled) {
                drawableNormal.setColor(getResources().getColor(R.color.blue_styleguide));
            } else {
                drawableNormal.setColor(bgColor);
            }
            drawablePressed.setColor(Color.LTGRAY);
        }

        // A StateListDrawable uses the first entry that matches, so disabled,
        // focused-but-not-pressed and pressed must come before the enabled entry, or the normal
        // look would show while pressed; the wildcard covers any remaining state.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{-android.R.attr.state_enabled}, drawablePressed);
        drawable.addState(new int[]{android.R.attr.state_focused, -android.R.attr.state_pressed}, drawablePressed);
        drawable.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);
        drawable.addState(new int[]{android.R.attr.state_enabled}, drawableNormal);
        drawable.addState(StateSet.WILD_CARD, drawableNormal);
        mToggleButton.setBackground(drawable);
    }

    /**
     * Sets answered.
     *
     * @param ans the ans
     */
    public void setAnswered(boolean ans) {
        // Only stores the flag; the title changes on the next setToggled call, such as from a
        // toggle click or updateButton.
        answered = ans;
    }

    /**
     * Called from the constructor; findViewById returns null for an id missing from the layout,
     * and later setters would then fail.
     */
    @Override
    protected void findViews() {
        mLeftImageView = (AMActionBarItemView) findViewById(R.id.view_question_paging_footer_left);
        mNotesImageView = (AMActionBarItemView) findViewById(R.id.view_question_paging_footer_notes);
        mFavImageView = (AMActionBarItemView) findViewById(R.id.view_question_paging_footer_fav);
        mRightImageView = (AMActionBarItemView) findViewById(R.id.view_question_paging_footer_right);
        mToggleButton = (AMActionBarItemView) findViewById(R.id.view_question_paging_footer_button);
    }

    /**
     * Sets back button click listener.
     *
     * @param listener the listener
     */
    public void setBackButtonClickListener(OnClickListener listener) {
        mLeftImageView.setOnClickListener(listener);
    }

    /**
     * Sets forward button click listener.
     *
     * @param listener the listener
     */
    public void setForwardButtonClickListener(OnClickListener listener) {
        mRightImageView.setOnClickListener(listener);
    }

    /**
     * Sets notes button click listener.
     *
     * @param listener the listener
     */
    public void setNotesButtonClickListener(OnClickListener listener) {
        mNotesImageView.setOnClickListener(listener);
    }

    /**
     * Sets has notes.
     *
     * @param isSelected the is selected
     */
    public void setHasNotes(boolean isSelected) {
        mNotesImageView.setIconSelected(isSelected);
    }


    /**
     * Sets is favorite.
     *
     * @param isFavorite the is favorite
     */
    public void setIsFavorite(boolean isFavorite) {
        // Updates only the field and the icon, not the question's userFields as the click handler
        // does.
        this.isFavorite = isFavorite;
        mFavImageView.setIconSelected(this.isFavorite);
    }

    /**
     * Sets fav button click listener.
     *
     * @param listener the listener
     */
    public void setFavButtonClickListener(final OnClickListener listener) {
        mFavImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current state is read from the question's userFields rather than the
                // isFavorite field: true only if the map exists, holds the key, and its string
                // form parses as "true" (case-insensitive), so a stored "yes" counts as not
                // favorite.
                boolean isFavoriteInner = (mQuestionItem.userFields != null && mQuestionItem.userFields.get("isFavorite") != null && Boolean.valueOf(mQuestionItem.userFields.get("isFavorite").toString()));
                isFavorite = !isFavoriteInner;

                // With no userFields map the flip is visual only, so the next click reads false
                // again and again sets favorite.
                if (mQuestionItem.userFields != null) {
                    mQuestionItem.userFields.put("isFavorite", !isFavoriteInner);
                }
                mFavImageView.setIconSelected(!isFavoriteInner);

                // The caller's listener runs after the new state is written, so it can read the
                // updated userFields.
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    /**
     * Sets toogle button click listener.
     *
     * @param listener the listener
     */
    public void setToogleButtonClickListener(final OnClickListener listener) {
        mToggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // State is flipped and redrawn before forwarding, so the listener sees the new
                // getToggled() value.
                setToggled(!mToggled);
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    /**
     * Sets toggle button enabled.
     *
     * @param isEnabled the is enabled
     */
    public void setToggleButtonEnabled(boolean isEnabled) {
        mToggleButton.setEnabled(isEnabled);
    }

    /**
     * Sets toggle button hidden.
     *
     * @param ans the ans
     */
    public void setToggleButtonHidden(boolean ans) {
        // Records ans as the answered flag, redraws title and background for the current toggle
        // state, and re-enables the button; visibility is not changed.
        this.answered = ans;
        setToggled(mToggled);
        mToggleButton.setEnabled(true);
    }


    /**
     * Sets item.
     *
     * @param item     the item
     * @param menuItem the menu item
     */
    public void setItem(AGAPagingDetailFooter item, AGAMainMenu menuItem) {
        // Both models are stored before applying, because applyItem and applyItemStyle read them
        // from the fields.
        mFooterModel = item;
        mMenuItem = menuItem;

        applyItem();
        applyItemStyle();
    }

    @Override
    protected void applyItem() {
        // Every button receives the same new AMNavBar with a newly built colors object rather than
        // anything taken from the menu item.
        AMNavBar navBar = new AMNavBar();
        {
            navBar.colors = new AMNavbarColors();
        }
        mLeftImageView.setModel(mFooterModel.buttons.backButton, navBar);
        mNotesImageView.setModel(mFooterModel.buttons.noteButton, navBar);
        mFavImageView.setModel(mFooterModel.buttons.favoritesButton, navBar);
        mRightImageView.setModel(mFooterModel.buttons.forwardButton, navBar);
        mToggleButton.setModel(mFooterModel.buttons.toggleButton, navBar);
        // The title always resets to initial here regardless of mToggled or answered; a later
        // setToggled call is needed for the other titles.
        mToggleButton.setTitle(mFooterModel.buttons.toggleButton.titles.initial);
        mToggleButton.setTitleCenter();
        mToggleButton.setTitleFontSize(16);

    }

    @Override
    protected void applyItemStyle() {
        // A height of 0 keeps the layout-defined height; getLayoutParams() is dereferenced
        // directly, so the view must already have layout params.
        if (mFooterModel.style.height != 0) {
            getLayoutParams().height = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mFooterModel.style.height);
        }

        // No model background color means a transparent footer.
        if (mFooterModel.style.backgroundColor != null) {
            setBackgroundColor(AMJSONTypesConvertor.getColor(mFooterModel.style.backgroundColor));
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_question_paging_footer;
    }

    @Override
    protected void setupViews() {

    }

    /**
     * Sets answer id.
     *
     * @param id the id
     */
    public void setAnswerId(String id) {
        answerId = id;
    }

    /**
     * Update button.
     *
     * @param id the id
     */
    public void updateButton(String id) {
        // A differing id resets only the title to initial, leaving background and mToggled
        // untouched; a matching id redraws fully. For example, answerId "a1" with
        // updateButton("b2") shows the initial title.
        if (answerId != null) {
            if (!answerId.equals(id)) {
                mToggleButton.setTitle(mFooterModel.buttons.toggleButton.titles.initial);
            } else {
                setToggled(mToggled);
            }
        }
    }
}
