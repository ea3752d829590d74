/*
 * Callback taking an action code on a video, a toast flag and three strings.
 */
package com.cyvolio.shortvideo.fragment;

import com.cyvolio.shortvideo.video.ShortVideo;

public interface VideoActionListener {
   void onVideoAction(ShortVideo video, int action, boolean showtoast, String flag, String pos, String tag);
}
