/*
 * Runs the last step of account creation. It lists professions and lets the user pick one. Its
 * Create action calls BendClientExtended.chestCreateAcc with the names, username and password from
 * the intent plus the chosen profession. The list arrives asynchronously from
 * ChestConfigurationEndpoint, so the adapter field stays null until that callback succeeds, and
 * the Create handler checks for this. ProfessionsAdapter keeps the selected row index and redraws
 * every row on each tap, so exactly one row is checked. On success, the username and password are
 * returned with RESULT_OK for the earlier screens to pass back.
 */
package com.evnotra.aao.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.evnotra.aao.R;
import com.evnotra.aao.data.sync.provider.ChestConfigurationEndpoint;
import com.evnotra.aao.data.sync.utils.ChestAnalyticsHelper;
import com.evnotra.aao.ui.view.ChestSelectableView;
import com.evnotra.ammoshell.model.AMScreen;
import com.evnotra.ammoshell.ui.activity.AMModelBaseActivity;
import com.evnotra.ammoshell.utils.BendClientExtended;

import java.util.HashMap;
import java.util.List;

public class ChestCreateProfessionActivity extends AMModelBaseActivity
{
    private static final int FORGOT_RC = 203;
    private static final int CREATE_ACC_RC = 204;
    private static final int UNAME_PASS_RC = 205;

    /**
     * Filled in readInputs. The first and last name use ChestCreateAccActivity's keys, and the
     * username and password use ChestCreateUPassActivity's keys.
     */
    private String firstNameVal;
    private String lastNameVal;
    private String usernameVal;
    private String passVal;

    private ProgressBar mProgressBar;
    private ListView mProfessionsListView;
    private ProfessionsAdapter adapter;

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
            setContentView(R.layout.activity_create_profession);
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
        // Any extra missing from the intent is read as null.
        firstNameVal = getIntent().getStringExtra(ChestCreateAccActivity.F_NAME_ARG);
        lastNameVal = getIntent().getStringExtra(ChestCreateAccActivity.L_NAME_ARG);
        usernameVal = getIntent().getStringExtra(ChestCreateUPassActivity.U_NAME_ARG);
        passVal = getIntent().getStringExtra(ChestCreateUPassActivity.PASS_ARG);
    }

    @Override protected void findViews()
    {
        super.findViews();
        mProgressBar = (ProgressBar)findViewById(R.id.progress);
        mProfessionsListView = (ListView)findViewById(R.id.professions_list);
    }

    @Override protected void setupViews()
    {
        super.setupViews();
        // Asynchronous request. Until onSuccess runs, adapter is null and the list stays empty.
        ChestConfigurationEndpoint.getInstance(this).getProfessionsList(new ChestConfigurationEndpoint.ArrayValueListener()
        {
            @Override
            public void onSuccess(List<String> professions)
            {
                adapter = new ProfessionsAdapter(ChestCreateProfessionActivity.this, R.layout.profession_view_item, professions);
                mProfessionsListView.setAdapter(adapter);
            }

            // A failed load leaves adapter null, so Create does nothing.
            @Override
            public void onFailure(Throwable e)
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
        MenuItem nextAction = mMenu.add("Create");
        nextAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        nextAction.setTitle("Create");
        nextAction.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            @Override public boolean onMenuItemClick(MenuItem item)
            {
                // Before the professions arrive there is nothing to select, so the click is
                // ignored.
                if (adapter == null)
                {
                    return false;
                }
                // The profession sent is the adapter's selected row, which is index 0 until a row
                // is tapped.
                BendClientExtended.chestCreateAcc(firstNameVal, lastNameVal, usernameVal, passVal, adapter.getSelectedString(), new BendClientExtended.CreateAccListener()
                {
                    @Override public void onSuccess()
                    {
                        Intent resultData = new Intent();
                        // The strings "username" and "password" match U_NAME_ARG and PASS_ARG.
                        // ChestCreateUPassActivity and then ChestCreateAccActivity forward this
                        // intent unchanged to their callers.
                        resultData.putExtra("username", usernameVal);
                        resultData.putExtra("password", passVal);
                        setResult(RESULT_OK, resultData);
                        finish();
                    }

                    @Override public void onFailure(String title, String msg)
                    {
                        // The title and message come from the failure callback. The screen stays
                        // open so the user can pick again or retry.
                        displayAlert(title, msg);
                    }
                });
                return false;
            }
        });
        return true;
    }

    /**
     * Single-choice list of profession names. The selection is held as an index in the adapter,
     * not in the row views.
     */
    class ProfessionsAdapter extends ArrayAdapter<String>
    {

        /**
         * Starts at 0, so the first row is checked before any tap.
         */
        private int selected = 0;

        public ProfessionsAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Builds a new row on each call, so a row's checked state comes only from selected.
            View itemView = View.inflate(this.getContext(), R.layout.profession_view_item, null);
            if (itemView != null) {
                final ChestSelectableView filterView = (ChestSelectableView) itemView.findViewById(R.id.selectable_item_view);

                HashMap parameters = new HashMap<>();
                // The profession name is passed to ChestSelectableView under the key "title".
                parameters.put("title", getItem(position));

                filterView.setItem(parameters, null, null);
                filterView.setSelected(selected == position);
                filterView.setChecked(selected == position);

                filterView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Storing the position and calling notifyDataSetChanged redraws every row.
                        // For example, tapping row 2 after row 0 leaves only row 2 checked.
                        selected = position;
                        filterView.setSelected(true);
                        filterView.setChecked(true);
                        notifyDataSetChanged();
                    }
                });

            }
            return itemView;
        }

        public int getSelected()
        {
            return this.selected;
        }

        public String getSelectedString()
        {
            // Returns the profession name at the selected index.
            return getItem(selected);
        }
    };

    private void displayAlert(String title, String msg)
    {
        new AlertDialog.Builder(ChestCreateProfessionActivity.this)
            .setTitle(title)
            .setMessage(msg)
            .setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
                @Override public void onClick(DialogInterface dialogInterface, int i)
                {
                    dialogInterface.dismiss();
                }
            })
            .create().show();
    }

    /**
     * Sends the screen's analytics data and the item index through ChestAnalyticsHelper.
     */
    @Override public void analyticSendViewed(AMScreen screen, int itemIndex)
    {
        ChestAnalyticsHelper.sendViewed(screen.getScreenContent().analytics, itemIndex);
    }

}
