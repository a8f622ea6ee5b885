/*
 * Renders the "default" screen from the screen store as a vertical list of feed widgets.
 * onCreateView inflates the layout and loads the screen model. When the host is an
 * AppCompatActivity, it also styles the support action bar from the model's nav bar. It then
 * fetches the screen's feed sections into the content model. onResume rebuilds the widget list
 * from those sections each time the fragment becomes visible, so it relies on onCreateView having
 * set content, mContentModel and widgetFactory first.
 */
package com.evnotra.aao.resources;

import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.evnotra.aao.R;
import com.evnotra.ammoshell.model.AMBarItem;
import com.evnotra.ammoshell.model.AMContent;
import com.evnotra.ammoshell.model.AMFeedSection;
import com.evnotra.ammoshell.model.AMNavBar;
import com.evnotra.ammoshell.model.AMScreen;
import com.evnotra.ammoshell.ui.AMFeedWidgetFactory;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.utils.AMURLUtils;

import java.util.List;

public class ResourcesFragment extends Fragment {

    private LinearLayout content;
    private AMContent<List<AMFeedSection>> mContentModel;
    private AMFeedWidgetFactory widgetFactory;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_fragment, null, true);
        if (view != null) {
            content = view.findViewById(R.id.content);
            AMScreen mLayoutModel = AMScreenFactory.getInstance().getScreenDbModel("default");
            mContentModel = mLayoutModel.getScreenContent();

            // applyNavBarModel casts the activity to AppCompatActivity, so it is only called when
            // that cast holds.
            if (getActivity() != null && (getActivity() instanceof AppCompatActivity)) {
                applyNavBarModel(mLayoutModel.navbar);
            }

            mContentModel.sections = AMScreenFactory.getInstance().getFeedWidgetDbModels(mLayoutModel._id, 2);
            widgetFactory = new AMFeedWidgetFactory(getActivity());
            loadResources();
        }

        return view;
    }

    private void loadData() {
        // Cleared first so that repeated resumes replace the widgets instead of appending
        // duplicates.
        content.removeAllViews();
        for (int i = 0; i< mContentModel.sections.size(); i++){
            AMFeedSection model = mContentModel.sections.get(i);
            // Null sections, sections without data and widgets the factory cannot create are all
            // skipped, so the list may hold fewer views than there are sections.
            if (model != null && model.data != null){
                View view = widgetFactory.createWidget(model.className, model);
                if (view != null)
                    content.addView(view);
            }
        }
        content.invalidate();
    }

    private void loadResources() {}

    protected void applyNavBarModel(AMNavBar navBarModel) {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (actionBar != null) {
            if (navBarModel.leftItems != null) {
                for (AMBarItem barItem : navBarModel.leftItems) {
                    // Each qualifying left item sets the icon, so when several qualify the last
                    // one in the list wins.
                    if (barItem.asImage && barItem.icon != null) {
                        actionBar.setDisplayShowHomeEnabled(true);
                        actionBar.setIcon(AMURLUtils.getImage(getActivity(), barItem.icon));
                    }
                }
            }

            if (navBarModel.title != null)
                actionBar.setTitle(navBarModel.title);

            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.navBarColor)));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }
}
