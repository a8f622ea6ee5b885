/*
 * Extends the progress row with an icon chosen from the item's "assessment" user value. The three
 * known values each map to a label image, and any other value gives an empty source to the image
 * loader.
 */
package com.evnotra.aao.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evnotra.aao.R;
import com.evnotra.ammoshell.utils.AMURLUtils;

public class AGADDSEPProgressLabeledView extends AGADDSEPProgressView {

    private ImageView mLabelIcon;

    public AGADDSEPProgressLabeledView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The superclass constructors already ran these overrides, so the view lookups are simply
        // repeated here.
        findViews();
        setupViews();
    }

    @Override
    protected void findViews() {
        super.findViews();
        mLabelIcon = (ImageView) findViewById(R.id.label_icon);

    }

    @Override
    protected void applyItem() {
        super.applyItem();

        String srcUrl = null;
        // String.valueOf turns a missing value into the text "null", which falls through to the
        // default case instead of failing in the switch.
        String assessment = String.valueOf(mMenuItem.userValues.get("assessment"));
        switch (assessment){
            case "dntKnow" :
                srcUrl = "label_dont_know.png";
                break;
            case "smwtKnow" :
                srcUrl = "label_somehow_know.png";
                break;
            case "know" :
                srcUrl = "label_know.png";
                break;
            default :
                srcUrl = "";
                break;
        }

        AMURLUtils.loadImage(getContext(), mLabelIcon, srcUrl);

    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_ddsep_progress_labeled;
    }
}
