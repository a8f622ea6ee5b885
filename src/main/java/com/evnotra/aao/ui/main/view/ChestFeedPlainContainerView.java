/*
 * Plain feed container view that passes a ChestFeedContainerPlainLayoutAdapter to its base class,
 * so its rows get tweet and footer handling; setSection only delegates.
 */
package com.evnotra.aao.ui.main.view;

import android.content.Context;
import android.util.AttributeSet;

import com.evnotra.ammoshell.model.AMFeedSection;
import com.evnotra.ammoshell.ui.view.feed.AMFeedPlainContainerView;

public final class ChestFeedPlainContainerView extends AMFeedPlainContainerView {

    public ChestFeedPlainContainerView(Context context, AttributeSet attrs) {
        super(context, attrs, new ChestFeedContainerPlainLayoutAdapter());
    }

    @Override
    public void setSection(AMFeedSection section) {
        super.setSection(section);
    }
}
