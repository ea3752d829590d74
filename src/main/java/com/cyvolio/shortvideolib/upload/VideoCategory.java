/*
 * Maps each video category constant to a short name. getVideoCategoryByName returns the first
 * constant whose name equals the argument, or null when none matches, which includes a null
 * argument.
 */
package com.cyvolio.shortvideolib.upload;

public enum VideoCategory {
    com_xlredapple_camera("camera");

    private String name;

    VideoCategory(String name) {
        this.name = name;
    }

    public static VideoCategory getVideoCategoryByName(String name) {
        for(VideoCategory item : VideoCategory.values()) {
            if(item.getName().equals(name)) {
                return item;
            }
        }

        return null;

    }

    public String getName() {
        return name;
    }
}
