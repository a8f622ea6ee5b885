/*
 * Shows a password-reset screen with one username field, prefilled when possible, and a Reset
 * action in the action bar that sends the entered name to BendClientExtended.chestRestorePassword.
 * onCreate sets up the action bar, then binds the views, and only then does setupViews fill the
 * field. A successful reset ends the activity with RESULT_OK. An empty field or a failed request
 * shows the same "Not Found" dialog and leaves the screen open.
 */
package com.evnotra.aao.ui.activity;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.evnotra.aao.R;
import com.evnotra.aao.storage.ChestSharedPreferencesStorage;
import com.evnotra.ammoshell.utils.BendClientExtended;

public class AGAResetPasswordActivity extends AppCompatActivity
{
    /**
     * Bound in findViews, which must run before setupViews writes the prefilled name into it.
     */
    private EditText mUsernameEditText;
    private ProgressBar mProgressBar;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restore_password_activity);
        setupNavBar();
        findViews();
        setupViews();
    }

    protected void findViews()
    {
        mProgressBar = (ProgressBar)findViewById(R.id.progress);
        mUsernameEditText = (EditText)findViewById(R.id.activity_login_username);
    }

    protected void setupViews()
    {

        String username;
        // An explicit "username" extra wins. Otherwise an anonymous stored login leaves the field
        // empty, and any other stored login supplies its username.
        if(getIntent() != null && getIntent().hasExtra("username"))
        {
            username = getIntent().getStringExtra("username");
        }
        else if(ChestSharedPreferencesStorage.getInstance().getLoginUserAnonymous())
        {
            username = null;
        }
        else
        {
            username = ChestSharedPreferencesStorage.getInstance().getLoginUsername();
        }
        // setText(null) leaves the field empty, so in the anonymous case the selection below gets
        // length 0.
        mUsernameEditText.setText(username);
        // Puts the cursor after the prefilled name so typing continues from the end.
        mUsernameEditText.setSelection(mUsernameEditText.getText().length());
    }

    protected void setupNavBar()
    {
        ActionBar mActionBar = getSupportActionBar();
        if(mActionBar != null)
        {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayShowHomeEnabled(true);
            mActionBar.setDisplayUseLogoEnabled(true);
            mActionBar.setDisplayShowTitleEnabled(true);
            mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.navBarColor)));
            mActionBar.setTitle("Password Reset");
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu)
    {
        // Item id 10001 in group 0. SHOW_AS_ACTION_ALWAYS keeps it visible in the action bar.
        MenuItem resetAction = menu.add(0, 10001, 0, null);
        resetAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        resetAction.setTitle("Reset");
        resetAction.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            @Override public boolean onMenuItemClick(MenuItem item)
            {
                // Null or empty text gets the Not Found dialog at once, and no request is sent.
                if(mUsernameEditText.getText() == null || TextUtils.isEmpty(mUsernameEditText.getText().toString())) { displayAlert(); }
                else
                {
                    BendClientExtended.chestRestorePassword(mUsernameEditText.getText().toString(), new BendClientExtended.RestorePasswordListener()
                    {
                        @Override public void onSuccess()
                        {
                            // Tells the starting activity that the reset request succeeded.
                            setResult(RESULT_OK);
                            finish();
                        }
                        @Override public void onFailure(){displayAlert();}
                    });
                }
                // Returning false leaves the click unconsumed, so normal options-item handling
                // still runs.
                return false;
            }
        });
        return true;
    }

    /**
     * Used by both the empty-input check and the failure callback. OK only dismisses, so the user
     * can correct the name and retry.
     */
    private void displayAlert()
    {
        new AlertDialog.Builder(AGAResetPasswordActivity.this)
                .setTitle("Not Found")
                .setMessage("We could not find an account for this email address")
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override public void onClick(DialogInterface dialogInterface, int i)
                    {
                        dialogInterface.dismiss();
                    }
                })
                .create().show();
    }
}
