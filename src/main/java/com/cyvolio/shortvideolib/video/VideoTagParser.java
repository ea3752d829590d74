package com.cyvolio.shortvideolib.video;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the topics out of a video title: a topic is written "#name#" (see the publish screen's
 * topic text), so "#cats#my cat" gives {"cats"}.
 */
public class VideoTagParser {

    private static final Pattern TAG = Pattern.compile("#([^#]+)#");

    /**
     * The topic names in the order they appear; an empty array when there are none.
     */
    public static String[] parse(String title) {
        List<String> tags = new ArrayList<String>();
        if (!TextUtils.isEmpty(title)) {
            Matcher matcher = TAG.matcher(title);
            while (matcher.find()) {
                String tag = matcher.group(1).trim();
                if (tag.length() > 0) {
                    tags.add(tag);
                }
            }
        }
        return tags.toArray(new String[tags.size()]);
    }
}
