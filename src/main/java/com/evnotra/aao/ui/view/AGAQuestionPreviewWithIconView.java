/*
 * Question row that inflates its own layout and shows an icon in place of the number when the
 * question has one. It always hides the answer marker and forces a fixed light background after
 * the parent's styling. It plugs into the parent's constructor and setItem flow by overriding
 * findViews, applyItem, applyItemStyle and the layout id.
 */
package com.evnotra.aao.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.evnotra.aao.R;
import com.evnotra.ammoshell.utils.AMURLUtils;

public class AGAQuestionPreviewWithIconView extends AGAQuestionPreviewView {

    private ImageView previewIcon;

    public AGAQuestionPreviewWithIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void findViews() {
        super.findViews();
        // Runs from the parent constructor, so the icon is found before setItem can reach
        // applyItem.
        previewIcon = (ImageView) findViewById(R.id.view_question_preview_icon);
    }

    @Override
    protected void applyItem() {
        super.applyItem();
        // A null or empty icon keeps the number. Both branches set both views because a reused row
        // may have shown the other one.
        if (mQuestionItem.icon != null && !mQuestionItem.icon.equals("")) {
            mNumberTextView.setVisibility(View.GONE);
            previewIcon.setVisibility(View.VISIBLE);
            previewIcon.setImageBitmap(AMURLUtils.getImageBitmap(getContext(), mQuestionItem.icon));
        } else {
            mNumberTextView.setVisibility(View.VISIBLE);
            previewIcon.setVisibility(View.GONE);
        }
        mAnswerMarkerView.setVisibility(GONE);
    }

    @Override
    protected void applyItemStyle() {
        super.applyItemStyle();
        // Runs after super, so this color replaces the item style's background.
        setBackgroundColor(Color.parseColor("#F1F6F8"));
    }

    @Override
    protected int getLayoutResourceId() {
        return (R.layout.view_question_preview_with_icon);
    }

}
