package com.cyvolio.shortvideo.video;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A topic written in a video title as "#name#", with where it stands in the title: start is the
 * index of the first '#', end the index after the second.
 */
public class VideoTag implements Serializable {

    private final String tagName;
    private final int start;
    private final int end;

    public VideoTag(String tagName, int start, int end) {
        this.tagName = tagName;
        this.start = start;
        this.end = end;
    }

    public String getTagName() {
        return tagName;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    /**
     * Finds each of the named topics in the title, every place it is written; names not written
     * in the title are left out.
     */
    public static List<VideoTag> locate(String title, String[] tagNames) {
        List<VideoTag> tags = new ArrayList<>();
        if (TextUtils.isEmpty(title) || tagNames == null) {
            return tags;
        }
        for (String name : tagNames) {
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            String written = "#" + name + "#";
            int from = 0;
            int index;
            while ((index = title.indexOf(written, from)) >= 0) {
                tags.add(new VideoTag(name, index, index + written.length()));
                from = index + written.length();
            }
        }
        return tags;
    }
}
