/*
 * Builds a time-reversed copy of a video by remuxing its compressed sync samples without decoding
 * them. The duration is split into 2-second seek nodes, which are visited from last to first; the
 * sync samples of each segment are pushed on a stack and popped, so they come out latest first,
 * with each timestamp rewritten as lastv minus the original. The audio track is then appended in
 * its original order. On any exception the destination file is deleted.
 */
package com.cyvolio.xlmediasdk.media.videoinverter;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Stack;

public class AllIFrameReverser {
	private static final String TAG = "meeeReverser";
	/**
	 * Writes the key frames of an all-I-frame video in reverse order,
	 * followed by the unchanged audio track.
	 * 
	 * @param sourcePath path of the source video
	 * @param destPath path of the reversed output
	 */
	public static void reverseAIvideo(final String sourcePath,
			final String destPath) {

		try {
			int vindex=-1,aindex=-1;
		MediaExtractor me = new MediaExtractor();
		MediaMuxer muxer = null;
		MediaFormat vf = null, af = null;
		try {
				muxer = new MediaMuxer(destPath,
						MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
				me.setDataSource(sourcePath);

				// The last video track is selected and any audio track is unselected, so only
				// video samples are read until the audio pass.
				for (int i = 0; i < me.getTrackCount(); i++) {
					MediaFormat trakf = me.getTrackFormat(i);
					if (trakf.getString(MediaFormat.KEY_MIME).contains("video")) {
						vf = trakf;
						me.selectTrack(i);
						vindex = i;
					}
					if (trakf.getString(MediaFormat.KEY_MIME).contains("audio")) {
						af = trakf;
						me.unselectTrack(i);
						aindex = i;
					}
				}

				int bitrate = 0;
				int rotation = 0;
				int duration = 0;

				MediaMetadataRetriever retriver = new MediaMetadataRetriever();
				try {
					retriver.setDataSource(sourcePath);
					String brs = retriver
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
					if (brs != null)
						bitrate = Integer.valueOf(brs);

					String rotationStr = retriver
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
					if (rotationStr != null)
						rotation = Integer.valueOf(rotationStr);

					String durationStr = retriver
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					if (durationStr != null)
						duration = Integer.valueOf(durationStr);

					Log.v(TAG, "b/r/d: " + bitrate + "/" + rotation + "/"
							+ duration);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					retriver.release();
				}

				// The source format goes to the muxer as is, because samples are copied without
				// re-encoding.
				int vtrak = muxer.addTrack(vf);
				int atrak = -1;
				if (aindex >= 0)
					atrak = muxer.addTrack(af);

				muxer.setOrientationHint(rotation);
				muxer.start();

				long[] gopStartTs;

				int segsize = 2000;
				// For example, a 5000 ms duration gives 5000 / 2000 + 1 = 3 nodes at 0, 2,000,000
				// and 4,000,000 µs; a duration missing from metadata gives a single node at 0.
				gopStartTs = new long[duration / segsize + 1];

				for (int i = gopStartTs.length -1 ; i >= 0 ; i--) {
					gopStartTs[i] = segsize * i * 1000L;
					Log.v("meeee", "seek Nodes[" + i + "] = " + gopStartTs[i]);
				}
				
				// Reused read buffer sized for one 1920x1080 4:2:0 raw frame, 3,110,400 bytes.
				ByteBuffer chunk = ByteBuffer.allocate(1920 * 1080 * 3 / 2);
				boolean ends = false;
				long lastv = 0;
				int invalidFrameCount = 0;
				long prev_video_st = -1;
				for (int i = gopStartTs.length - 1; i >= 0; i--) {
					me.seekTo(gopStartTs[i], MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

					long video_st = me.getSampleTime();

					if (i == gopStartTs.length - 1 && video_st == -1) {
						// the last node lies past the final sample, step back until a sample is found
						for (int x = 0; ; ) {
							x++;
							me.seekTo(gopStartTs[i] - x * 10000,
									MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
							if (me.getSampleTime() != -1)
								break;
							x++;
							Log.v(TAG, " duration > lastv,seek back "
									+ (gopStartTs[i] - x * 10000));
						}
					}
					// cur becomes prev_video_st, so the next, earlier segment stops at this
					// segment's first sample; for the first segment visited, prev_video_st is -1
					// and reading runs to the end of the track.
					long cur = me.getSampleTime();
					Stack<Frame> l = new Stack<Frame>();
					do {
						if (me.getSampleTime() == prev_video_st) {
							if (prev_video_st == -1) {
								Log.v("meeee", "ents@" + lastv);
								ends = true;
							}
							break;
						}
						
						int fFlag = me.getSampleFlags();
						int size = me.readSampleData(chunk, 0);
						long ts = me.getSampleTime();

						if (size > 0) {

							// Non-sync samples are counted and left out, so only sync samples
							// reach the output.
							if ((fFlag & MediaExtractor.SAMPLE_FLAG_SYNC) == 0) {
								invalidFrameCount++;
								Log.e(TAG, "ignore this " + fFlag + "." + me.getSampleTime() +
										"." + invalidFrameCount);
							} else {
								MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
								info.offset = 0;
								info.flags = fFlag;
								info.presentationTimeUs = ts;
								info.size = size;
								// Copied out because chunk is overwritten by the next read;
								// clear() puts the position back at 0 so get() takes the first
								// size bytes.
								byte[] remains = new byte[size];
								chunk.clear();
								chunk.get(remains);
								l.push(new Frame(ByteBuffer.wrap(remains), info,
										Frame.MEDIA_TYPE_VIDEO,null));
							}
						} else {
							break;
						}
						
						if (ends)
							ts = lastv;

						me.advance();
						// lastv ends each segment as the timestamp of its last sample read, which
						// the pop loop below subtracts from.
						lastv = ts;
					} while (true);

					for (int s = l.size(), ix = 0; ix < s; ix++) {
						Frame f = l.pop();
						f.info.presentationTimeUs = (lastv  - f.info.presentationTimeUs);
						muxer.writeSampleData(vtrak, f.data, f.info);
					}

					prev_video_st = cur;
				}
				// Audio is written after all video, in source order, with its timestamps and data
				// unchanged.
				if (aindex >= 0){
					me.selectTrack(aindex);
					me.unselectTrack(vindex);
					me.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
					int size = 0;
					MediaCodec.BufferInfo ao = new MediaCodec.BufferInfo();
					while((size = me.readSampleData(chunk, 0)) >= 0){
						ao.flags = MediaCodec.BUFFER_FLAG_SYNC_FRAME;
						ao.size = size;
						ao.presentationTimeUs = me.getSampleTime();
						ao.offset = 0;
						muxer.writeSampleData(atrak, chunk, ao);
						me.advance();
					}
				}
				
				
				muxer.stop();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			me.release();
			muxer.release();
		}

	
		}catch(Exception e){
			// IOException is printed inside and passed on here; any exception deletes the
			// destination file.
			Log.v("meeee","failed:" + e.getMessage());
			File f = new File(destPath);
			if (f.exists()){
				f.delete();
			}
		}

	

	}

}
