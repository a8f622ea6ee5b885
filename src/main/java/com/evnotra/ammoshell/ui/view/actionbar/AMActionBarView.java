/*
 * Builds custom action bar content: a title between left and right button containers, all driven
 * by AMNavBar models. The constructor inflates the layout, finds the views and calls setModel with
 * the application-wide navbar. setModel applies the application navbar first and then the given
 * model, so values in the given model override it. Fields left null in a model keep whatever the
 * earlier pass set.
 */
package com.evnotra.ammoshell.ui.view.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.evnotra.ammoshell.AMApplication;
import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.model.AMNavBar;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;

public class AMActionBarView extends RelativeLayout {

    private TextView mTitleTextView;
    private AMActionBarItemsContainerView leftItemsContainer;
    private AMActionBarItemsContainerView rightItemsContainer;

    private AMNavBar mNavBarModel;
    private ActionBar mActionBar;

    public AMActionBarView(Context context, AttributeSet attrs, ActionBar actionBar) {
        super(context, attrs);
        // The ActionBar is used only by setHomeButtonEnabled.
        mActionBar = actionBar;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_actionbar, this);

        findViews();
        setModel(AMApplication.getInstance().appModel.navbar);
    }

    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    public void setHomeButtonEnabled() {
        // OR-ing adds the home-as-up flag while keeping the existing display options. The 100
        // right padding shifts the title text.
        mActionBar.setDisplayOptions(mActionBar.getDisplayOptions() | ActionBar.DISPLAY_HOME_AS_UP);
        mTitleTextView.setPadding(0, 0, 100, 0);
    }

    public void setModel(AMNavBar navBarModel) {
        mNavBarModel = navBarModel;
        // When the constructor passes the application navbar itself, that model is applied twice
        // with the same result.
        if (AMApplication.getInstance().appModel.navbar != null) {
            applyModel(AMApplication.getInstance().appModel.navbar);
        }
        if (mNavBarModel != null) {
            applyModel(mNavBarModel);
        }
    }

    //
    // private
    //

    private void findViews() {
        mTitleTextView = (TextView) findViewById(R.id.view_actionbar_title);
        leftItemsContainer = (AMActionBarItemsContainerView) findViewById(R.id.view_actionbar_left_items_layout);
        rightItemsContainer = (AMActionBarItemsContainerView) findViewById(R.id.view_actionbar_right_items_layout);
    }

    private void applyModel(AMNavBar navBarModel) {
        int leftItemsCount = 0;
        int rightItemsCount = 0;
        if (navBarModel.leftItems != null)
            leftItemsCount = navBarModel.leftItems.length;
        if (navBarModel.rightItems != null)
            rightItemsCount = navBarModel.rightItems.length;
        int maxitemsCount = Math.max(leftItemsCount, rightItemsCount);

        // Equal space is reserved on both sides for the larger side's count, which keeps the title
        // centered. For example, 2 left items and 1 right item give a maximum of 2, so 4 times the
        // converted 30 is subtracted from the screen width.
        mTitleTextView.getLayoutParams().width = getContext().getResources().getDisplayMetrics().widthPixels -
                ((maxitemsCount * 2) * AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), 30));

        // The title is set even when null, which clears text from an earlier pass.
        setTitle(navBarModel.title);

        if (navBarModel.colors != null) {
            if (navBarModel.colors.background != null)
                this.setBackgroundColor(AMJSONTypesConvertor.getColor(navBarModel.colors.background));
            if (navBarModel.colors.text != null)
                mTitleTextView.setTextColor(AMJSONTypesConvertor.getColor(navBarModel.colors.text));
        }

        // Containers are rebuilt only when this model has items, so a null array keeps the buttons
        // from the previous pass. Items are styled with mNavBarModel, the model given to setModel,
        // rather than navBarModel.
        if (navBarModel.leftItems != null)
            leftItemsContainer.setItems(navBarModel.leftItems, true, mNavBarModel);

        if (navBarModel.rightItems != null)
            rightItemsContainer.setItems(navBarModel.rightItems, false, mNavBarModel);

        // titleFontSize is a string; a value that is not numeric makes Float.parseFloat throw
        // NumberFormatException.
        if (navBarModel.titleFontSize != null) {
            mTitleTextView.setTextSize(Float.parseFloat(navBarModel.titleFontSize));
        }
    }
}
