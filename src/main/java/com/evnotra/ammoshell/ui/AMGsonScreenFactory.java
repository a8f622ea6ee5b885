package com.evnotra.ammoshell.ui;

import android.content.Context;
import android.text.TextUtils;

import com.evnotra.ammoshell.db.AMDatabaseTool;
import com.evnotra.ammoshell.db.DBDataParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.List;

/**
 * Loads screen models from the config database and maps them to a given type with Gson.
 */
public class AMGsonScreenFactory<T> {

    private Gson gson;

    private Context mContext;

    /**
     * App build version used to select the matching config rows.
     */
    private int mAppBuildVersion;


    /**
     * SQL condition selecting rows matching the app version and platform.
     */
    private String mDefaultParameterForMatchingAppVersionAndPlatform;


    /**
     * Builds its own query condition; it orders only by platform, so rows sharing a platform come
     * back in no defined order.
     */
    public AMGsonScreenFactory(Context context, int appBuildVersion){

        mContext = context;
        mAppBuildVersion = appBuildVersion;

        // The platform is hardcoded to android
        mDefaultParameterForMatchingAppVersionAndPlatform = String.format(
                "(appVersion <= %d OR appVersion IS NULL) AND (platform = 'android' OR platform IS NULL OR platform = '') ORDER BY platform"
                , appBuildVersion);

        // Plain Gson with no registered adapters; the target class is chosen entirely by the
        // caller.
        gson = new GsonBuilder()
                .create();

    }


    /**
     * Returns the last matching screen row deserialized to the given type, or null.
     */
    public T getScreenDbModel(String id, Class<T> type){


        // The condition must stay last in the clause because it ends with ORDER BY.
        String selectQuery = String.format(
                "SELECT * FROM screen WHERE shortName = '%s' AND %s"
                , AMScreenFactory.escapeSqlLiteral(id), mDefaultParameterForMatchingAppVersionAndPlatform);

        List<HashMap<String, Object>> screenModels =
                AMDatabaseTool.readDataFromQuery(
                    AMDatabaseTool.createDatabaseHelperFromAsset(
                            mContext, AMScreenFactory.DB_PATH).getReadableDatabase()
                    , selectQuery);

        if (screenModels == null || screenModels.size() < 1)
            return null;

        // SQLite sorts a NULL platform first and 'android' last, so the last row is the
        // android-specific one when one exists.
        String screenJson = DBDataParser.getNullable(
                screenModels.get(screenModels.size() - 1)
                , "object");


        if (TextUtils.isEmpty(screenJson))
            return null;

        // Build object

        T result = null;
        result = gson.fromJson(screenJson, type);

        return result;
    }
}
