/*
 * Results screen for one mock exam attempt: it reads the exam and attempt ids from the screen's
 * custom parameters, falling back to its query parameters, and reloads the user's exam record in
 * the background on each resume. Once loaded, one adapter row is built per content section, each
 * carrying the same exam map plus its section, and the section's position picks how the adapter
 * draws it.
 */
package com.evnotra.aao.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.evnotra.aao.data.sync.provider.ChestMockExamsEndpoint;
import com.evnotra.aao.ui.adapter.AGAMockExamResultAdapter;
import com.evnotra.ammoshell.db.DBDataParser;
import com.evnotra.ammoshell.model.AMContent;
import com.evnotra.ammoshell.model.AMListSection;
import com.evnotra.ammoshell.ui.activity.list.AMNativeListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import roboguice.util.RoboAsyncTask;

public class ChestMockExamResultsActivity extends AMNativeListActivity
{
    private HashMap<String, Object> exam;
    private String mAttemptID;
    private String mExamID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!canRestoreActivity(savedInstanceState)) {
            restoreToLauncherActivity();
            return;
        }


        // Custom parameters win; only a missing value falls back to the query parameters, read
        // with getNotNull.
        mAttemptID = DBDataParser.getNullable(mInputCustomParameters, "attemptID");
        mExamID = DBDataParser.getNullable(mInputCustomParameters, "examID");

        if(mAttemptID == null)
            mAttemptID = DBDataParser.getNotNull(mInputQueryParameters, "attemptID");
        if(mExamID == null)
            mExamID = DBDataParser.getNotNull(mInputQueryParameters, "examID");
    }

    @Override
    protected void onResume()
    {
        super.onResume();


        // Reloading on every resume keeps the results current after returning from another screen.
        loadData();
    }

    private void loadData()
    {
        new RoboAsyncTask<Void>(getApplicationContext()) {
            @Override
            public Void call() throws Exception {

                // Runs off the main thread; the result is kept in exam for setupNativeListView to
                // read.
                exam = ChestMockExamsEndpoint.getInstance(ChestMockExamResultsActivity.this).userExamWithID(mExamID);

                return null;
            }

            @Override
            protected void onSuccess(Void t) throws Exception {
                super.onSuccess(t);

                // The list is built only once the exam has loaded; on an exception the progress
                // bar is hidden and the list is left as it was.
                setupNativeListView();

                mProgressBar.setVisibility(View.GONE);

            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);

                mProgressBar.setVisibility(View.GONE);
            }
        }.execute();
    }

    @Override
    protected void setupNativeListView() {

        // Until both the content model and the exam exist, no new adapter is made and the current
        // mListAdapter is attached again.
        if (mContentModel != null && exam != null)
        {
            AMContent content = mContentModel;

            ArrayList< AGAMockExamResultAdapter.AGAMockExamResultPlusStyle> sectionList = new ArrayList<>();

            int rowNum = 0;

            for (Iterator iterator = content.sections.iterator(); iterator.hasNext();)
            {
                AMListSection listSection = (AMListSection) iterator.next();
                AGAMockExamResultAdapter.AGAMockExamResultPlusStyle rowData = new AGAMockExamResultAdapter.AGAMockExamResultPlusStyle();
                rowData.exam = exam;
                rowData.section = listSection;


                // Section position picks the style: 0 current attempt, 1 previous attempts, 2
                // current time, 3 topics; a fifth section (rowNum 4) matches no case and is added
                // without a style being set here.
                switch (rowNum++)
                {
                    case 0:
                        rowData.style = AGAMockExamResultAdapter.AGAMockExamResultStyle.CURRENT_ATTEMPT;
                        break;
                    case 1:
                        rowData.style = AGAMockExamResultAdapter.AGAMockExamResultStyle.PREV_ATTEMPTS;
                        break;
                    case 2:
                        rowData.style = AGAMockExamResultAdapter.AGAMockExamResultStyle.CURRENT_TIME;
                        break;
                    case 3:
                        rowData.style = AGAMockExamResultAdapter.AGAMockExamResultStyle.TOPICS;
                        break;

                }
                sectionList.add(rowData);
            }

            mListAdapter = new AGAMockExamResultAdapter(this,sectionList);
        }
        mNativeListView.setAdapter(mListAdapter);
    }

    @Override
    protected void setupNavBar()
    {
        super.setupNavBar();

        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
    }
}
