/*
 * Base endpoint that builds SQL over the qa tables and runs it through the inherited callSync and
 * callLastObjectSync, limiting content to what the current user's product codes allow. Lookups
 * chain from product codes to packages, then sets, then collections. Each step places the previous
 * string in an IN clause and turns the returned column into the next string with
 * AMStringUtils.mapToCommaSeparatedString. The product id is static, so all instances share it,
 * and the last constructor or setter call wins.
 */
package com.evnotra.aao.data.sync.provider;

import android.content.Context;

import com.evnotra.aao.R;
import com.evnotra.aao.storage.ChestSharedPreferencesStorage;
import com.evnotra.ammoshell.data.sync.provider.AMAbstractAppEndpoint;
import com.evnotra.ammoshell.utils.AMStringUtils;
import com.melronex.bend.BendUser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ChestAbstractEndpoint extends AMAbstractAppEndpoint {

  public static final String PRODUCT_ID_KEY = "productID";
  public static final String COLLECTION_ID_KEY = "collectionID";
  public static final String QUESTION_ID_KEY = "questionID";
  public static final String TOPIC_ID_KEY = "topicIds";
  public static final String TOPIC_NAME_KEY = "topicName";
  public static final String MOCK_EXAM_ID_KEY = "mockExamID";
  public static final String MOCK_EXAM_ATTEMPT_ID_KEY = "mockExamAttemptID";
  public static final String ASSESSMENTS_NAME_KEY = "assessments";
  public static final String NEEDED_QUESTION_IDS_KEY = "neededQuestionIds";
  public static final String QUESTION_SECTION_KEY = "section";
  protected static final String CONTENT_TYPE_VALUES_KEY = "contentType";
  protected static final String FAVORITES_VALUES_KEY = "favorites";
  protected static final String ASSESSMENT_VALUES_KEY = "assessment";

  /**
   * This default is overwritten by every constructor call with R.string.product_id.
   */
  private static String productId = "5755cd173dc6203caa05dc18";

  public ChestAbstractEndpoint(Context context) {
    super(context);

    productId = context.getString(R.string.product_id);
  }

  public HashMap<String, Object> getProduct() {
    // The id sits inside a single-quoted SQL literal.
    String sql = String.format("SELECT * FROM qaProduct WHERE _id = '%s'", productId);
    return this.callLastObjectSync(sql);
  }

  protected String getProductCodes() {
    if (BendUser.getCurrentUser() == null) {
      // Each return value is SQL literal text meant for an IN clause, and every path includes
      // 'anonymous-user'.
      return "'anonymous-user'";
    }

    // The stored anonymous-login flag overrides any product codes on the user record.
    if (ChestSharedPreferencesStorage.getInstance().getLoginUserAnonymous()) {
      return "'anonymous-user'";
    }

    String productCodes =
        AMStringUtils.mapToCommaSeparatedString(
            (List<String>) BendUser.getCurrentUser().get("productCodes"));

    // An empty code list falls back to the anonymous code alone, so the IN clause is never empty.
    if (productCodes.isEmpty()) {
      return "'anonymous-user'";
    }

    // For example, a joined string X becomes X,'anonymous-user'.
    return productCodes.concat(",'anonymous-user'");
  }

  public List<String> getProductCodesAsList() {
    // Splits on commas only after trimming the whole string; the elements keep their quote
    // characters, so the anonymous code comes back as 'anonymous-user' with quotes.
    return Arrays.asList(getProductCodes().trim().split(","));
  }

  protected String getPackages() {
    // The products list is derived from the same product codes, so getProductCodes is evaluated
    // twice.
    String sql =
        String.format(
            "SELECT _id FROM qaPackage WHERE productCode IN (%s) AND product_id IN (%s)",
            getProductCodes(), getProducts(getProductCodes()));

    return AMStringUtils.mapToCommaSeparatedString(callSync(sql), "_id");
  }

  protected String getPackages(String products) {
    String sql =
        String.format(
            "SELECT _id FROM qaPackage WHERE productCode IN (%s) AND product_id IN (%s)",
            getProductCodes(), products);

    return AMStringUtils.mapToCommaSeparatedString(callSync(sql), "_id");
  }

  protected String getSets(String packages) {
    String sql = String.format("SELECT set_id FROM qaPackageSet WHERE package_id IN (%s)", packages);

    return AMStringUtils.mapToCommaSeparatedString(callSync(sql), "set_id");
  }

  protected String getCollections(String sets) {
    String sql =
        String.format("SELECT DISTINCT collection_id FROM qaQuestionSet WHERE _id IN (%s)", sets);

    return AMStringUtils.mapToCommaSeparatedString(callSync(sql), "collection_id");
  }

  protected String getCollectionIds() {
    // Runs the whole chain for the user's own products: packages, then sets, then distinct
    // collection ids.
    return getCollections(getSets(getPackages()));
  }

  protected String getCollectionIds(String products) {
    return getCollections(getSets(getPackages(products)));
  }

  public void setProductId(String productId) {
    // Removes single quotes so the id can't close the quoted literal in getProduct; because the
    // field is static, this changes the id for every instance.
    ChestAbstractEndpoint.productId = productId.replace("'", "");
  }

  public String getProductId() {
    return productId;
  }

  public String getProducts(String productCodes) {
    String sql =
        String.format(
            "SELECT DISTINCT product_id FROM qaPackage WHERE productCode IN (%s)", productCodes);

    return AMStringUtils.mapToCommaSeparatedString(callSync(sql), "product_id");
  }

  public int getProductsCount(String products) {
    String sql =
        String.format(
            "SELECT COUNT(*) AS count"
                + " FROM qaQuestion qq"
                + " INNER JOIN qaCollection qc ON qc._id = qq.collection_id"
                + " WHERE qq.product_id IN (%s)",
            products);
    // The "count" column is read as a string and parsed with Integer.valueOf.
    return Integer.valueOf(AMStringUtils.mapToString(callSync(sql), "count"));
  }
}
