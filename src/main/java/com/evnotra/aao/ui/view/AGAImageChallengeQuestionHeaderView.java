/*
 * Shows the header above a single image-challenge question: the question title and, if the user
 * has attempted it, a marker icon and a line with the last attempt date. setItem is the entry
 * point. It stores the header model and the question map, then calls applyItem before
 * applyItemStyle, and both of those dereference the stored fields, so neither should run before
 * setItem. The attempt record comes from the attempts endpoint singleton, keyed by the question's
 * "_id".
 */
package com.evnotra.aao.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnotra.aao.R;
import com.evnotra.aao.data.sync.provider.ChestICUserAttemptsEndpoint;
import com.evnotra.ammoshell.model.AMHeaderFooter;
import com.evnotra.ammoshell.ui.view.AMBaseItemLinearLayout;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;
import com.evnotra.ammoshell.utils.AMURLUtils;
import com.evnotra.ammoshell.utils.AMUiHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AGAImageChallengeQuestionHeaderView extends AMBaseItemLinearLayout {

    private TextView mTitleTextView, mSubtitleTextView;
    private ImageView mLogoImageView;

    private AMHeaderFooter mHeaderModel;
    private Map<String, Object> mQuestionCursorData;

    public AGAImageChallengeQuestionHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        findViews();
        setupViews();
    }

    @Override
    protected void findViews() {
        mTitleTextView = (TextView) findViewById(R.id.view_image_challenge_question_header_title);
        mSubtitleTextView = (TextView) findViewById(R.id.view_image_challenge_question_header_subtitle);
        mLogoImageView = (ImageView) findViewById(R.id.view_image_challenge_question_header_logo);
    }

    @Override
    protected void setupViews() {
        // The logo is loaded once here, and applyItem only toggles its visibility for each
        // question.
        AMURLUtils.loadImage(getContext(), mLogoImageView, "documents://assets/ic_revised.png");
    }

    /**
     * Stores both inputs, then binds the content first and the style second.
     */
    public void setItem(AMHeaderFooter headerModel, Map<String, Object> question){
        mHeaderModel = headerModel;
        mQuestionCursorData = question;

        applyItem();
        applyItemStyle();
    }

    @Override
    protected void applyItem() {
        mTitleTextView.setText((CharSequence) mQuestionCursorData.get("title"));
        String key = (String) mQuestionCursorData.get("_id");
        // Returns null when the question has no recorded attempt. In that case the date stays null
        // and the marker and subtitle are hidden.
        HashMap<String, Object> attemptData = ChestICUserAttemptsEndpoint.getInstance(
                getContext()).getAttemptedChallenge(key);

        Date lastAttemptDate = null;

        if (attemptData != null) {
            // "occurredAt" must be a boxed Long. Dividing by 1,000,000 treats it as nanoseconds
            // and gives milliseconds for Date, so 5,000,000,000 becomes 5,000 ms.
            long timestamp = (long) attemptData.get("occurredAt");
            lastAttemptDate = new Date(timestamp/1000000);
        }

        // GONE rather than INVISIBLE, so a question with no attempt keeps no empty space for the
        // icon or the date line.
        mLogoImageView.setVisibility(lastAttemptDate != null ? View.VISIBLE : View.GONE);
        mSubtitleTextView.setVisibility(lastAttemptDate != null ? View.VISIBLE : View.GONE);

        if (lastAttemptDate != null) {
            // "MMM dd, yyyy" gives an abbreviated month and a two-digit day in the default locale.
            // The formatted text fills the argument of the image_challenge_attempt string
            // resource.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
            mSubtitleTextView.setText(getResources().getString(R.string.image_challenge_attempt, dateFormat.format(lastAttemptDate)));
        }
    }

    @Override
    protected void applyItemStyle() {
        // Forces the header to wrap its content. This requires the view to already have layout
        // params from its parent.
        getLayoutParams().height = LayoutParams.WRAP_CONTENT;

        // mHeaderModel.style must not be null. Only its color and text styles are optional.
        if (mHeaderModel.style.backgroundColor != null) {
            setBackgroundColor(AMJSONTypesConvertor.getColor(mHeaderModel.style.backgroundColor));
        } else {
            setBackgroundColor(0);
        }

        if(mHeaderModel.style.title != null) {
            AMUiHelper.applyTextViewStyle(mTitleTextView, mHeaderModel.style.title, null);
        }

        if(mHeaderModel.style.subtitle!= null) {
            AMUiHelper.applyTextViewStyle(mSubtitleTextView, mHeaderModel.style.subtitle, null);
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_image_challenge_question_header;
    }

}
