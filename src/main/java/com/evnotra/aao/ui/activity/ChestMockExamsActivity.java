/*
 * Lists the user's mock exams. If no user is signed in at creation, it opens the login screen for
 * a result and closes when login doesn't return OK. On each resume LoadAsyncTask fetches exam
 * dictionaries, turns them into AGAMockExam objects on a background thread and stores them in
 * mExamsItems; if there are any, DisplayAsyncTask then combines them with the content sections
 * into adapter rows. Both tasks share mExamsItems and the progress bar, which each shows before
 * its work and hides after it.
 */
package com.evnotra.aao.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.evnotra.aao.data.sync.provider.ChestMockExamsEndpoint;
import com.evnotra.aao.model.AGAMockExam;
import com.evnotra.aao.ui.adapter.ChestMockExamsNativeListAdapter;
import com.evnotra.ammoshell.model.AMContent;
import com.evnotra.ammoshell.model.AMListSection;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.ui.activity.list.AMNativeListActivity;
import com.melronex.bend.BendUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ChestMockExamsActivity extends AMNativeListActivity
{

    public static final String MOCK_EXAM_NORMAL = "mockexamNormal";
    public static final String MOCK_EXAM_REVIEW = "mockexamReview";

    /**
     * Request code for the login screen, matched in onActivityResult.
     */
    public static final int LOGIN_SCREEN = 1112;

    public static final int EXAM_RETAKE = 9001;
    public static final int EXAM_REVIEW = 9002;


    private List<AGAMockExam> mExamsItems       =   new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!canRestoreActivity(savedInstanceState)) {
            restoreToLauncherActivity();
            return;
        }

        // With no signed-in user, login opens for a result; onResume still runs its own load
        // afterwards.
        if(BendUser.getCurrentUser() == null)
        {
            AMScreenFactory.getInstance().openScreenUrlWithResult(this, "login", null, LOGIN_SCREEN);
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();


        loadData();
    }

    private void loadData()
    {
        new LoadAsyncTask().execute();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // OK reloads so the list reflects the signed-in user; any other result closes the screen.
        if(requestCode == LOGIN_SCREEN)
        {
            if(resultCode == RESULT_OK)
            {
                loadData();
            }
            else
                finish();
        }

    }

    @Override
    protected void setupNavBar() {
        super.setupNavBar();

        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void setupNativeListView()
    {
        // Rows are built by DisplayAsyncTask
    }

    //Load AsyncTask
    class LoadAsyncTask extends AsyncTask<Void, Void, List<AGAMockExam>>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<AGAMockExam> doInBackground(Void... voids) {

            HashMap<String, String> params = new HashMap<>();

            // Fetched with an empty parameter map, so no extra filters are passed to the endpoint.
            List<HashMap<String, Object>> exams = ChestMockExamsEndpoint.getInstance(ChestMockExamsActivity.this).itemsWithParams(params);

            List<AGAMockExam> mockExams = new ArrayList<>();
            for (HashMap<String, Object> itemsDict : exams)
            {
                AGAMockExam exam = AGAMockExam.fromDict(itemsDict);
                mockExams.add(exam);
            }
            return mockExams;
        }

        @Override
        protected void onPostExecute(List<AGAMockExam> exams)
        {
            super.onPostExecute(exams);
            mProgressBar.setVisibility(View.GONE);

            // Save exams
            mExamsItems = exams;

            // With no exams, DisplayAsyncTask isn't started and the list keeps whatever adapter it
            // had.
            if (mExamsItems.size() > 0)
            {
                new DisplayAsyncTask().execute();
            }

        }
    }

    // Builds the list rows from the loaded exams
    class DisplayAsyncTask extends AsyncTask<Void, Void, List<ChestMockExamsNativeListAdapter.AGAMockExamPlusStyle>>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<ChestMockExamsNativeListAdapter.AGAMockExamPlusStyle> doInBackground(Void... voids) {

            // Returning null tells onPostExecute to keep the current adapter.
            if (mContentModel == null || mExamsItems.size() <= 0)
                return null;

            AMContent content = mContentModel;

            ArrayList<ChestMockExamsNativeListAdapter.AGAMockExamPlusStyle> sectionList = new ArrayList<>();

            for (Iterator iterator = content.sections.iterator(); iterator.hasNext();)
            {
                AMListSection listSection = (AMListSection) iterator.next();

                // Every section gets a row for every exam, grouped by section: 2 sections and 3
                // exams give 6 rows.
                for (AGAMockExam exam : mExamsItems)
                {
                    ChestMockExamsNativeListAdapter.AGAMockExamPlusStyle rowData = new ChestMockExamsNativeListAdapter.AGAMockExamPlusStyle();
                    rowData.exam = exam;

                    // A section without itemStyle yields rows that hold only the exam; styleName,
                    // style and section stay unset.
                    if (listSection.itemStyle != null )
                    {
                        rowData.styleName = listSection.itemStyle;
                        rowData.style = AMScreenFactory.getInstance().getItemStyleDbModel(listSection.itemStyle);
                        rowData.section = listSection;
                    }

                    sectionList.add(rowData);
                }
            }
            return sectionList;
        }

        @Override
        protected void onPostExecute(List<ChestMockExamsNativeListAdapter.AGAMockExamPlusStyle> sectionList)
        {
            super.onPostExecute(sectionList);
            mProgressBar.setVisibility(View.GONE);

            // The adapter is replaced only when rows were built, but the list view is given
            // mListAdapter either way.
            if (sectionList != null)
                mListAdapter = new ChestMockExamsNativeListAdapter(ChestMockExamsActivity.this,sectionList);

            mNativeListView.setAdapter(mListAdapter);
        }
    }
}
