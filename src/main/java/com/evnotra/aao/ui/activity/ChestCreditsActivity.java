/*
 * Shows the credit items grouped under the section headers of the screen's content model. onCreate
 * registers a receiver for sync broadcasts, and onDestroy unregisters it. loadData runs on every
 * resume and on each matching sync event. It fetches the credit list and the intro text on a
 * background thread, then rebuilds the list on the UI thread through setupNativeListView. Each
 * section's predicate lists the credit types that belong in that section. mCreditsList and the
 * header title in mContentModel are written by the background task and read on the UI thread.
 */
package com.evnotra.aao.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.evnotra.aao.data.sync.ChestSyncNotifier;
import com.evnotra.aao.data.sync.provider.ChestCreditsEndpoit;
import com.evnotra.aao.ui.adapter.ChestCreditsNativeListAdapter;
import com.evnotra.ammoshell.model.AMContent;
import com.evnotra.ammoshell.model.AMListSection;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.ui.activity.list.AMNativeListActivity;
import com.evnotra.ammoshell.ui.view.AMHeaderCreditsView;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.util.RoboAsyncTask;

/**
 * @description Activity controller for the credits screen.
 */
public class ChestCreditsActivity extends AMNativeListActivity {

    /**
     * Tag for the sync event log line.
     */
    private static final String TAG = "AAOCreditsActivity";
    // Broadcast receiver for sync messages.
    private BroadcastReceiver syncBroadcastReceiver;
    // Models
    private List<HashMap<String, Object>> mCreditsList;
    // Views
    private AMHeaderCreditsView headerView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerBroadcastReceiver();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the receiver would stay registered after the activity is gone.
        unregisterReceiver(syncBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made while the screen was hidden are shown.
        loadData();
    }

    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter(ChestSyncNotifier.FILTER);
        syncBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Enum.valueOf throws if the extra is missing or names no EventType constant.
                ChestSyncNotifier.EventType eventType = ChestSyncNotifier.EventType.valueOf(
                        intent.getStringExtra("event_type"));
                String collectionName = intent.getStringExtra("collection_name");
                // Reloads when a whole sync ends, or when the collection sync for qaUserCredit
                // ends; the end of any other collection's sync is ignored.
                if ((eventType == ChestSyncNotifier.EventType.CollectionSyncEnd &&
                        "qaUserCredit".equals(collectionName)) ||
                        (eventType == ChestSyncNotifier.EventType.SyncEnd)) {
                    Log.i(TAG, String.format("Event: %s, Collection: %s", eventType, collectionName));
                    loadData();
                }
            }
        };
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering broadcasts to this receiver.
        registerReceiver(syncBroadcastReceiver, filter, RECEIVER_NOT_EXPORTED);
    }

    private void loadData() {
        final RoboAsyncTask<Void> task = new RoboAsyncTask<Void>(getApplicationContext()) {

            @Override
            public Void call() throws Exception {

                // Runs off the UI thread and swaps in a new list reference.
                mCreditsList = ChestCreditsEndpoit.getInstance(ChestCreditsActivity.this).itemsUsingParameters();
                // Get the intro text
                HashMap<String, Object> product = ChestCreditsEndpoit.getInstance(ChestCreditsActivity.this).getProduct();
                // The header title changes only when the product has a creditsIntro value;
                // otherwise it keeps its earlier value.
                if (mContentModel != null && mContentModel.header != null && product.get("creditsIntro") != null) {
                    mContentModel.header.title = product.get("creditsIntro").toString();
                }
                return null;
            }

            @Override
            protected void onSuccess(Void t) throws Exception {
                super.onSuccess(t);
                // onSuccess runs on the UI thread, so the list views can be touched here.
                setupNativeListView();
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // The spinner is hidden on failure too, and the list keeps whatever adapter it
                // had.
                mProgressBar.setVisibility(View.GONE);
            }
        };
        task.execute();
    }

    @Override
    protected void setupNavBar() {
        super.setupNavBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void setupNativeListView() {
        // With no model or no credits, no new adapter is built, but the adapter already set is
        // still set again at the end.
        if (mContentModel != null && mCreditsList != null && mCreditsList.size() > 0) {
            if (mContentModel.header != null && headerView == null) {
                headerView = new AMHeaderCreditsView(this, null);
                mNativeListView.addHeaderView(headerView);
                headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        AMJSONTypesConvertor.getDimensionPXInDIP(this, mContentModel.headerHeight)));
            }
            if (mContentModel.header != null && headerView != null) {
                // Runs on every rebuild, so an intro text loaded later replaces the header title.
                headerView.setItem(mContentModel.header, mContentModel.header.style.toItemStyle());
            }
            if (mCreditsList != null && mCreditsList.size() > 0) {
                AMContent content = mContentModel;
                ArrayList<ChestCreditsNativeListAdapter.AGACreditPlusStyle> creditPlusList= new ArrayList<>();
                // Shared across all sections and types: a header row is added only when the
                // matched type differs from the last matched type. For example, section "S" lists
                // 'a','b', and there are two credits of type a and one of type b. The rows are
                // then S-header, a, a, S-header, b.
                String previousType = "";
                for (AMListSection currentSection : (List<AMListSection>) content.sections) {
                    if (currentSection.predicate != null) {
                        // The greedy match takes everything from the first quote to the last. The
                        // predicate "type IN ('a','b')" yields "'a','b'", which splits into 'a'
                        // and 'b' and becomes a and b once the quotes are removed.
                        Pattern pattern = Pattern.compile("\'.*\'");
                        Matcher matcher = pattern.matcher(currentSection.predicate);
                        if (matcher.find()) {
                            String[] typeStrings = matcher.group(0).split(",");
                            for (String type : typeStrings) {
                                String newType = type.replaceAll("'", "");
                                // Rows follow section order, then type order, not the order of
                                // mCreditsList. A credit whose type is listed by several sections
                                // appears once in each of them.
                                for (HashMap<String, Object> creditItem : mCreditsList) {
                                    if (TextUtils.equals((creditItem.get("type")).toString(), newType)) {
                                        if (!TextUtils.equals(previousType, newType) && currentSection.header != null) {
                                            previousType = newType;
                                            ChestCreditsNativeListAdapter.AGACreditPlusStyle credit = new ChestCreditsNativeListAdapter.AGACreditPlusStyle();
                                            credit.item = new HashMap<>();
                                            credit.item.put("title", currentSection.header);
                                            // Marks this row as a section header rather than a
                                            // credit.
                                            credit.item.put("isHeader", true);
                                            credit.section = currentSection;
                                            credit.style = AMScreenFactory.getInstance().getItemStyleDbModel(currentSection.itemStyle);
                                            creditPlusList.add(credit);
                                        }
                                        ChestCreditsNativeListAdapter.AGACreditPlusStyle credit = new ChestCreditsNativeListAdapter.AGACreditPlusStyle();
                                        credit.item = creditItem;
                                        credit.section = currentSection;
                                        credit.style = AMScreenFactory.getInstance().getItemStyleDbModel(currentSection.itemStyle);
                                        creditPlusList.add(credit);
                                    }
                                }
                            }
                        }
                    }
                }
                // A new adapter is built on every rebuild, so no old rows are carried over.
                mListAdapter = new ChestCreditsNativeListAdapter(this, creditPlusList);
            }
        }
        mNativeListView.setAdapter(mListAdapter);
    }
}
