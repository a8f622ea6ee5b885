/*
 * Builds a topic tree from database maps: fromMap reads one topic through DBDataParser, and topics
 * are linked with addChild and setParent. getChilderNames and getChilderIds then walk the subtree
 * to list the topics whose total is above zero. userValues carries numbers copied at creation for
 * use elsewhere.
 */
package com.evnotra.ammoshell.model;

import com.evnotra.ammoshell.db.DBDataParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AMTopic implements Serializable {

    private String _id;
    private String examPercentage;
    private String name;
    private String parent_id;
    private AMTopic  parent;
    private List<AMTopic> children;
    private int position;
    private int purchased;
    private int total;
    private int questionCount;

    /**
     * Snapshot of total and purchased taken in fromMap, plus fixed noShuffle and noFilter flags;
     * later changes to the fields do not show up here.
     */
    public Map<String, Object> userValues;

    public static AMTopic fromMap(Map<String, Object> map) {

        final AMTopic topic = new AMTopic();
        topic._id = DBDataParser.getNotNull(map, "_id");
        topic.examPercentage = DBDataParser.getNullable(map, "examPercentage");
        topic.name = DBDataParser.getNotNull(map, "name");
        topic.parent_id = DBDataParser.getNullable(map, "parent_id");
        topic.position = DBDataParser.getInt(map, "position");
        topic.total = DBDataParser.getInt(map, "total");
        topic.total = DBDataParser.getInt(map, "questionCount");
        topic.purchased = DBDataParser.getInt(map, "purchased");
        // addChild relies on this list, and a topic made with new AMTopic() has none.
        topic.children = new ArrayList<>();

        // Double-brace initialisation makes an anonymous HashMap subclass; inside a static method
        // it captures only topic.
        topic.userValues = new HashMap<String, Object>(){{
            put("total", topic.total);
            put("purchased", topic.purchased);
            put("noShuffle", "1");
            put("noFilter", "1");
        }};

        return topic;
    }

    /**
     * Walks depth first: a child adds its name if its total is above zero, then its descendants'
     * names follow, with commas only between non-empty parts. Example: child A (total 3) with
     * child B (total 0), which has child C (total 2), gives "A,C".
     */
    public String getChilderNames() {
        StringBuilder sb = new StringBuilder();

        for (AMTopic s : children) {
            if (s.getTotal() > 0) {
                if (sb.length() > 0)
                    sb.append(",");
                sb.append(s.getName());
            }
            if (s.getChildren() != null && s.getChildren().size() > 0) {
                String childNames = s.getChilderNames();
                if (sb.length() > 0 && childNames.length() > 0)
                    sb.append(",");
                sb.append(childNames);
            }
        }

        return sb.toString();
    }

    /**
     * Same walk as getChilderNames but lists _id values; an empty string means no descendant has a
     * positive total.
     */
    public String getChilderIds() {
        StringBuilder sb = new StringBuilder();

        for (AMTopic s : children) {
            if (s.getTotal() > 0) {
                if (sb.length() > 0)
                    sb.append(",");
                sb.append(s.get_id());
            }
            if (s.getChildren() != null && s.getChildren().size() > 0) {
                String childIds = s.getChilderIds();
                if (sb.length() > 0 && childIds.length() > 0)
                    sb.append(",");
                sb.append(childIds);
            }
        }

        return sb.toString();
    }

    public void addChild(AMTopic childTopic) {
        children.add(childTopic);
    }

    /**
     * Does not add this topic to the parent's children; call addChild as well.
     */
    public void setParent(AMTopic parentTopic) {
        parent = parentTopic;
    }

    public String get_id() {
        return _id;
    }

    public String getExamPercentage() {
        return examPercentage;
    }

    public String getName() {
        return name;
    }

    public String getParent_id() {
        return parent_id;
    }

    public AMTopic getParent() {
        return parent;
    }

    public List<AMTopic> getChildren() {
        return children;
    }

    public int getPosition() {
        return position;
    }

    public int getPurchased() {
        return purchased;
    }

    public int getTotal() {
        return total;
    }

}
