package com.cyvolio.shortvideolib.upload;

/**
 * Kinds of rows in the local video list (VideoItemAdapter): an app's title row, a row of
 * videos, the row after the last one, and the gap between two apps. The ordinal is the row's
 * view type.
 */
public enum Type {
    head, body, foot, divider
}
