/*
 * Tree of topics kept as a list of roots. fromFlatList links children to their parents, deepSize
 * counts every node, and get is overridden so that an index runs over roots and their children in
 * display order instead of over roots only.
 */
package com.evnotra.ammoshell.model;

import java.util.ArrayList;
import java.util.List;

public class AMDeepTopicsList extends ArrayList<AMTopic> {

    /**
     * A topic with a null or empty parent_id becomes a root. Otherwise it is attached to the first
     * root whose _id matches. Only roots already added are searched, so a parent must come earlier
     * in the flat list and be a root itself; if not, the topic is left out.
     */
    public static AMDeepTopicsList fromFlatList(List<AMTopic> flatList) {
        AMDeepTopicsList deepList = new AMDeepTopicsList();
        for (AMTopic topic : flatList) {
            if (topic.getParent_id() == null || topic.getParent_id().isEmpty()) {
                deepList.add(topic);
            } else {
                for (AMTopic addedTopic : deepList) {
                    if (topic.getParent_id() != null && topic.getParent_id().equals(addedTopic.get_id())) {
                        addedTopic.addChild(topic);
                        topic.setParent(addedTopic);
                        break;
                    }
                }
            }
        }
        return deepList;
    }

    /**
     * Counts each root plus all of its descendants.
     */
    public int deepSize() {
        int count = 0;
        for (AMTopic topic : this) {
            count++;
            count += calcChildrenRecursively(topic);
        }
        return count;
    }

    private int calcChildrenRecursively(AMTopic amTopic) {
        int count = 0;
        for (AMTopic child : amTopic.getChildren()) {
            count++;
            count += calcChildrenRecursively(child);
        }
        return count;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public AMTopic get(int position) {
        // With roots A (children a1, a2) and B, positions 0 to 3 give A, a1, a2, B.
        int indexBeforeChecked = 0;
        // A one-element box, so getItemRecursively can move forward the running index that this
        // loop reads next.
        Integer[] indexBefore = new Integer[] {indexBeforeChecked};
        for (AMTopic topic : this) {
            if (position == indexBefore[0]) {
                return topic;
            }
            indexBefore[0] = indexBefore[0] + 1;
            AMTopic itemRecursively = getItemRecursively(topic, position, indexBefore);
            if (itemRecursively != null) {
                return itemRecursively;
            }
        }
        // A position past the last node returns null rather than throwing.
        return null;
    }

    @SuppressWarnings("ConstantConditions")
    private AMTopic getItemRecursively(AMTopic topic, int position, Integer[] indexBefore) {
        List<AMTopic> children = topic.getChildren();
        if (children.size() == 0) {
            return null;
        }
        Integer currentIndexBefore = indexBefore[0];
        int childRelativeIndex = 0;
        for (AMTopic child : children) {
            if (position == currentIndexBefore + childRelativeIndex) {
                return child;
            }
            childRelativeIndex++;
            indexBefore[0] = currentIndexBefore + childRelativeIndex;
            AMTopic item = getItemRecursively(child, position, indexBefore);
            if (item != null) {
                return item;
            }
        }
        return null;
    }
}
