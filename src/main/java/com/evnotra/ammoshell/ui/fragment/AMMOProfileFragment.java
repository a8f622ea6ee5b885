/*
 * Builds a screen from a stored screen model. onCreateView inflates the layout, fetches the screen
 * model for the "ammo-apps" key from the AMScreenFactory singleton and styles the host's action
 * bar from its nav bar and analytics data. It then fills the content model's sections with feed
 * widget models found by the screen's id. loadData turns each section into a widget view through
 * AMFeedWidgetFactory and stacks these views in the content LinearLayout. The sections list and
 * the widget factory must both be set before loadData runs, because it reads both.
 */
package com.evnotra.ammoshell.ui.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.model.AMBarItem;
import com.evnotra.ammoshell.model.AMContent;
import com.evnotra.ammoshell.model.AMFeedSection;
import com.evnotra.ammoshell.model.AMNavBar;
import com.evnotra.ammoshell.model.AMScreen;
import com.evnotra.ammoshell.ui.AMFeedWidgetFactory;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.utils.AMURLUtils;

import java.util.List;

public class AMMOProfileFragment extends MenuFragment implements SearchView.OnQueryTextListener {

    /**
     * Content of the looked-up screen; onCreateView replaces its sections list, and loadData then
     * reads it.
     */
    private AMContent<List<AMFeedSection>> mContentModel;

    /**
     * Container that loadData empties and refills with one widget view per usable section.
     */
    private LinearLayout content;
    private AMFeedWidgetFactory widgetFactory;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root the attach flag has no effect, so the inflated layout itself is
        // returned.
        View view = inflater.inflate(R.layout.profile_fragment, null, true);



        if (view  != null) {
            content = (LinearLayout )view.findViewById(R.id.content);

            AMScreen screenDbModel = AMScreenFactory.getInstance().getScreenDbModel("ammo-apps");
            mContentModel =screenDbModel.getScreenContent();

            if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
                // Runs before the title lines below, so whenever the action bar exists, any nav
                // bar title is replaced by the analytics or default title.
                applyNavBarModel(screenDbModel.navbar);


                // use the analytics title if the content model has one, otherwise a default title


                if (mContentModel .analytics != null) {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mContentModel .analytics.title);
                }else{
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Apps by Example Studio");
                }
            }

            // Sections come from the feed widget store keyed by the screen's _id and replace
            // whatever the content model held.
            mContentModel.sections = AMScreenFactory.getInstance().getFeedWidgetDbModels(screenDbModel._id);
            widgetFactory = new AMFeedWidgetFactory(getActivity());
            loadData();
            loadResources();
        }


        return  view;
    }

    private void loadData() {
        // Clearing first keeps a repeated call from adding a second copy of every widget.
        content.removeAllViews();
        for (int i = 0; i <mContentModel.sections.size() ; i++) {
            AMFeedSection section  = mContentModel.sections.get(i);
            if (section != null && section.data != null){
                // The className string picks which widget the factory builds; sections without
                // data never reach this point.
                final View view = widgetFactory.createWidget(section.className, section);
                // A null result from the factory is left out, so the number of views can be lower
                // than the number of sections.
                if (view != null){
                    content.addView(view);
                }

            }
        }
        content.invalidate();
    }

    /**
     * The cast below needs an AppCompatActivity host, which onCreateView checks before calling
     * this.
     */
    protected void applyNavBarModel(AMNavBar model) {
        ActionBar ab =  ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (ab !=null) {

            if (model != null && model.leftItems != null) {
                // Each matching image item replaces the icon, so with several the last one in
                // leftItems is shown.
                for (AMBarItem barButton : model.leftItems) {
                    if (barButton.asImage && barButton.icon != null) {

                        ab.setDisplayShowHomeEnabled(true);
                        ab.setIcon(AMURLUtils.getImage(getActivity(), barButton.icon));

                    }

                }
            }

            if (model != null && model.title != null) {
                ab.setTitle(model.title);
            }

            // The background color is applied even when the model is null.
            ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.navBarColor)));

        }

    }

    private void loadResources() {
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView run its own submit handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning true reports each text change as handled.
        return true;
    }
}
