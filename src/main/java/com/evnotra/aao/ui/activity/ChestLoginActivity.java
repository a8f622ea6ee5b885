/*
 * Sign-in screen: it collects a username and password, passes them to AAOLoginManager, and on
 * success clears data tied to the previous user, starts a sync, sets RESULT_OK and leaves. Login
 * can start from the keyboard's done action, a SIGN IN menu item, a "signin" bar action, or by
 * itself after the create-account screen returns credentials. onCreate runs readIntent,
 * readInputs, setupNavBar, findViews and setupViews in that order, so the view fields are filled
 * before setupViews attaches listeners to them. Side links open a prefilled help email, the
 * registration page in the in-app browser, and the reset-password and create-account screens for a
 * result.
 */
package com.evnotra.aao.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ShareCompat;

import com.evnotra.aao.AAOApplication;
import com.evnotra.aao.AAOLoginManager;
import com.evnotra.aao.R;
import com.evnotra.aao.data.sync.ChestSynchronizer;
import com.evnotra.aao.data.sync.utils.ChestAnalyticsHelper;
import com.evnotra.aao.storage.ChestSharedPreferencesStorage;
import com.evnotra.ammoshell.model.AMActionItem;
import com.evnotra.ammoshell.model.AMScreen;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.ui.activity.AMModelBaseActivity;
import com.squareup.okhttp.Response;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

public class ChestLoginActivity extends AMModelBaseActivity {

    /**
     * Request codes that let onActivityResult tell the reset-password result apart from the
     * create-account result.
     */
    private static final int FORGOT_RC      = 203;
    private static final int CREATE_ACC_RC  = 204;

    private EditText        mUsernameEditText;
    private EditText        mPasswordEditText;
    private ProgressBar     mProgressBar;
    private LinearLayout    mCreateAccBtn;
    /**
     * Tapping this view composes a help email; registrationLabel below opens the registration
     * page.
     */
    private View loginMessage;
    private TextView registrationLabel;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // When the saved state can't be restored, the activity hands off to the launcher and skips
        // the layout, so no view field is set in that branch.
        if ( !canRestoreActivity( savedInstanceState ) )
        {
            restoreToLauncherActivity();
        }
        else
        {
            setContentView( R.layout.activity_login );

            readIntent();
            readInputs();
            setupNavBar();
            findViews();
            setupViews();

            setTitle(getString(R.string.app_name));
        }
    }

    @Override
    protected void findViews()
    {
        super.findViews();

        mProgressBar    = (ProgressBar)     findViewById( R.id.progress );
        mUsernameEditText = (EditText)      findViewById( R.id.activity_login_username );
        mPasswordEditText = (EditText)      findViewById( R.id.activity_login_password );
        mCreateAccBtn   = (LinearLayout)    findViewById( R.id.create_acc_btn );
        loginMessage = findViewById(R.id.login_message);
        registrationLabel = (TextView) findViewById(R.id.registration_label);
    }

    @Override
    protected void setupViews()
    {
        super.setupViews();

        // An anonymous stored login yields null, which leaves the username field empty; otherwise
        // the last stored username is prefilled.
        String username = ChestSharedPreferencesStorage.getInstance().getLoginUserAnonymous() ? null : ChestSharedPreferencesStorage.getInstance().getLoginUsername();

        loginMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ChestLoginActivity context = ChestLoginActivity.this;

                // The message/rfc822 type makes the chooser offer email apps, with recipient,
                // subject and a body template for the user to complete.
                ShareCompat.IntentBuilder.from(context)
                        .setType("message/rfc822")
                        .addEmailTo("memberservices@members.example")
                        .setSubject("Academy ID and Password help needed for signing into AcademyQ App")
                        .setText("I need help with my Academy ID and Password.\nMy name is:\nMy Academy email address is:\nMy phone number is:\n")
                        .setChooserTitle(context.getResources().getText(R.string.send_to))
                        .startChooser();
            }
        });

        mUsernameEditText.setText(username);

        mPasswordEditText.setOnEditorActionListener( new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction( TextView textView, int actionId, KeyEvent keyEvent )
            {
                // Only the done action is consumed; any other action returns false so the editor's
                // default handling still runs.
                boolean result = false;

                if ( actionId == EditorInfo.IME_ACTION_DONE )
                {
                    hideSoftKeyboard();
                    login();

                    result = true;
                }

                return result;
            }
        } );

        String registrationHtmlText = "Not registered? <a href=\"http://www.portal.example/caf/registration\">Sign Up";
        // Html.fromHtml turns the anchor into a URLSpan, and copying it into a SpannableString
        // gives a mutable text that removeUnderlines can change in place.
        SpannableString registrationHtmlSpannableString = new SpannableString(Html.fromHtml(registrationHtmlText));
        removeUnderlines(registrationHtmlSpannableString);
        registrationLabel.setText(registrationHtmlSpannableString);


        // Both screens are started for a result so onActivityResult can route their outcomes by
        // request code; the reset screen receives the current username text under the "username"
        // extra.
        mCreateAccBtn.setOnClickListener( v -> startActivityForResult( new Intent( this, ChestCreateAccActivity.class ), CREATE_ACC_RC ) );
        findViewById( R.id.forgot_password_btn ).setOnClickListener( v -> startActivityForResult( new Intent( this, AGAResetPasswordActivity.class )
                .putExtra( "username", mUsernameEditText.getText().toString() ), FORGOT_RC ) );

        registrationLabel.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // Opens the registration page in the in-app browser
                String screenUrl = "webbrowser?scope=widget&modal=1&src=";
                String registrationLink = "http://www.portal.example/caf/registration";
                // The registration address is URL-encoded before it is appended as the src
                // parameter, so its own colon and slashes don't split the screen URL.
                screenUrl = screenUrl + URLEncoder.encode(registrationLink);
                HashMap<String, Object> item = new HashMap<>();
                AMScreenFactory.getInstance().openScreenUrl(ChestLoginActivity.this,screenUrl,item);

            }
        } );
    }

    @Override
    protected void setupNavBar()
    {
        super.setupNavBar();

        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        // Menu creation can run more than once, so existing items are scanned for a title equal to
        // "sign in" ignoring case; a match returns early so no second item is added, and a null
        // title counts as empty.
        super.onCreateOptionsMenu( menu );

        // Check if there is a sign in menu button
        if( menu.size() > 0)
        {
            for (int i = 0; i < menu.size(); i++)
            {
                MenuItem item = menu.getItem(i);

                CharSequence lastTitle = item.getTitle();

                String sTitle = "";

                if (lastTitle != null)
                {
                    sTitle = lastTitle.toString();
                }

                if ("sign in".equals(sTitle.toLowerCase(Locale.ROOT)) )
                {
                    return true;
                }
            }
        }


        // The item goes through the inherited mMenu, shows in the action bar when there is room,
        // and its click calls login and returns false.
        MenuItem item = mMenu.add( "SIGN IN" );
        item.setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM );
        item.setOnMenuItemClickListener( new MenuItem.OnMenuItemClickListener()
        {

            @Override
            public boolean onMenuItemClick( MenuItem menuItem )
            {
                login();

                return false;
            }
        } );

        return true;
    }

    @Override
    protected void fireBarItemAction( AMActionItem actionItem )
    {
        // Only the "signin" action is handled; the keyboard is hidden with the decor view's token,
        // which needs no focused view, unlike hideSoftKeyboard.
        if ( TextUtils.equals( "signin", actionItem.name ) )
        {
            InputMethodManager imm = (InputMethodManager) getSystemService( INPUT_METHOD_SERVICE );
            imm.hideSoftInputFromWindow( getWindow().getDecorView().getWindowToken(), 0 );
            login();
        }
    }

    public void hideSoftKeyboard()
    {
        // Failures from the input method service are ignored so hiding the keyboard can't stop the
        // login that follows.
        try
        {
            InputMethodManager imm = (InputMethodManager) getSystemService( INPUT_METHOD_SERVICE );

            // Only hide the keyboard if some view currently has focus
            View view = getCurrentFocus();
            if ( view != null )
            {
                imm.hideSoftInputFromWindow( view.getWindowToken(), 0 );
            }
        }
        catch ( Exception e )
        {
        }
    }

    private void login()
    {
        // Both fields must be non-empty; otherwise the dialog in the else branch asks for them and
        // no request is sent.
        if ( !TextUtils.isEmpty( mUsernameEditText.getText() ) && !TextUtils.isEmpty( mPasswordEditText.getText() ) )
        {
            hideSoftKeyboard();
            mProgressBar.setVisibility( View.VISIBLE );

            String username = mUsernameEditText.getText().toString();
            String password = mPasswordEditText.getText().toString();

            // Login manager
            AAOLoginManager loginManager = new AAOLoginManager( this );
            // The outcome arrives through one of three callbacks: success, rejected credentials,
            // or an error with an optional HTTP response.
            loginManager.login( username, password, new AAOLoginManager.LoginListener()
            {
                @Override
                public void onLoginSuccess()
                {
                    mProgressBar.setVisibility( View.GONE );

                    // RESULT_OK is set before leaving so a screen that opened login for a result,
                    // such as the mock exams list, can reload.
                    setResult(RESULT_OK);

                    /** Clear data that depends on the logged in user */
                    ChestSharedPreferencesStorage.getInstance().dropUsersData();
                    ChestSynchronizer.getInstance().dropUsersProgress(true);

                    // Sync starts only after the previous user's preferences and progress are
                    // dropped, so it fills the new session from scratch.
                    AAOApplication.getInstance().sync();
                    // The callback can arrive after the user has already left; going back is
                    // skipped then.
                    if (!isFinishing()) {
                        onBackPressed();
                    }
                }

                @Override
                public void onLoginFailed()
                {
                    // No dialog is shown on an activity that is already closing.
                    if ( isFinishing() )
                    {
                        return;
                    }

                    mProgressBar.setVisibility( View.GONE );

                    new AlertDialog.Builder( ChestLoginActivity.this )
                            .setTitle( ChestLoginActivity.this.getString( R.string.login_error ) )
                            .setMessage( ChestLoginActivity.this.getString( R.string.login_filed ) )
                            .setPositiveButton( getString( R.string.ok ), null )
                            .show();
                }

                @Override
                public void onLoginError( Response response, Throwable error )
                {
                    if ( isFinishing() )
                    {
                        return;
                    }

                    mProgressBar.setVisibility( View.GONE );

                    String message;

                    // A null response means no HTTP reply came back and is shown as no internet; a
                    // code of 503 gives the server error text, while 401 or any other code below
                    // 500 gives the failed-login text.
                    if ( response == null )
                    {
                        message = ChestLoginActivity.this.getString( R.string.no_internet );
                    }
                    else
                    {
                        if ( response.code() >= 500 )
                        {
                            message = ChestLoginActivity.this.getString( R.string.login_server_error );
                        }
                        else
                        {
                            message = ChestLoginActivity.this.getString( R.string.login_filed );
                        }
                    }

                    new AlertDialog.Builder( ChestLoginActivity.this )
                            .setTitle( ChestLoginActivity.this.getString( R.string.login_error ) )
                            .setMessage( message )
                            .setPositiveButton( getString( R.string.ok ), null )
                            .show();
                }
            } );
        }
        else
        {
            new AlertDialog.Builder( this )
                    .setTitle( getString( R.string.login ) )
                    .setMessage( getString( R.string.username_password_empty_message ) )
                    .setPositiveButton( getString( R.string.ok ), null )
                    .show();
        }
    }


    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );

        // A reset success only shows a confirmation, while a create-account success fills both
        // fields from the "username" and "password" extras and signs in at once.
        if ( (requestCode == FORGOT_RC) && (resultCode == RESULT_OK) )
        {
            displaySuccessResetPassDialog();
        }
        else if ( (requestCode == CREATE_ACC_RC) && (resultCode == RESULT_OK) )
        {
            String username = data.getStringExtra( "username" );
            String password = data.getStringExtra( "password" );

            mUsernameEditText.setText( username );
            mPasswordEditText.setText( password );

            login();
        }
    }

    private void displaySuccessResetPassDialog()
    {
        new AlertDialog.Builder( this ).setTitle( "Request Received" )
                .setMessage( "Please check your email for further instructions." ).setPositiveButton( "OK",
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick( DialogInterface dialog, int which )
                            {
                                dialog.dismiss();
                            }
                        } ).create().show();
    }

    @Override
    public void analyticSendViewed( AMScreen amScreen, int timeInterval )
    {
        // Forwards the screen's analytics payload together with how long it was viewed.
        ChestAnalyticsHelper.sendViewed( amScreen.getScreenContent().analytics, timeInterval );
    }


    /**
     * Collects every URLSpan over the whole text first, then replaces each with a
     * URLSpanNoUnderline on the same start and end, keeping its link target; flag 0 sets no span
     * flags.
     */
    private static void removeUnderlines(Spannable spannable) {
        URLSpan[] urlSpans =
                spannable.getSpans(0, spannable.length(), URLSpan.class);
        for (URLSpan span: urlSpans) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            spannable.setSpan(span, start, end, 0);
        }
    }

    /**
     * Keeps the default link drawing from URLSpan and then turns the underline off, so the link
     * keeps its color but loses the underline.
     */
    private static final class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }


}
