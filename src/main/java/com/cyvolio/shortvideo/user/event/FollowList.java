/*
 * Holds a list of string ids in one public, mutable field.
 */
package com.cyvolio.shortvideo.user.event;

import java.util.List;

public class FollowList {
    public List<String> ids;
}
