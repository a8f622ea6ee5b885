/*
 * Runs the second step of account creation. It collects an email address as the username and a
 * password, then starts ChestCreateProfessionActivity with both, plus the first and last name
 * received from ChestCreateAccActivity. The watchers on both fields rebuild the options menu on
 * every edit. onCreateOptionsMenu enables Next only when the username is an email address and the
 * password matches PASS_PATTERN. When the profession step returns RESULT_OK with the new
 * credentials, this activity passes that result to its caller and finishes.
 */
package com.evnotra.aao.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.evnotra.aao.R;
import com.evnotra.aao.data.sync.utils.ChestAnalyticsHelper;
import com.evnotra.ammoshell.model.AMScreen;
import com.evnotra.ammoshell.ui.activity.AMModelBaseActivity;

import java.util.regex.Pattern;

public class ChestCreateUPassActivity extends AMModelBaseActivity
{

    /**
     * ChestCreateProfessionActivity reads these keys, and its result intent uses the same two
     * strings.
     */
    public static final String U_NAME_ARG = "username";
    public static final String PASS_ARG = "password";
    private static final int FORGOT_RC = 203;
    private static final int CREATE_ACC_RC = 204;
    private static final int UNAME_PASS_RC = 205;

    private ProgressBar mProgressBar;
    private EditText mUsernameTxv;
    private EditText mPasswordTxv;

    /**
     * Whole-string match of 6 to 15 characters, each a letter, digit, dot, underscore or hyphen.
     * "abc_123" passes. "abc12" (5 characters), "abc 123" (contains a space) and any 16-character
     * input fail.
     */
    public static final Pattern PASS_PATTERN = Pattern.compile("[a-zA-Z0-9\\.\\_\\-]{6,15}");
    /**
     * Request code for the profession step, matched in onActivityResult.
     */
    private static final int CREATE_RC = 206;

    /**
     * Received from ChestCreateAccActivity and kept only to forward them to the profession step.
     */
    private String firstNameVal;
    private String lastNameVal;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        boolean canRestore = canRestoreActivity(savedInstanceState);
        if (!canRestore)
        {
            restoreToLauncherActivity();
        }
        else
        {
            setContentView(R.layout.activity_create_upass);
            readIntent();
            readInputs();
            setupNavBar();
            findViews();
            setupViews();
        }
    }

    @Override protected void readInputs()
    {
        super.readInputs();
        firstNameVal = getIntent().getStringExtra(ChestCreateAccActivity.F_NAME_ARG);
        lastNameVal = getIntent().getStringExtra(ChestCreateAccActivity.L_NAME_ARG);
    }

    @Override protected void findViews()
    {
        super.findViews();
        mProgressBar = (ProgressBar)findViewById(R.id.progress);
        mUsernameTxv = (EditText)findViewById(R.id.activity_newuser_username);
        mPasswordTxv = (EditText)findViewById(R.id.activity_newuser_password);
    }

    @Override protected void setupViews()
    {
        super.setupViews();
        mUsernameTxv.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence rawText, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence rawText, int start, int removed, int added)
            {
                // Refreshes the menu on every edit, so Next also turns off when the text stops
                // being an email address. onCreateOptionsMenu makes the check.
                invalidateOptionsMenu();
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        mPasswordTxv.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence rawText, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence rawText, int start, int removed, int added)
            {
                // Refreshes the menu on every edit, so Next also turns off when the password is
                // shortened. The password pattern itself is checked in onCreateOptionsMenu.
                invalidateOptionsMenu();
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
    }

    @Override protected void setupNavBar()
    {
        super.setupNavBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem createAction = mMenu.add("Next");
        createAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        createAction.setTitle("Next");
        String unameW = mUsernameTxv.getText().toString();
        // matches() requires the entire text to be an email address, so text without an "@" fails.
        // Anything under 3 characters is rejected before the pattern is tried.
        boolean unameEnabled = unameW.length() >= 3 && Patterns.EMAIL_ADDRESS.matcher(unameW).matches();
        String passW = mPasswordTxv.getText().toString();
        // The length check turns away short input first. PASS_PATTERN then also enforces the
        // 15-character maximum and the allowed characters.
        boolean passEnabled = passW.length() >= 6 && PASS_PATTERN.matcher(passW).matches();
        createAction.setEnabled(unameEnabled && passEnabled);
        createAction.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            @Override public boolean onMenuItemClick(MenuItem item)
            {
                Intent professionsIntent = new Intent(ChestCreateUPassActivity.this, ChestCreateProfessionActivity.class);
                // Sends the current field texts under U_NAME_ARG and PASS_ARG, along with the
                // names this activity received.
                professionsIntent.putExtra(U_NAME_ARG, mUsernameTxv.getText().toString());
                professionsIntent.putExtra(PASS_ARG, mPasswordTxv.getText().toString());
                professionsIntent.putExtra(ChestCreateAccActivity.F_NAME_ARG, firstNameVal);
                professionsIntent.putExtra(ChestCreateAccActivity.L_NAME_ARG, lastNameVal);

                // The outcome comes back to onActivityResult under CREATE_RC.
                startActivityForResult(professionsIntent, CREATE_RC);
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
            case CREATE_RC:
                // Any other result leaves this screen open for corrections.
                if(resultCode == RESULT_OK)
                {
                    // Passes the profession step's intent, with its username and password extras,
                    // back unchanged.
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
