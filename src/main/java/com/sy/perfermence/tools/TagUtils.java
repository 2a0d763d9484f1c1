/*
 * Keeps one shared, ordered list of tag names. A plain name is active, a name ending in
 * "_#finish#" is finished, and a "#stop#" entry records that everything was stopped. Each change
 * logs the resulting list. removeAllTag, updateTags and stopAllTag may replace the list object, so
 * a list obtained earlier from getTags no longer reflects later changes.
 */
package com.sy.perfermence.tools;

import com.sy.perfermence.utils.LogCatUtil;

import java.util.ArrayList;
import java.util.List;

public class TagUtils {

    private static TagUtils tagUtils;
    private List<String> tags = new ArrayList<>();

    public static TagUtils getInstance() {
        if (tagUtils == null) {
            synchronized (TagUtils.class) {
                if (tagUtils == null) {
                    tagUtils = new TagUtils();
                }
            }
        }

        return tagUtils;
    }

    private TagUtils() {

    }

    public List<String> getTags() {
        return tags;
    }

    public void addTag(String tagName) {
        if (!tags.contains(tagName)) {
            tags.add(tagName);
        }
        LogCatUtil.w("TagUtils", "addTag", "tagName：" + tagName + ", Tags" + tags.toString());

    }

    public void changeTag(String tagName) {
        // Only an exact active name is finished, and its finished form moves to the end: [a, b]
        // becomes [b, a_#finish#].
        if (tags.contains(tagName)) {
            tags.remove(tagName);
            tags.add(tagName + "_#finish#");
        }
        LogCatUtil.w("TagUtils", "changeTag", "tagName：" + tagName + ", Tags" + tags.toString());
    }

    public void removeAllTag() {
        if (tags.size() > 0) {
            List<String> tempTags = new ArrayList<>();
            // Finished entries are kept, entries containing "#stop#" are dropped and the rest are
            // finished: [a, b_#finish#, #stop#] becomes [a_#finish#, b_#finish#].
            for (int i = 0; i < tags.size(); i++) {
                if (tags.get(i).contains("_#finish#")) {
                    tempTags.add(tags.get(i));
                } else if (!tags.get(i).contains("#stop#")){
                    tempTags.add(tags.get(i) + "_#finish#");
                }
            }

            tags = tempTags;
        }

        LogCatUtil.w("TagUtils", "removeAllTag", "Tags" + tags.toString());
    }

    public void updateTags() {
        if (tags.size() > 0) {
            List<String> tempTags = new ArrayList<>();
            for (int i = 0; i < tags.size(); i++) {
                // Any stop marker empties the result; otherwise only active names survive, so [a,
                // b_#finish#] becomes [a].
                if (tags.get(i).contains("#stop#")) {
                    tempTags.clear();
                    break;
                } else {
                    if (!tags.get(i).contains("_#finish#")) {
                        tempTags.add(tags.get(i));
                    }
                }

            }

            tags = tempTags;

        }

        LogCatUtil.w("TagUtils", "updateTags", "Tags" + tags.toString());

    }

    public void stopAllTag() {
        if (tags.size() > 0) {
            List<String> tempTags = new ArrayList<>();
            for (int i = 0; i < tags.size(); i++) {
                if (tags.get(i).contains("_#finish#")) {
                    tempTags.add(tags.get(i));
                } else  {
                    tempTags.add(tags.get(i) + "_#finish#");
                }
            }
            tags = tempTags;
        }

        // The marker is added even to an empty list. A second call finishes the first marker too,
        // giving [#stop#_#finish#, #stop#].
        tags.add("#stop#");
        LogCatUtil.w("TagUtils", "stopAllTag", " Tags" + tags.toString());
    }

}
