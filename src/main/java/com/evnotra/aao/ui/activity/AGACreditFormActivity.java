package com.evnotra.aao.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.evnotra.aao.R;
import com.evnotra.aao.data.sync.provider.ChestCreditFormEndpoint;
import com.evnotra.aao.data.sync.utils.ChestAnalyticsHelper;
import com.evnotra.aao.ui.view.AGACreditFormView;
import com.evnotra.ammoshell.model.AMScreen;
import com.evnotra.ammoshell.ui.activity.AMModelBaseActivity;

import java.util.HashMap;
import java.util.List;

/**
 * The CME credit claim form of one collection ("qa-credits-detail"). The collection comes in the
 * custom parameter "{item._id}", the title in "title" (or the query), and "readonly" is true for a
 * credit already claimed. The form (AGACreditFormView) is filled from the user's qaUserCredit row
 * (ChestCreditFormEndpoint), and a form that is valid on Claim is stored as claimed, with its
 * QA.Credit.Claim event, after which the screen closes. A claimed form only shows its answers.
 */
public class AGACreditFormActivity extends AMModelBaseActivity implements AGACreditFormView.FormSubmitterListener {

    public static final String PARAM_COLLECTION_ID = "{item._id}";
    public static final String PARAM_TITLE = "title";
    public static final String PARAM_READONLY = "readonly";

    private AGACreditFormView mFormView;

    private String mCollectionId;
    private String mTitle;
    private boolean mReadonly;
    private HashMap<String, Object> mForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!canRestoreActivity(savedInstanceState)) {
            restoreToLauncherActivity();
            return;
        }
        setContentView(R.layout.activity_credit_form);
        readIntent();
        readInputs();
        setupNavBar();
        findViews();
        setupViews();
        loadForm();
    }

    @Override
    protected void readInputs() {
        super.readInputs();
        if (mInputCustomParameters != null) {
            if (mInputCustomParameters.get(PARAM_COLLECTION_ID) != null) {
                mCollectionId = mInputCustomParameters.get(PARAM_COLLECTION_ID).toString();
            }
            if (mInputCustomParameters.get(PARAM_TITLE) != null) {
                mTitle = mInputCustomParameters.get(PARAM_TITLE).toString();
            }
            Object readonly = mInputCustomParameters.get(PARAM_READONLY);
            mReadonly = readonly != null && Boolean.parseBoolean(readonly.toString());
        }
        if (mTitle == null && mInputQueryParameters != null && mInputQueryParameters.get(PARAM_TITLE) != null) {
            mTitle = mInputQueryParameters.get(PARAM_TITLE).toString();
        }
    }

    @Override
    protected void setupNavBar() {
        super.setupNavBar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (!TextUtils.isEmpty(mTitle)) {
                actionBar.setTitle(mTitle);
            } else {
                actionBar.setTitle(R.string.credit_form_title);
            }
        }
    }

    @Override
    protected void findViews() {
        super.findViews();
        mFormView = (AGACreditFormView) findViewById(R.id.credit_form_view);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        mFormView.setFormSubmitterListener(this);
    }

    /**
     * Without a collection or a signed-in user there is no form: a message is shown and the
     * screen closes.
     */
    private void loadForm() {
        if (TextUtils.isEmpty(mCollectionId)) {
            finish();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put(ChestCreditFormEndpoint.FORM_ID_KEY, mCollectionId);
        List<HashMap<String, Object>> items = ChestCreditFormEndpoint.getInstance(this).itemUsingParameters(params);
        mForm = items.isEmpty() ? null : items.get(0);
        if (mForm == null) {
            Toast.makeText(this, R.string.credit_form_sign_in_needed, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // fillForm needs a first name; a user without a name starts with an empty field.
        if (mForm.get("firstName") == null) {
            mForm.put("firstName", "");
        }
        mFormView.fillForm(mForm);
        if (mReadonly || isClaimed(mForm)) {
            mReadonly = true;
            mFormView.setReadonly();
        }
    }

    private static boolean isClaimed(HashMap<String, Object> form) {
        Object claimed = form.get("isClaimed");
        if (claimed == null) {
            return false;
        }
        String value = claimed.toString();
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /**
     * The form passed every check: its answers go over the stored row, the row is marked claimed
     * and saved with its claim event.
     */
    @Override
    public void formSubmitted(HashMap<String, Object> data) {
        if (mForm == null || mReadonly) {
            return;
        }
        HashMap<String, Object> claim = new HashMap<>(mForm);
        claim.putAll(data);
        claim.put("collectionID", mCollectionId);
        claim.put("isClaimed", 1);
        ChestCreditFormEndpoint.getInstance(this).saveWithError(claim, true);

        mForm = claim;
        mReadonly = true;
        mFormView.setReadonly();
        Toast.makeText(this, R.string.credit_form_claimed, Toast.LENGTH_LONG).show();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void analyticSendViewed(AMScreen screen, int seconds) {
        ChestAnalyticsHelper.sendViewed(screen.getScreenContent().analytics, seconds);
    }
}
