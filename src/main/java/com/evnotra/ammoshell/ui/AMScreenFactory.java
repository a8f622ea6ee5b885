/*
 * Works as a single shared instance that turns screen URLs into activity intents and loads screen,
 * style and feed models from a bundled SQLite config database. init must run first: it sets the
 * context used to open the database, builds the version and platform SQL conditions and registers
 * the built-in screen types. Opening a URL splits it into a screen type and a query string, picks
 * the activity class for that type, and stores the screen model, query parameters and custom
 * parameters in a per-type map read through getParameters; the intent itself carries only the
 * type. Model lookups order the matching rows so the most specific one comes last, deserialize its
 * object JSON with Gson and cache the result until an invalidate method clears it.
 */
package com.evnotra.ammoshell.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.evnotra.ammoshell.AMApplication;
import com.evnotra.ammoshell.db.AMDatabaseTool;
import com.evnotra.ammoshell.db.DBDataParser;
import com.evnotra.ammoshell.json.AMModelDeserializer;
import com.evnotra.ammoshell.json.AMScreenDeserializer;
import com.evnotra.ammoshell.model.AMFeedData;
import com.evnotra.ammoshell.model.AMFeedSection;
import com.evnotra.ammoshell.model.AMItemStyle;
import com.evnotra.ammoshell.model.AMItemStyleMap;
import com.evnotra.ammoshell.model.AMScreen;
import com.evnotra.ammoshell.model.AMSectionStyle;
import com.evnotra.ammoshell.model.AMSectionStyleMap;
import com.evnotra.ammoshell.ui.activity.AMFiguresActivity;
import com.evnotra.ammoshell.ui.activity.list.AMNativeListActivity;
import com.evnotra.ammoshell.ui.activity.web.AMWebViewActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Maps screen types to activities and loads screen, style and feed models from the config database.
 */
public class AMScreenFactory {

    /**
     * Path of the config database.
     */
    public static final String DB_PATH = "documents:///app_data/data_src/db/config.db";


    /**
     * Intent extra key that getActivityIntentByScreenType fills with the resolved screen type,
     * which is what tells apart the several types that share AMWebViewActivity.
     */
    public static final String INTENT_EXTRA_SCREEN_TYPE = "screen_type";


    /**
     * Set only by init and used to open the config database, so every database lookup needs init
     * to have run first.
     */
    private Context mContext;

    /**
     * App build version used to select the matching config rows.
     */
    private int mAppBuildVersion;

    /**
     * Key under which the parsed AMScreen is stored in a screen type's parameter map.
     */
    public static final String PARAMETER_SCREEN_MODEL = "screen_model";

    public static final String PARAMETER_QUERY_PARAMS = "query_params";

    /**
     * Key for the same screen model, stored again by getActivityIntentByScreenType.
     */
    public static final String PARAMETER_SCREEN_MODEL_DB = "screen_model_db";


    /**
     * Key for the caller's map passed to openScreenUrl or setupActivityIntent.
     */
    public static final String PARAMETER_CUSTOM_PARAMS = "custom_params";


    /**
     * Parameters stored per screen type.
     */
    private Map<String, Map<String, Object>> mParametersMap;


    /**
     * Activity classes registered per screen type.
     */
    private Map<String, Class> mScreensMap;

    /**
     * Cache of screen models loaded from the database.
     */
    private Map<String, AMScreen> mScreenDbModelCache;

    /**
     * Feed data keyed by dataSet shortName, written after each successful parse in
     * getFeedDataDbModel.
     */
    private Map<String, AMFeedData> mFeedDataDbModelCache;

    /**
     * Feed sections keyed by screen id, or by screen id plus "_" and the content index when one is
     * given.
     */
    private Map<String, List<AMFeedSection>> mFeedWidgetDbCache;

    /**
     * Null means not loaded yet or invalidated, which makes the next getSectionStyleDbModels call
     * query again.
     */
    private AMSectionStyleMap mSectionStyleDbCache;

    private AMItemStyleMap mItemStyleDbCache;


    /**
     * Shared by every lookup; any AMItemStyle it meets, including the values of an item style map,
     * is built by AMModelDeserializer.
     */
    private final Gson gson;

    
    /**
     * SQL condition selecting screen rows matching the app version and platform.
     */
    private String mDefaultParameterForMatchingAppVersionAndPlatform;
    
    
    /**
     * SQL condition selecting style and feed rows matching the app version and platform.
     */
    private String mDefaultParameterForMatchingAppVersionAndPlatformStyle;


    {
        // The instance initializer runs for the private-by-use default constructor, so the maps
        // exist before init is called; the two style caches are left null on purpose as "not
        // loaded".
        gson = new GsonBuilder()
                .registerTypeAdapter(AMItemStyle.class, new AMModelDeserializer())
                .create();

        mParametersMap = new HashMap<>();
        mScreensMap = new HashMap<>();
        mScreenDbModelCache = new HashMap<>();

        mFeedDataDbModelCache = new HashMap<>();
        mFeedWidgetDbCache = new HashMap<>();
    }


    /**
     * init can be called again with another context or build version; it rebuilds the conditions,
     * but models already cached under the old version stay until invalidated.
     */
    @SuppressLint("DefaultLocale")
    public void init(Context context, int appBuildVersion){

        mContext = context;
        mAppBuildVersion = appBuildVersion;

        // The platform is hardcoded to android
        mDefaultParameterForMatchingAppVersionAndPlatform = String.format(
                "(appVersion <= %d OR appVersion IS NULL) AND (platform = 'android' OR platform IS NULL OR platform = '') ORDER BY platform, appVersion"
                , appBuildVersion);

        // Same condition without ORDER BY, so style, widget and data-set queries can append their
        // own ordering. With a build version of 120 it reads "(appVersion <= 120 OR appVersion IS
        // NULL) AND ...".
        mDefaultParameterForMatchingAppVersionAndPlatformStyle = String.format(
                "(appVersion <= %d OR appVersion IS NULL) AND (platform = 'android' OR platform IS NULL OR platform = '')"
                , appBuildVersion);


        // Built-in types; "default", which a null type maps to, is not among them, so such a type
        // yields no intent unless registerScreen adds it.
        mScreensMap.put("native-list", AMNativeListActivity.class);
        mScreensMap.put("itunes", AMWebViewActivity.class);
        mScreensMap.put("webbrowser", AMWebViewActivity.class);
        mScreensMap.put("webview-fit", AMWebViewActivity.class);
        mScreensMap.put("webview", AMWebViewActivity.class);
        mScreensMap.put("fullscreen-image-viewer", AMFiguresActivity.class);
    }


    /**
     * Holder class idiom: the JVM creates the instance when getInstance first touches Holder, and
     * class initialization makes that creation happen once even across threads.
     */
    private static class Holder {
        final static AMScreenFactory sInstance = new AMScreenFactory();
    }


    public static AMScreenFactory getInstance(){
        return Holder.sInstance;
    }


    /**
     * Escapes single quotes so the value can be placed inside a quoted SQL literal.
     */
    static String escapeSqlLiteral(String value){
        // Doubling quotes keeps the value inside its SQL literal, e.g. O'Brien becomes O''Brien. A
        // null stays null and String.format then writes the text "null" into the query.
        return value == null ? null : value.replace("'", "''");
    }



    /**
     * Stores the screen model in the parameter map even when no activity is registered for the
     * type and null is returned.
     */
    public Intent getActivityIntentByScreenType(Context context, String type) {

        if (type == null)
            type = "default";

        Class classIntent = mScreensMap.get(type);

        Intent intent = null;

        if (classIntent != null)
            intent =  new Intent(context, classIntent);

        if (intent != null)
            intent.putExtra(INTENT_EXTRA_SCREEN_TYPE, type);

        // getInstance() is this same object, so the second lookup below is served from the cache
        // that this one fills when the row parses.
        final AMScreen screenModel = getInstance().getScreenDbModel(type);
        if (screenModel != null)
            putParameters(type, new HashMap<String, Object>() {{
            put(AMScreenFactory.PARAMETER_SCREEN_MODEL, screenModel);
        }});
        
        final AMScreen screenDbModel = getScreenDbModel(type);
        if (screenDbModel != null)
            putParameters(type, new HashMap<String, Object>() {{
            put(AMScreenFactory.PARAMETER_SCREEN_MODEL_DB, screenDbModel);
        }});

        return intent;
    }

    /**
     * A model with a null type resolves to "default".
     */
    public Intent getActivityIntent(Context context, AMScreen screenModel){

        return getActivityIntentByScreenType(context, screenModel.type);

    }


    /**
     * Returns the part of the url before the query string.
     */
    public String getScreenType(String url){

        // Splitting on a regex-escaped "?": "webview?url=x" yields "webview", and a URL without
        // "?" is returned whole.
        String[] urlPartsForSplitAtQuestionMark = url.split("\\?");

        return urlPartsForSplitAtQuestionMark[0];
    }


    public Intent getActivityIntent(Context context, String url){
        return getActivityIntentByScreenType(context, getScreenType(url));
    }


    /**
     * Does nothing when the screen type has no registered activity.
     */
    public void openScreenUrl(Context context, String url, Map<String, Object> customParams){

        Intent intent = setupActivityIntent(context, url, customParams);

        if (intent != null)
            context.startActivity(intent);
    }


    /**
     * context is cast to Activity, so any other Context throws ClassCastException.
     */
    public void openScreenUrlWithResult(Context context, String url, Map<String, Object> customParams, int requestCode){
        Intent intent = setupActivityIntent(context, url, customParams);

        if (intent != null)
            ((Activity)context).startActivityForResult(intent, requestCode);
    }


    /**
     * Passes query parameters to screens by putting them into the shared, modifiable parameters map.
     */
    public Intent setupActivityIntent(Context context, String url, Map<String, Object> customParams){

        String screenType = getScreenType(url);
        final AMScreen screenModel = getInstance().getScreenDbModel(screenType);
        final Map queryParams = parseQueryString(Uri.parse("http://" + url));

        // Passes the full URL; getActivityIntent strips the query again and also stores the screen
        // model under both model keys.
        Intent targetIntent = getActivityIntent(context, url);

        if (targetIntent == null)
            return null;

        if (screenModel != null)
            putParameters(screenType, new HashMap<String, Object>() {{
            put(AMScreenFactory.PARAMETER_SCREEN_MODEL, screenModel);
        }});

        // Save unpacked query parameters
        putParameters(screenType, new HashMap<String, Object>() {{
            put(AMScreenFactory.PARAMETER_QUERY_PARAMS, queryParams);
        }});
        
        // Save custom parameters passed by the caller
        if (customParams != null)
            putParameters(screenType, new HashMap<String, Object>() {{
            put(AMScreenFactory.PARAMETER_CUSTOM_PARAMS, customParams);
        }});

        return targetIntent;
    }


    /**
     * Collects the query parameters of the uri into a sorted map.
     */
    public static Map<String, String> parseQueryString(Uri uri) {

        // TreeMap keeps the names sorted; an empty map is returned when the URI has no query.
        Map<String,String> query_pairs = new TreeMap<String, String>();

        String query = uri.getQuery();

        if (query != null) {

            // A repeated name appears once and getQueryParameter gives its first decoded value, so
            // "a=1&a=2" yields a=1.
            Set<String> names = uri.getQueryParameterNames();

            for (String name: names) {
                String value = uri.getQueryParameter(name);
                query_pairs.put(name, value);
            }

        }

        return query_pairs;

    }


    /**
     * Merges the parameters into the ones already stored for the key.
     */
    public void putParameters(String key, Map<String, Object> parameters){

        // Parameters are keyed by screen type, not by screen instance, so two opens of the same
        // type share one map.
        Map<String, Object> stored = mParametersMap.get(key);

        if (stored != null) {

            // A fresh map is built so neither the stored map nor the caller's map is changed.
            // Stored {screen_model: A} merged with {query_params: Q} gives both keys; merging
            // {screen_model: B} afterwards replaces A.
            Map<String, Object> combinedMap = new HashMap<>();
            combinedMap.putAll(stored);
            combinedMap.putAll(parameters);

            mParametersMap.put(key, combinedMap);

        } else {

            // On the first put the caller's map itself is stored; later merges replace it with a
            // copy.
            mParametersMap.put(key, parameters);

        }
    }


    /**
     * Returns the stored map itself, or null when nothing was ever put for the key.
     */
    public Map<String, Object> getParameters(String key){
        return mParametersMap.get(key);
    }


    /**
     * Replaces any earlier class for the type, including the built-in ones from init.
     */
    public void registerScreen(String screenType, Class screenClass){
        mScreensMap.put(screenType, screenClass);
    }


    /**
     * Clears only screen models; parameter maps already holding models keep them.
     */
    public void invalidateScreenDbModels(){
        mScreenDbModelCache.clear();
    }

    public AMScreen getScreenDbModel(String id){

        AMScreen screenModel = mScreenDbModelCache.get(id);

        if (screenModel == null) {

            // The shared condition ends in ORDER BY platform, appVersion, which is why it has to
            // come last in the query.
            String selectQuery = String.format(
                    "SELECT * FROM screen WHERE shortName = '%s' AND %s"
                    , escapeSqlLiteral(id), mDefaultParameterForMatchingAppVersionAndPlatform);

            List<HashMap<String, Object>> screenModels =
                    AMDatabaseTool.readDataFromQuery(
                            AMDatabaseTool.createDatabaseHelperFromAsset(
                                    mContext, DB_PATH).getReadableDatabase()
                            , selectQuery);

            // Misses are not cached, so an unknown id queries the database on every call.
            if (screenModels == null || screenModels.size() < 1)
                return null;

            // After the ordering, the last row is the android one with the highest appVersion up
            // to the build version, or a platform-independent row when no android row matches.
            HashMap<String, Object> model = screenModels.get(screenModels.size() - 1);

            String screenJson = DBDataParser.getNullable(model, "object");

            if (TextUtils.isEmpty(screenJson))
                return null;

            // The concrete AMScreen subclass is chosen from the row's shortName.
            Class classType = AMScreenDeserializer.getClass(DBDataParser.getNotNull(model, "shortName"));

            try {

                screenModel = (AMScreen) gson.fromJson(screenJson, classType);

                // The database id is copied onto the model because it is taken from the row, not
                // from the JSON.
                screenModel._id = DBDataParser.getNullable(model, "_id");

                mScreenDbModelCache.put(id, screenModel);

            } catch (Exception e){

                // On a parse failure nothing is cached and null is returned, because screenModel
                // was never assigned.
                Log.e(AMScreenFactory.class.getSimpleName(), "Err", e);

            }

        }

        return screenModel;
    }


    public void invalidateSectionStyleDbModels(){
        mSectionStyleDbCache = null;
    }

    @SuppressLint("DefaultLocale")
    public Map<String, AMSectionStyle> getSectionStyleDbModels(){

        if (mSectionStyleDbCache == null){

            // Ascending platform puts NULL first and 'android' last, so an android row, the one
            // with the highest appVersion, wins over platform-independent ones. The whole
            // style map lives in that one row's JSON.
            String selectQuery = String.format(
                    "SELECT * FROM globalStyle WHERE type = 'sectionStyle' AND %s ORDER BY platform, appVersion"
                    , mDefaultParameterForMatchingAppVersionAndPlatformStyle);

            List<HashMap<String, Object>> models =
                    AMDatabaseTool.readDataFromQuery(
                            AMDatabaseTool.createDatabaseHelperFromAsset(
                                    mContext, DB_PATH).getReadableDatabase()
                            , selectQuery);

            // As with screens, an empty result is not cached and the next call queries again.
            if (models == null || models.size() < 1)
                return null;

            HashMap<String, Object> model = models.get(models.size() - 1);

            String modelJson = DBDataParser.getNullable(model, "object");

            if (TextUtils.isEmpty(modelJson))
                return null;


            try {

                // The whole section-style map comes from the chosen row's JSON; if parsing fails
                // the cache stays null and null is returned.
                mSectionStyleDbCache = gson.fromJson(modelJson, AMSectionStyleMap.class);

            } catch (Exception e){

                e.printStackTrace();
                Log.e(AMScreenFactory.class.getSimpleName(), "Err", e);
            }
        }

        return mSectionStyleDbCache;
    }


    /**
     * Returns the database section style, falling back to the one of the app model.
     */
    public AMSectionStyle getSectionStyleDbModel(String styleName){

        AMSectionStyle model = null;

        Map<String, AMSectionStyle> styles = getSectionStyleDbModels();

        if (styles != null)
            model = styles.get(styleName);

        if (model != null)
            return model;

        // When no database style matches the name, the app model's section style map is used, so a
        // database style overrides it.
        return AMApplication.getInstance().appModel.sectionStyle.get(styleName);
    }


    public void invalidateItemStyleDbModels(){
        mItemStyleDbCache = null;
    }

    public Map<String, AMItemStyle> getItemStyleDbModels(){

        if (mItemStyleDbCache == null){

            // Same selection as section styles: the last android or platform-independent itemStyle
            // row supplies the whole map.
            String selectQuery = String.format(
                    "SELECT * FROM globalStyle WHERE type = 'itemStyle' AND %s ORDER BY platform, appVersion"
                    , mDefaultParameterForMatchingAppVersionAndPlatformStyle);

            List<HashMap<String, Object>> models =
                    AMDatabaseTool.readDataFromQuery(
                            AMDatabaseTool.createDatabaseHelperFromAsset(
                                    mContext, DB_PATH).getReadableDatabase()
                            , selectQuery);

            if (models == null || models.size() < 1)
                return null;

            HashMap<String, Object> model = models.get(models.size() - 1);

            String modelJson = DBDataParser.getNullable(model, "object");

            if (TextUtils.isEmpty(modelJson))
                return null;

            try {

                mItemStyleDbCache = gson.fromJson(modelJson, AMItemStyleMap.class);

            } catch (Exception e){

                Log.e(AMScreenFactory.class.getSimpleName(), "Err", e);

            }
        }

        return mItemStyleDbCache;
    }


    /**
     * Returns the database item style, falling back to the one of the app model.
     */
    public AMItemStyle getItemStyleDbModel(String styleName){

        AMItemStyle model = null;

        Map<String, AMItemStyle> styles = getItemStyleDbModels();

        if (styles != null) {
            // The style object comes from the cache, so clearing its color below also changes the
            // cached copy.
            model = styles.get(styleName);

            // This style is always used without its own background color
            if (model != null && "AMProfileCarouselCell-OtherAGAApps".equals(styleName))
                model.backgroundColor = null;

        }

        if (model != null)
            return model;

        // App-model fallback, used when the database has no style of that name.
        return AMApplication.getInstance().appModel.itemStyle.get(styleName);
    }


    public void invalidateFeedWidgetDbModels(){

        // Feed sections embed feed data, so both caches are cleared together.
        invalidateFeedDataDbModels();

        mFeedWidgetDbCache.clear();
    }


    public List<AMFeedSection> getFeedWidgetDbModels(String screenId){

        // Without a content index, sections of every content index for the screen are returned.
        return getFeedWidgetDbModels(screenId, null);
    }


    public List<AMFeedSection> getFeedWidgetDbModels(String screenId, Integer contentIndex){

        SQLiteAssetHelper db = AMDatabaseTool.createDatabaseHelperFromAsset(mContext, DB_PATH);

        StringBuilder query = new StringBuilder(String.format(
                "SELECT * FROM screenWidget WHERE screen_id = '%s'",escapeSqlLiteral(screenId)));

        // contentIndex is an Integer, so it is appended unquoted and needs no escaping.
        if (contentIndex != null)
            query.append(" AND contentIndex = ").append(contentIndex);

        // Unlike the single-row lookups, every matching row is kept; ordering by platform first
        // groups platform-independent sections ahead of android ones, each group sorted by
        // position. Rows (NULL, position 1) and (android, position 0) come out in that order.
        query.append(String.format(" AND %s ORDER BY platform, position, appVersion", mDefaultParameterForMatchingAppVersionAndPlatformStyle));

        List<HashMap<String, Object>> sectionsDB = AMDatabaseTool.readDataFromQuery(db.getReadableDatabase(), query.toString());

        // A null read result returns null and nothing is cached; an empty result gives an empty
        // cached list.
        if (sectionsDB == null)
            return null;

        List<AMFeedSection> sections = new ArrayList<>();

        for (HashMap<String, Object> item : sectionsDB){

            String feedWidgetDbModelJson = DBDataParser.getNullable(item, "object");

            // Rows with empty JSON are skipped; a row that fails to parse is logged and skipped
            // while the loop goes on.
            if (!TextUtils.isEmpty(feedWidgetDbModelJson)){

                try {

                    AMFeedSection feedSectionObject = gson.fromJson(feedWidgetDbModelJson, AMFeedSection.class);

                    // The section is added before its data is looked up, so it stays in the list
                    // even if that lookup throws.
                    sections.add(feedSectionObject);

                    if (!TextUtils.isEmpty(feedSectionObject.dataSet)) {

                        // Each section naming a data set costs one more database query.
                        AMFeedData feedData = getFeedDataDbModel(feedSectionObject.dataSet);

                        if (feedData != null)
                            feedSectionObject.data = feedData;

                    }

                } catch (Exception e){
                    e.printStackTrace();
                    Log.e(AMScreenFactory.class.getSimpleName(), "Err", e);
                }
            }
        }

        // For screen "home" and content index 2 the key is "home_2"; without an index it is just
        // "home".
        mFeedWidgetDbCache.put(screenId + (contentIndex != null ? "_" + contentIndex : ""), sections);

        return sections;
    }


    public void invalidateFeedDataDbModels(){
        mFeedDataDbModelCache.clear();
    }


    public AMFeedData getFeedDataDbModel(String dataSetId){

        AMFeedData result = null;

        String dataSetDbModelJson;

        SQLiteAssetHelper db = AMDatabaseTool.createDatabaseHelperFromAsset(mContext, DB_PATH);
        // Uses the same platform, appVersion ordering as the other lookups, so the last row is the
        // chosen one.
        String query = String.format("SELECT * FROM dataSet WHERE shortName = '%s' AND %s ORDER BY platform, appVersion", escapeSqlLiteral(dataSetId), mDefaultParameterForMatchingAppVersionAndPlatformStyle);
        List<HashMap<String, Object>> dataSet = AMDatabaseTool.readDataFromQuery(db.getReadableDatabase(), query);

        if (dataSet != null && dataSet.size() >= 1) {

            HashMap<String, Object> model = dataSet.get(dataSet.size() - 1);
            dataSetDbModelJson = DBDataParser.getNullable(model, "object");

            if (!TextUtils.isEmpty(dataSetDbModelJson)){

                try {

                    result = gson.fromJson(dataSetDbModelJson, AMFeedData.class);
                    // The raw JSON is kept on the result beside the parsed fields.
                    result.json = dataSetDbModelJson;

                    if (result != null)
                        mFeedDataDbModelCache.put(dataSetId, result);

                } catch (Exception e){

                    Log.e(AMScreenFactory.class.getSimpleName(), "Err", e);
                }
            }
        }

        // Null when no row matches, the JSON is empty or parsing fails.
        return result;
    }

}
