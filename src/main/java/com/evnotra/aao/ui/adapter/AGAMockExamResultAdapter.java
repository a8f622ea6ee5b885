/*
 * Shows a mock exam result as a list of differently styled blocks, one per
 * AGAMockExamResultPlusStyle entry. getView reads each entry's style and builds a new view of the
 * matching type from its exam map. The recycled view passed in is never reused, so every call
 * allocates a fresh view. AGAMockExamResultStyle also maps style strings back to constants through
 * fromString.
 */
package com.evnotra.aao.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evnotra.aao.ui.view.AGAMockExamCurrentAttemptView;
import com.evnotra.aao.ui.view.AGAMockExamCurrentTimeView;
import com.evnotra.aao.ui.view.AGAMockExamPrevAttemptsView;
import com.evnotra.aao.ui.view.AGAMockExamResultTopicsView;
import com.evnotra.ammoshell.model.AMListSection;

import java.util.HashMap;
import java.util.List;

public class AGAMockExamResultAdapter extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private List<AGAMockExamResultPlusStyle> mItems;

    public AGAMockExamResultAdapter(Context context, List<AGAMockExamResultPlusStyle> items) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mItems = items;
    }

    public void setItems(List<AGAMockExamResultPlusStyle> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public AGAMockExamResultPlusStyle getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        AGAMockExamResultPlusStyle itemPlusStyle = getItem(position);
        HashMap<String, Object> item = itemPlusStyle.exam;
        AGAMockExamResultStyle style = itemPlusStyle.style;

        // style must be non-null, because switching on a null enum throws NullPointerException,
        // and fromString returns null for unknown strings.
        switch (style) {
            case CURRENT_ATTEMPT: {
                AGAMockExamCurrentAttemptView agaMockExamCurrentAttemptView = new AGAMockExamCurrentAttemptView(mContext);
                view = agaMockExamCurrentAttemptView;

                agaMockExamCurrentAttemptView.setItem(item);
            }
            break;
            case PREV_ATTEMPTS: {
                AGAMockExamPrevAttemptsView agaMockExamPrevAttemptsView = new AGAMockExamPrevAttemptsView(mContext);
                view = agaMockExamPrevAttemptsView;
                agaMockExamPrevAttemptsView.setItem(item);
            }
            break;
            case CURRENT_TIME: {
                AGAMockExamCurrentTimeView agaMockExamCurrentTimeView = new AGAMockExamCurrentTimeView(mContext);
                view = agaMockExamCurrentTimeView;
                agaMockExamCurrentTimeView.setItem(item);
            }
            break;
            case TOPICS: {
                AGAMockExamResultTopicsView agaMockExamResultTopicsView = new AGAMockExamResultTopicsView(mContext);
                view = agaMockExamResultTopicsView;
                agaMockExamResultTopicsView.setItem(item);
            }
            break;
        }

        return view;
    }

    /**
     * One result block: style chooses the view type and exam is the data handed to it; section is
     * not read by this adapter.
     */
    public static class AGAMockExamResultPlusStyle {
        public AGAMockExamResultStyle style;
        public HashMap<String, Object> exam;
        public AMListSection section;
    };

    public enum AGAMockExamResultStyle {
        CURRENT_ATTEMPT("CURRENT_ATTEMPT"),
        PREV_ATTEMPTS("PREV_ATTEMPTS"),
        CURRENT_TIME("CURRENT_TIME"),
        TOPICS("TOPICS");

        /**
         * Each constant's string equals its constant name, and fromString compares against it.
         */
        private final String name;

        public String getName() {
            return name;
        }

        AGAMockExamResultStyle(String name) {
            this.name = name;
        }

        /**
         * Case-insensitive lookup, e.g. "topics" gives TOPICS; a null or unmatched string returns
         * null.
         */
        public static AGAMockExamResultStyle fromString(String examStyle) {
            if (examStyle != null) {
                for (AGAMockExamResultStyle b : AGAMockExamResultStyle.values()) {
                    if (examStyle.equalsIgnoreCase(b.name)) {
                        return b;
                    }
                }
            }
            return null;
        }
    }
}
