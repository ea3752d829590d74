/*
 * Mirrors the music stream's mute state from system volume broadcasts into PrefsHelper and the
 * RxBus, counting volume 0 as muted. It writes and posts only when that state differs from the
 * stored preference, so volume steps that stay above zero send nothing; VideoView subscribers then
 * mute or unmute.
 */
package com.cyvolio.shortvideo.video.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.text.TextUtils;

import com.cyvolio.shortvideo.common.utils.RxBus;
import com.cyvolio.shortvideo.share.PrefsHelper;
import com.cyvolio.shortvideo.video.model.VolumeEvent;

public class VolumeChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent == null ? null : intent.getAction();
		if (TextUtils.equals(action, "android.media.VOLUME_CHANGED_ACTION")) {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			boolean isVolumeOff = currentVolume <= 0;
			if (PrefsHelper.isVolumeOff() != isVolumeOff) {
				PrefsHelper.setVolumeOff(isVolumeOff);
				RxBus.getInstance().post(new VolumeEvent(isVolumeOff));
			}
		}
	}
}
