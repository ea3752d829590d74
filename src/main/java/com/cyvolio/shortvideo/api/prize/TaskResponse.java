/*
 * Base for both task entry types, adding a type code, title and description to the base response
 * fields.
 */
package com.cyvolio.shortvideo.api.prize;

import com.cyvolio.shortvideo.common.http.YLBaseResponse;

import java.io.Serializable;

public class TaskResponse extends YLBaseResponse implements Serializable {

    public static final int TYPE_NEW_USER = 1;
    public static final int TYPE_FOLLOW = 2;
    public static final int TYPE_SIGN_IN = 1;

    public int type; // 1: 新手任务 2: 关注兴趣
    public String title;
    public String desc;

}
