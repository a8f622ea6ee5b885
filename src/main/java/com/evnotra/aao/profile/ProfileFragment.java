/*
 * Profile and settings screen with rows for signing in or out, clearing answers and progress,
 * exporting notes, sending feedback, sharing the app, the privacy policy, other apps, open-source
 * notices and the version label. onCreateView finds the views and builds an ExportNotesHelper
 * whose sign-in path opens the login screen with request code 1112. onActivityResult restarts the
 * export when that request returns RESULT_OK. Each onResume calls setupViews, which reads the
 * login state again and rebinds every listener, and setupSyncViews recreates the sync controller
 * that onPause destroys. findViews must run before setupViews, because setupViews uses the view
 * fields directly.
 */
package com.evnotra.aao.profile;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.evnotra.aao.AAOLoginManager;
import com.evnotra.aao.BuildConfig;
import com.evnotra.aao.MailHelper;
import com.evnotra.aao.R;
import com.evnotra.aao.data.sync.ChestSynchronizer;
import com.evnotra.aao.data.sync.provider.ChestMockExamAttemptEndpoint;
import com.evnotra.aao.data.sync.utils.ChestActivityEventFactory;
import com.evnotra.aao.data.sync.utils.ChestAnalyticEventFactory;
import com.evnotra.aao.profile.sync.ChestUiSyncController;
import com.evnotra.aao.storage.ChestSharedPreferencesStorage;
import com.evnotra.aao.ui.activity.OpenSourceActivity;
import com.evnotra.aao.ui.main.view.ScreenFragment;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.utils.AMDialogHelper;
import com.evnotra.ammoshell.utils.AMURLUtils;
import com.evnotra.ammoshell.utils.ShareHelper;
import com.melronex.bend.BendUser;

import java.util.HashMap;
import java.util.Map;

public class ProfileFragment extends ScreenFragment {

    private static final String RM_COMMAND = "pm clear %s";
    private RelativeLayout privacyPolicyBtn;
    private RelativeLayout mAmmoAppsBtn;
    private RelativeLayout openSourceBtn;
    private RelativeLayout mSignContainer;
    private LinearLayout mSeekLibraryContainer;
    private RelativeLayout mClearDataContainer;
    private View exportNotesContainer;
    private RelativeLayout mSendFeedbackBtn;
    private RelativeLayout mShareAppBtn;
    private TextView mVersionTxv;
    private RelativeLayout mNameContainer;
    private TextView mNameTxv;
    private TextView mSignInOutTxv;
    /**
     * Built in onCreateView; used by the export row and again by onActivityResult after sign-in.
     */
    private ExportNotesHelper notesHelper;

    /**
     * Exists from the first setupSyncViews after a resume until onPause destroys it and sets it
     * back to null.
     */
    private ChestUiSyncController syncController;
    private View syncContainer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_layout, null);
        setupNavBar();
        findViews(view);
        notesHelper = new ExportNotesHelper(getActivity(), new ExportNotesHelper.SignInHandler() {
            @Override
            public void handleSignIn() {
                String destUrl = "login";
                Intent intent = AMScreenFactory.getInstance().setupActivityIntent(getActivity(), destUrl, null);
                // 1112 is the request code that onActivityResult matches in order to run
                // exportNotes again.
                startActivityForResult(intent, 1112);
            }
        });
        return view;
    }

    @Override
    protected void findViews(View view) {
        // With a null view every field below stays null.
        if (view != null) {

            // Set the app-list and open source logos
            ImageView appsLogo = (ImageView) view.findViewById(R.id.apps_by_ammo_logo);
            ImageView openSourceLogo = (ImageView) view.findViewById(R.id.open_source_logo);

            // Both logos are loaded from asset URLs through AMURLUtils, and are not taken from
            // drawable resources.
            appsLogo.setImageDrawable(AMURLUtils.getImage(getActivity(), "documents://assets/logo-pip.png"));
            openSourceLogo.setImageDrawable(AMURLUtils.getImage(getActivity(), "documents://assets/code.png"));
            syncContainer = view.findViewById(R.id.sync_container);
            mNameContainer = (RelativeLayout) view.findViewById(R.id.name_container);
            mNameTxv = (TextView) view.findViewById(R.id.name_txv);
            mSignInOutTxv = (TextView) view.findViewById(R.id.sign_in_out_btn);
            mSignContainer = (RelativeLayout) view.findViewById(R.id.sign_container);
            mSeekLibraryContainer = (LinearLayout) view.findViewById(R.id.seek_library_container);
            mClearDataContainer = (RelativeLayout) view.findViewById(R.id.clear_data_container);
            exportNotesContainer = view.findViewById(R.id.export_notes_container);
            mSendFeedbackBtn = (RelativeLayout) view.findViewById(R.id.send_feedback_btn);
            mShareAppBtn = (RelativeLayout) view.findViewById(R.id.share_app_btn);
            privacyPolicyBtn = (RelativeLayout) view.findViewById(R.id.privacy_policy_btn);
            mAmmoAppsBtn = (RelativeLayout) view.findViewById(R.id.apps_by_ammo_btn);
            openSourceBtn = (RelativeLayout) view.findViewById(R.id.open_source_btn);
            mVersionTxv = (TextView) view.findViewById(R.id.version_txv);
        }
    }

    /**
     * The null check means only one controller exists per resume, because onPause clears the field
     * and the next resume builds a new one.
     */
    private void setupSyncViews() {
        BendUser currentUser = BendUser.getCurrentUser();
        boolean isLoggedIn = (currentUser != null && !ChestSharedPreferencesStorage.getInstance().getLoginUserAnonymous());
        if (syncController == null) {
            syncController = new ChestUiSyncController(getActivity(), syncContainer);
        }
        // Anonymous or absent users get GONE, so the sync row takes no space.
        syncContainer.setVisibility(!isLoggedIn?View.GONE:View.VISIBLE);
    }

    @Override
    public void onResume(){
        super.onResume();
        setupViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (syncController != null) {
            syncController.destroy();
            syncController = null;
        }
    }

    /**
     * Binds every click listener again on each call. It runs from onResume and 2.5 s after
     * sign-out if the fragment is still resumed.
     */
    @Override
    protected void setupViews() {
        BendUser currentUser = BendUser.getCurrentUser();
        // Signed in means a current user exists whose stored login is not anonymous, the same rule
        // ExportNotesHelper uses.
        boolean isLoggedIn = (currentUser != null && !ChestSharedPreferencesStorage.getInstance().getLoginUserAnonymous());
        mNameContainer.setVisibility(isLoggedIn?View.VISIBLE:View.GONE);

        setupSyncViews();

        // The same test as isLoggedIn is run again here to choose between the sign-out and sign-in
        // bindings.
        if (BendUser.getCurrentUser() != null && !ChestSharedPreferencesStorage.getInstance().getLoginUserAnonymous()) {
            mNameTxv.setText(BendUser.getCurrentUser().getUsername());
            mSignInOutTxv.setText(R.string.sign_out_lbl);
            mSignInOutTxv.setTextColor(getResources().getColor(R.color.answer_incorrect));
            // setOnClickListener replaces the previous listener, so after a state change only the
            // listener for the current branch stays active.
            mSignContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logout starts first, and then an indeterminate, non-cancelable progress
                    // dialog holds the screen for the 2500 ms delay below.
                    signout();
                    final ProgressDialog mProgressDialog = ProgressDialog.show(getActivity(), "Please Wait...", "", true, false);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog may already be gone, for example if its window closed
                            // during the delay.
                            if(mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            // A fragment paused or detached during the delay is redrawn by its
                            // next onResume.
                            if (isResumed()) {
                                setupViews();
                            }
                        }
                    }, 2500L);
                }
            });
        } else {
            mSignInOutTxv.setText(R.string.sign_in_lbl);
            mSignInOutTxv.setTextColor(getResources().getColor(R.color.answer_incorrect));
            mSignContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request 1111 has no case in onActivityResult, so after login this screen is
                    // updated only by its next onResume.
                    AMScreenFactory.getInstance().openScreenUrlWithResult(getActivity(), "login", null, 1111);
                }
            });
        }

        mClearDataContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> alertModel;
                // Alert text comes from the content model's "QAClearAnswersAlert" map, and any
                // missing key falls back to a string resource; a map with only "title" gives a
                // custom title with the default message and buttons.
                if (mContentModel.alerts != null && mContentModel.alerts.containsKey("QAClearAnswersAlert")) {
                    alertModel = (Map<String, Object>) mContentModel.alerts.get("QAClearAnswersAlert");
                } else {
                    alertModel = new HashMap<>();
                }

                Map<String, Object> actionsModel;
                // Button labels are read from the "destructive" and "cancel" keys of the alert's
                // "actions" map.
                if (alertModel.containsKey("actions")) {
                    actionsModel = (Map<String, Object>) alertModel.get("actions");
                } else {
                    actionsModel = new HashMap<>();
                }

                String alertTitle = (alertModel.containsKey("title")) ? alertModel.get("title").toString() : getString(R.string.clear_all_title);
                String alertMessage = (alertModel.containsKey("message")) ? alertModel.get("message").toString() : getString(R.string.clear_all_msg);
                String positiveButton = (actionsModel.containsKey("destructive")) ? actionsModel.get("destructive").toString() : getString(R.string.clear_btn);
                String negativeButton = (actionsModel.containsKey("cancel")) ? actionsModel.get("cancel").toString() : getString(R.string.cancel);

                // The negative button gets a null listener, so it only closes the dialog.
                AlertDialog alertDialog = AMDialogHelper.getInfoAlertDialog(getActivity(), alertTitle, alertMessage,
                        android.app.AlertDialog.BUTTON_POSITIVE, positiveButton, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Drop user's answers
                                ChestSharedPreferencesStorage.getInstance().dropUsersData();
                                // Drop user's progress
                                ChestSynchronizer.getInstance().dropUsersProgress(false);

                                // The activity event is flushed right away with a null callback,
                                // so its result is not reported here.
                                ChestSynchronizer.getInstance().addActivityEvent(ChestActivityEventFactory.buildEventForDDSEPClear());
                                ChestSynchronizer.getInstance().flushActivityEvents(null);

                                ChestSynchronizer.getInstance().addAnalyticEvent(ChestAnalyticEventFactory.buildEvent("Selected Reset Answers and Labels", "qa", null)).flushAnalyticEvents(null);

                                clearMockExamsData();
                            }
                        }, negativeButton, null);
                // The dialog is shown before its buttons are recolored, because AlertDialog
                // buttons exist only once the dialog has been created.
                alertDialog.show();
                alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#00588a"));
                alertDialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#9b9b9b"));
            }
        });

        exportNotesContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No login check is needed here, because exportNotes itself decides between the
                // export and sign-in dialogs.
                notesHelper.exportNotes();
            }
        });

        mSendFeedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    ShareHelper shareHelper = new ShareHelper();
                    // Feedback is sent with an empty first argument plus the build's version name
                    // and code.
                    shareHelper.sendFeedback(getActivity(), "", BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE);
                }
            }
        });

        mShareAppBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    /** Share via email */
                    MailHelper mailHelper = new MailHelper(getActivity());
                    // If the email share cannot be sent, the Android share sheet is used instead.
                    if (!mailHelper.sendShareAppMail()) {
                        fallbackShareApp();
                    }

                    HashMap<String, Object> params = new HashMap<>();
                    params.put("via", "???");

                    // The "Shared App" analytic event is recorded on both paths and flushed at
                    // once.
                    ChestSynchronizer.getInstance().addAnalyticEvent(ChestAnalyticEventFactory.buildEvent("Shared App", "settings", params)).flushAnalyticEvents(null);
                }
            }
        });
        privacyPolicyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The webview screen is opened with an empty title and the policy page as its
                // source.
                String destUrl = String.format("webview?title=%1$s&src=%2$s", "", "http://www.medical-society.example/content/privacy-policy");
                AMScreenFactory.getInstance().openScreenUrl(getActivity(), destUrl, null);
            }
        });
        mAmmoAppsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    AMScreenFactory.getInstance().openScreenUrl(getActivity(), "ammo-apps", null);
                }
            }
        });
        openSourceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent docIntent = new Intent(getActivity(), OpenSourceActivity.class);
                startActivity(docIntent);
            }
        });
        mVersionTxv.setText(String.format(getString(R.string.version_build_lbl), BuildConfig.VERSION_NAME, Integer.toString(BuildConfig.VERSION_CODE)));
    }

    /**
     * Builds share text from query parameters in the content model's dataSrc, or uses string
     * resources when there is no content model or dataSrc.
     */
    private void fallbackShareApp() {
        /** Fallback to the Android share sheet */
        if (mContentModel != null && mContentModel.dataSrc != null) {
            Map<String, String> queryParams = AMScreenFactory.parseQueryString(Uri.parse(mContentModel.dataSrc));
            StringBuilder shareAllServices = new StringBuilder();

            // A non-empty shareAndroidURL parameter replaces the default store link.
            String androidUrl = TextUtils.isEmpty(queryParams.get("shareAndroidURL")) ?
                    "https://play.google.com/store/apps/details?id=com.evnotra.aao" : queryParams.get("shareAndroidURL");

            shareAllServices
                    .append(queryParams.get("shareText")).append("\n\n")
                    .append(String.format("iOS: ")).append(queryParams.get("shareURL")).append("\n")
                    .append("Android: ").append(androidUrl).append("\n\n")
                    .append(queryParams.get("copyrightFooter"));
            ShareHelper shareHelper = new ShareHelper();
            shareHelper.shareTheApp(getActivity(), queryParams.get("shareText"), shareAllServices.toString());
        } else {
            // Without a content model, both the subject and the body come from string resources.
            ShareHelper shareHelper = new ShareHelper();
            shareHelper.shareTheApp(getActivity(), getString(R.string.small_share_message),
                    getString(R.string.small_share_email_message));
        }
    }

    private void clearMockExamsData() {
        // Mock exam attempts are stored through their own endpoint, separate from the answers
        // cleared in shared preferences.
        ChestMockExamAttemptEndpoint.getInstance(getActivity()).clearMockExamsData();
    }

    private void signout() {
        // Logout goes through AAOLoginManager; the screen is redrawn later by the delayed
        // setupViews in the sign-out listener.
        AAOLoginManager loginManager = new AAOLoginManager(getActivity());
        loginManager.logout();
    }

    private boolean clearAppData() {
        boolean success = false;
        final ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= 19) {
            success = activityManager.clearApplicationUserData();
        } else { // below API 19 version
            try {
                Runtime runtime = Runtime.getRuntime();
                runtime.exec(String.format(RM_COMMAND, getActivity().getPackageName()));
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return success;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, cancel included, is ignored, so a dropped sign-in never
        // starts an export.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Only the export sign-in request is handled here; 1111 and any other code fall to default
        // and do nothing.
        switch (requestCode) {
            case 1112:
                // Proceed with exporting notes.
                notesHelper.exportNotes();
                break;
            default:
                break;
        }
    }
}
