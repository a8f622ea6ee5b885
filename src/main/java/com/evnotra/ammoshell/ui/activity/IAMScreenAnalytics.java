package com.evnotra.ammoshell.ui.activity;

import com.evnotra.ammoshell.model.AMScreen;

/**
 * Screens that report how they were viewed. AMModelBaseActivity calls analyticSendViewed from
 * onPause with the seconds the screen was shown, when the screen's content carries analytics;
 * each screen sends the event its own way.
 */
public interface IAMScreenAnalytics {

    /**
     * @param screen the screen model that was shown
     * @param value  seconds on screen for AMModelBaseActivity; other callers pass an index or
     *               position that their screen defines
     */
    void analyticSendViewed(AMScreen screen, int value);
}
