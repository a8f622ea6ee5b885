/*
 * Base view for one survey question. setupItem reads the question map, fills the title and
 * subtitle, picks the answer key, lets the subclass build its answer controls, and then decides
 * visibility. getValue packs the title with the subclass answers, and setValue feeds a stored
 * answers map back to the subclass. Subclasses call notifyListener after each selection change, so
 * the listener learns whether the item now holds a valid answer. setupItem must run before
 * getTitle or getValue, because it binds the title views.
 */
package com.evnotra.aao.ui.activity.survey.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnotra.aao.R;
import com.melronex.bend.BendUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SurveyItemView extends LinearLayout {

    protected TextView titleView, subtitleView;
    /**
     * Key under which subclasses store their answers; set by setupItem.
     */
    protected String itemName;
    /**
     * True when the question map carries its own name, false when the name is taken from its first
     * child item.
     */
    protected boolean multipleValues;
    private Listener listener;

    public SurveyItemView(final Context context) {
        super(context);
    }

    public SurveyItemView(final Context context, final AttributeSet attrs) {
        super( context, attrs );
    }

    public SurveyItemView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super( context, attrs, defStyleAttr );
    }

    protected abstract boolean isValid();

    protected abstract void setupChildrenViews( final Map<String, Object> result );

    protected abstract Map<String, Object> getAnswers();

    protected abstract void setAnswers( final Map<String, Object> answers );

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setupItem( final Map<String, Object> result ) {
        final String title = result.containsKey("title") ? result.get("title").toString() : null;
        final String subtitle = result.containsKey("subtitle") ? result.get("subtitle").toString() : null;
        boolean hideSection = false;
        final BendUser user = BendUser.getCurrentUser();
        // The item is hidden only when hideIfAuthorized is true, a current user exists, and that
        // user's anonymous entry is present and false. A signed-in non-anonymous user therefore
        // gets GONE, while no user or a missing anonymous entry keeps the item visible.
        if( result.containsKey("hideIfAuthorized") ) {
            final boolean hideIfAuthorized = (boolean) result.get("hideIfAuthorized");
            if( hideIfAuthorized && user != null && user.containsKey("anonymous") ) {
                final boolean isAnonymous = (boolean) user.get("anonymous");
                if( !isAnonymous ) {
                    hideSection = true;
                }
            }
        }

        // A top-level name takes priority. Otherwise the items list must have a first entry that
        // carries a name.
        if( result.containsKey("name") ) {
            itemName = result.get("name").toString();
            multipleValues = true;
        } else {
            final Map<String, Object> firstChild = ((List<Map<String, Object>>) result.get("items")).get(0);
            itemName = firstChild.get("name").toString();
            multipleValues = false;
        }

        // Title views are bound before the subclass builds its children, and visibility is set
        // last. A hidden item is therefore still fully built and can still report values.
        setupTitleViews( title, subtitle );
        setupChildrenViews( result );

        if( hideSection ) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    /**
     * Example: the title "How was your trip?" gives {question: "How was your trip?", answers: the
     * subclass's map}.
     */
    public Map<String, Object> getValue() {
        final Map<String, Object> result = new HashMap<String, Object>();
        result.put("question", titleView.getText().toString());
        result.put("answers", getAnswers());
        return result;
    }

    /**
     * Expects the shape that getValue produces; only the answers entry is read, and the question
     * text is ignored.
     */
    public void setValue( final Map<String, Object> map ) {
        setAnswers( (Map<String, Object>) map.get("answers") );
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener( final Listener listener ) {
        this.listener = listener;
    }

    /**
     * Subclasses call this after a selection change; with no listener set it does nothing.
     */
    protected void notifyListener() {
        if( listener != null ) {
            listener.stateChanged( isValid() );
        }
    }

    private void setupTitleViews( final String title, final String subtitle ) {
        titleView = (TextView) findViewById( R.id.survey_item_title );
        subtitleView = (TextView) findViewById( R.id.survey_item_subtitle );
        titleView.setText(title);
        if( subtitle != null ) {
            // With a subtitle, the title loses only its bottom padding so the subtitle sits right
            // below it; left, top and right padding stay.
            final int paddingTop = titleView.getPaddingTop();
            final int paddingLeft = titleView.getPaddingLeft();
            final int paddingRight = titleView.getPaddingRight();
            titleView.setPadding(paddingLeft, paddingTop, paddingRight, 0);
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            subtitleView.setVisibility(View.GONE);
        }
    }

    public interface Listener {

        void stateChanged( final boolean isValid );

    }

}
