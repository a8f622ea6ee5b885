/*
 * Shows a fixed under-construction layout after the parent setup, and overrides analyticSendViewed
 * with an empty body so this screen reports no view event.
 */
package com.evnotra.ammoshell.ui.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.model.AMScreen;

public class AMConstructionScreenActivity extends AMModelBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_under_construction);
    }

    @Override
    public void analyticSendViewed(AMScreen screen, int arrayPosition) {
    }
}
