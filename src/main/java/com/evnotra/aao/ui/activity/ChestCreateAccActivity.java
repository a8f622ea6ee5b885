/*
 * Runs the first step of account creation: it collects a first and last name, and its Next action
 * starts ChestCreateUPassActivity with both names as extras. Text watchers on the two fields
 * rebuild the options menu, and onCreateOptionsMenu enables Next only while both fields hold text.
 * When the username/password step returns RESULT_OK, its result data goes unchanged to this
 * activity's caller and this activity finishes.
 */
package com.evnotra.aao.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.evnotra.aao.R;
import com.evnotra.aao.data.sync.utils.ChestAnalyticsHelper;
import com.evnotra.ammoshell.model.AMScreen;
import com.evnotra.ammoshell.ui.activity.AMModelBaseActivity;

public class ChestCreateAccActivity extends AMModelBaseActivity
{

    /**
     * Extra keys for the names. ChestCreateUPassActivity reads them and passes them on to
     * ChestCreateProfessionActivity under the same keys.
     */
    public static final String F_NAME_ARG = "firstname";
    public static final String L_NAME_ARG = "lastname";

    private static final int FORGOT_RC = 203;
    private static final int CREATE_ACC_RC = 204;
    /**
     * Request code for the ChestCreateUPassActivity launch, matched again in onActivityResult.
     */
    private static final int UNAME_PASS_RC = 205;

    private ProgressBar mProgressBar;
    private EditText mFirstNameTxv;
    private EditText mLastNameTxv;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // If the saved state cannot be restored, the activity hands off to the launcher and builds
        // no views.
        boolean canRestore = canRestoreActivity(savedInstanceState);
        if (!canRestore)
        {
            restoreToLauncherActivity();
        }
        else
        {
            setContentView(R.layout.activity_create_acc);
            readIntent();
            readInputs();
            setupNavBar();
            findViews();
            // Must follow findViews because it attaches watchers to the bound fields.
            setupViews();
        }
    }

    @Override protected void findViews()
    {
        super.findViews();
        mProgressBar = (ProgressBar)findViewById(R.id.progress);
        mFirstNameTxv = (EditText)findViewById(R.id.activity_newuser_firstname);
        mLastNameTxv = (EditText)findViewById(R.id.activity_newuser_lastname);
    }

    @Override protected void setupNavBar()
    {
        super.setupNavBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override protected void setupViews()
    {
        super.setupViews();
        mFirstNameTxv.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence rawText, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence rawText, int start, int removed, int added)
            {
                // True for nearly every edit. Only a change at position 0 that adds and removes
                // nothing is skipped. Typing the first letter gives start 0 and added 1, and
                // clearing the field gives removed > 0, so Next is re-evaluated both ways.
                if(start + added > 0 || removed > 0)
                {
                    invalidateOptionsMenu();
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        mLastNameTxv.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence rawText, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence rawText, int start, int removed, int added)
            {
                // Same rule as the first-name watcher.
                if(start + added > 0 || removed > 0)
                {
                    invalidateOptionsMenu();
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem nextAction = mMenu.add("Next");
        nextAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        nextAction.setTitle("Next");
        // Example: first name "A" with an empty last name gives false. invalidateOptionsMenu from
        // the watchers rebuilds the menu and re-runs this check.
        nextAction.setEnabled(mLastNameTxv.getText().length() > 0 && mFirstNameTxv.getText().length() > 0);
        nextAction.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            @Override public boolean onMenuItemClick(MenuItem item)
            {
                Intent UPassIntent = new Intent(ChestCreateAccActivity.this, ChestCreateUPassActivity.class);
                UPassIntent.putExtra(F_NAME_ARG, mFirstNameTxv.getText().toString());
                UPassIntent.putExtra(L_NAME_ARG, mLastNameTxv.getText().toString());
                startActivityForResult(UPassIntent, UNAME_PASS_RC);
                return false;
            }
        });
        return true;
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode)
        {
            case UNAME_PASS_RC:
                // Any other result leaves this screen open so the names can be changed.
                if(resultCode == RESULT_OK)
                {
                    // Forwards the intent from the later steps, which carries the new username and
                    // password.
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
        }
    }

    /**
     * Sends the screen's analytics data and the item index through ChestAnalyticsHelper.
     */
    @Override public void analyticSendViewed(AMScreen screen, int itemIndex)
    {
        ChestAnalyticsHelper.sendViewed(screen.getScreenContent().analytics, itemIndex);
    }
}
