/*
 * Builds custom pages from the customPage, customTemplate and variable tables: a page's content is
 * wrapped in its template, then every {{name}} placeholder is replaced with the matching variable
 * value. getPagesForCollection lists a collection's pages, and their ids feed getCustomPageById.
 * getCustomPageById assembles one page and keeps it in a small cache. The instance is a lazily
 * created singleton built on the application context.
 */
package com.evnotra.ammoshell.data.sync.provider;

import android.content.Context;
import android.util.LruCache;

import com.evnotra.ammoshell.db.DBDataParser;
import com.evnotra.ammoshell.model.AMCustomPage;
import com.evnotra.ammoshell.model.AMCustomTemplate;
import com.evnotra.ammoshell.model.AMVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AMCustomPagesEndpoit extends AMAbstractAppEndpoint {

    /**
     * Page id and short title, as listed for a collection.
     */
    public class ShortInfo {
        public String id;
        public String name;

        public ShortInfo(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static AMCustomPagesEndpoit instance;

    /**
     * Keeps the application context rather than the caller's, since the singleton lives for the
     * whole process.
     */
    public static AMCustomPagesEndpoit getInstance(Context context) {
        if (instance == null) {
            instance = new AMCustomPagesEndpoit(context.getApplicationContext());
        }
        return instance;
    }

    private AMCustomPagesEndpoit(Context context) {
        super(context);
    }

    /**
     * Holds at most 22 assembled pages, because android.util.LruCache counts entries by default.
     */
    private LruCache<String, AMCustomPage> cache = new LruCache<>(22);

    public List<ShortInfo> getPagesForCollection(String id) {
        // Both cp._id and p._id come back named _id, and readCursorIntoOne keeps the later one, so
        // each row's _id is the page id. Rows arrive in position order.
        String pagesSql = "select cp._id, cp.shortTitle as shortTitle, p._id as _id from qaCollectionPage cp join (select _id from customPage) as p on p._id = pageID where cp.collectionID = '%s' order by cp.position ASC";
        List<HashMap<String, Object>> response = callSync(String.format(pagesSql, String.valueOf(id).replace("'", "''")));

        List<ShortInfo> result = new ArrayList<>();
        for (HashMap<String, Object> item : response) {
            String id_ = DBDataParser.getNotNull(item, "_id");
            String name = DBDataParser.getNotNull(item, "shortTitle");
            result.add(new ShortInfo(id_, name));
        }

        return result;

    }

    public AMCustomPage getCustomPageById(String pageId) {

        // A cached page is returned as the same object, so a change made by one caller is seen by
        // later ones.
        AMCustomPage po = cache.get(pageId);
        if (po != null) return po;

        String pageSql = "select _id, name, content, templateID from customPage where _id = '%s'";
        HashMap<String, Object> pageResponse = callLastObjectSync(String.format(pageSql, String.valueOf(pageId).replace("'", "''")));
        AMCustomPage page = AMCustomPage.fromMap(pageResponse);

        String templSql = "select * from customTemplate where _id = '%s'";
        // Without a template row, the page content is used as it is.
        HashMap<String, Object> templResponse = callLastObjectSync(String.format(templSql, page.templateID));
        if (templResponse != null) {
            AMCustomTemplate template = AMCustomTemplate.fromMap(templResponse);
            // E.g. template "<b>{{content}}</b>" and content "Hi {{user}}" give "<b>Hi
            // {{user}}</b>".
            page.content = template.code.replace("{{content}}", page.content);
        }

        // Variables are resolved against the combined text, so placeholders in the template are
        // filled too.
        page.variables = findVariablesInContent(page.content);
        page.content = putVariablesIntoContent(page.content, page.variables);

        cache.put(pageId, page);

        return page;

    }

    private List<AMVariable> findVariablesInContent(String content) {
        List<AMVariable> result = new ArrayList<>();

        // Matches {{...}} with only letters, digits or underscores inside, including an empty
        // {{}}; a placeholder that appears n times yields n lookups and n entries.
        Pattern pattern = Pattern.compile("\\{\\{\\w*\\}\\}");
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            String variable = matcher.group().replace("{", "").replace("}", "");
            result.add(variableByName(variable));
        }

        return result;
    }

    private String putVariablesIntoContent(String content, List<AMVariable> vars) {
        Pattern pattern = Pattern.compile("\\{\\{\\w*\\}\\}");
        Matcher matcher = pattern.matcher(content);
        // The matcher scans the original string while content is reassigned, and replace swaps
        // every occurrence, so a repeated name is already gone on later matches. A placeholder
        // with no matching variable stays in the text.
        while (matcher.find()) {
            String variable = matcher.group();

            for (AMVariable var : vars) {
                if (("{{" + var.name + "}}").equals(variable)) {
                    content = content.replace(variable, var.value);
                    break;
                }
            }
        }

        return content;
    }

    /**
     * Uses the last variable row with that name.
     */
    private AMVariable variableByName(String varName) {
        String sql = "select * from variable where name = '%s'";
        HashMap<String, Object> response = callLastObjectSync(String.format(sql, varName));

        return AMVariable.fromMap(response);
    }

}
