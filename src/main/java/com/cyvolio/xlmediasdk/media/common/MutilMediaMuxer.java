/*
 * Concatenates several MP4 files into one MPEG-4 output by copying compressed samples without
 * re-encoding. The constructor sums the input file sizes for progress and sets the output rotation
 * from the first input; compose then walks the inputs in order, selects each file's video and
 * audio tracks, adds each output track once from the first format seen, and shifts every sample's
 * timestamp by a running offset so files play back to back. Progress, completion and errors go to
 * the Listener, and compose returns the final offset in microseconds or -1 on failure.
 */
package com.cyvolio.xlmediasdk.media.common;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

public class MutilMediaMuxer {
	
	private static final String 			TAG = "meeeMutilMediaMuxer";
	
	private MediaMuxer 						mediaMuxer;
	
	private MediaExtractor 					mediaExtractor;
	
	private int 							mOutVideoIndex = -1;
	
	private int 							mOutAudioIndex = -1;
	
	private MediaFormat 					mVideoFormat;
	
	private MediaFormat 					mAudioFormat;
	
	/**
	 * Sum of input file lengths in bytes, used as the denominator for progress.
	 */
	private int 							mTotalSize;	
		
	private int 							mCurrentSize;
	
	/**
	 * Per-file duration in microseconds, filled in compose from metadata; a slot stays 0 when
	 * metadata has no duration.
	 */
	private long[]							mDurations;
	
	private long							mLastFileDuration = 0;
	
	private List<String> 					mInPaths;
	
	private String 							mOutPath;
	
	/**
	 * Offsets in microseconds added to each audio and video sample time of the current file; after
	 * each file both get the same value.
	 */
	private long 							mLastFileApts;
	
	private long 							mLastFileVpts;
	
	private Listener 						mListener;	
	
	public interface Listener {
		void OnComplete();
		void OnError();
		void OnProgress(int progress);
	}
	
	/**
	 * One-shot helper that builds an instance and returns the result of compose.
	 */
	public static long ComposeVideo (List<String> inPaths,String outPath,Listener listener){
		return new MutilMediaMuxer(inPaths, outPath,listener).compose();
	}

	public MutilMediaMuxer(List<String> inPaths, String outPath, Listener listener) {
		mInPaths = inPaths;
		mOutPath = outPath;		
		mListener = listener;
		
		int numFiles = mInPaths.size();
		mDurations = new long[numFiles];
		for(int i=0;i<mInPaths.size();i++){
			File file = new File(mInPaths.get(i));
			
			Log.v(TAG, "mInPaths[" + i + "  "+mInPaths.get(i));
			
			mTotalSize += file.length();
		}
		
		int rotate = 0;
		
		MediaMetadataRetriever retriever = null;
		try {
			retriever = new MediaMetadataRetriever();
			// Rotation is read from the first input only and applied to the whole output.
			retriever.setDataSource(mInPaths.get(0));		
			String rotationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);	
			if(rotationString != null){
				rotate = Integer.valueOf(rotationString);					
			}else{
				rotate = 0;
			}
		} catch (Exception e) {	
			Log.e(TAG, "rotate:" +  e);
		}finally{
			try { retriever.release(); } catch (java.io.IOException e) { Log.e(TAG, "release:" + e); }
		}
		
		try {			        
            // If creation fails mediaMuxer stays null; compose then fails at stop and reaches its
            // outer catch, which reports OnError.
            mediaMuxer = new MediaMuxer(mOutPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            mediaMuxer.setOrientationHint(rotate);
        } 
		catch (Exception e) {
        	Log.v(TAG, "create falied "+e);
        }
	}
	
	public long compose(){
		try{
			if(mListener != null){
				mListener.OnProgress(0);
			}		
			
			// One 1 MiB buffer reused for every sample of every file.
			ByteBuffer inputBuffer = ByteBuffer.allocate(1024*1024);
			MediaCodec.BufferInfo inputBufferInfo = new MediaCodec.BufferInfo();
		
			boolean muxerStarted = false;
			int progress = 0;
			
			for(int i=0;i<mInPaths.size();i++){	
				Log.i(TAG, "composite " + i +" mp4 = "+ mInPaths.get(i));

				MediaMetadataRetriever retriever = null;
				try {
					retriever = new MediaMetadataRetriever();
					retriever.setDataSource(mInPaths.get(i));	
					
					String durationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);	
					if(durationString != null){
						// Metadata duration is in milliseconds; multiplying by 1000 gives
						// microseconds to match sample times, e.g. 5000 ms becomes 5,000,000.
						mDurations[i] = Long.valueOf(durationString);	
						mDurations[i] *= 1000;
						Log.v(TAG, "dur[" + i +"]" + mDurations[i]);
					}
				}
				catch (Exception e) {
					Log.e(TAG, "malformat "+mInPaths.get(i)+"  " +e);
				}
				finally{
					try { retriever.release(); } catch (java.io.IOException e) { Log.e(TAG, "release:" + e); }
				}
			
				try {
					// Releases the previous file's extractor before opening the next one.
					if(mediaExtractor != null) {
						mediaExtractor.release();
						mediaExtractor = null;
					}
					
					mediaExtractor = new MediaExtractor();
					mediaExtractor.setDataSource(mInPaths.get(i));
					
					int trackCount = mediaExtractor.getTrackCount();
					int inAudioIndex = -1;
					int inVideoIndex = -1;
					// Every video and audio track is selected, but if a file has several of one
					// kind only the last index is kept, so samples of the others match neither
					// branch below and are skipped.
					for(int j=0;j<trackCount;j++){	
						String mimeType = mediaExtractor.getTrackFormat(j).getString(MediaFormat.KEY_MIME);		
			            if(mimeType.startsWith("video/")){
			                mediaExtractor.selectTrack(j);	  			            
			                // Output formats come from the first file that has each kind; later
			                // files' formats are not compared.
			                if(mVideoFormat == null){
			                	mVideoFormat = mediaExtractor.getTrackFormat(j);				                	
			                }
			                inVideoIndex = j;
			            }			            
			            if(mimeType.startsWith("audio/")){
			                mediaExtractor.selectTrack(j);	  			            
			                if(mAudioFormat == null){
			                	mAudioFormat = mediaExtractor.getTrackFormat(j);	                	
			                }	
			                inAudioIndex = j;
			            }
					}
					
					Log.e(TAG, "in av ="+inAudioIndex + "  " + inVideoIndex);
					
					// Each output track is added at most once, from the first file that carries
					// that kind.
					if(inVideoIndex >= 0 && mOutVideoIndex < 0){					
						mOutVideoIndex = mediaMuxer.addTrack(mVideoFormat);
						Log.e(TAG, "add video="+mVideoFormat);
					}
	
					if(inAudioIndex >= 0 && mOutAudioIndex < 0){		
						mOutAudioIndex = mediaMuxer.addTrack(mAudioFormat);
						Log.e(TAG, "add audio="+mAudioFormat);
					}
					
					// Started after the first file's tracks are added, since MediaMuxer accepts
					// addTrack only before start.
					if(!muxerStarted){							
						mediaMuxer.start();
						muxerStarted = true;
					}
					
					long curVpts = 0, curApts = 0;
					
					while(true){					
						int sampleSize = mediaExtractor.readSampleData(inputBuffer, 0);
						if(sampleSize < 0){
							break;
						}
						
						if(mediaExtractor.getSampleTrackIndex() == inVideoIndex){									
							// Shifting by the running offset places this file after the previous
							// one; e.g. offset 5,000,100 plus sample time 40,000 gives 5,040,100.
							curVpts = mediaExtractor.getSampleTime() + mLastFileVpts;					
							
							inputBufferInfo.flags = mediaExtractor.getSampleFlags();
							inputBufferInfo.offset = 0;
							inputBufferInfo.presentationTimeUs = curVpts;
							inputBufferInfo.size = sampleSize;

							mCurrentSize += sampleSize;
							mediaMuxer.writeSampleData(mOutVideoIndex, inputBuffer, inputBufferInfo);
						}
						else if(mediaExtractor.getSampleTrackIndex() == inAudioIndex){
							curApts = mediaExtractor.getSampleTime() + mLastFileApts;
							
							inputBufferInfo.flags = mediaExtractor.getSampleFlags();
							inputBufferInfo.offset = 0;	
							inputBufferInfo.presentationTimeUs = curApts;
							inputBufferInfo.size = sampleSize;
			
							mediaMuxer.writeSampleData(mOutAudioIndex, inputBuffer, inputBufferInfo);
							mCurrentSize += sampleSize;
						}
						
						// Percent of input bytes copied so far; 30 MB of 60 MB gives 50.
						int newProgress = (int) (100.0 * mCurrentSize / mTotalSize);
						
						// Reports only when progress has grown by 2 or more points, capped at 99
						// so that 100 is sent only after the muxer stops.
						if(newProgress - progress > 1 && mListener != null){
							if(newProgress > 99){
								newProgress = 99;
							}
							mListener.OnProgress(newProgress);
							progress = newProgress;
						}
						mediaExtractor.advance();
					}	

					//next file			
					mLastFileApts = Math.max(curApts, curVpts);					
					mLastFileDuration += mDurations[i];
					Log.v(TAG, "avg="+mLastFileApts+"/"+mLastFileVpts+"/"+mLastFileDuration);					
										
					// The next offset is the larger of the summed metadata durations and the last
					// written timestamp, plus 100, so timestamps keep rising even when metadata is
					// short or missing; e.g. summed 5,000,000 and last timestamp 4,980,000 give
					// 5,000,100.
					long baseTime = Math.max(mLastFileDuration,mLastFileApts);
					Log.v(TAG, "max="+baseTime);						
					
					mLastFileApts = mLastFileVpts = baseTime + 100;
					
				} catch (Exception e) {
					Log.i(TAG, "Exception ="+ e.toString());
				}
			}		
			
			if(mediaExtractor != null) {
				mediaExtractor.release();
				mediaExtractor = null;
			}
			
			// release runs even if stop throws; that exception then reaches the outer catch and
			// triggers OnError.
			try {
				mediaMuxer.stop();
			} finally {
				mediaMuxer.release();
			}
			
			if(mListener != null){
				mListener.OnProgress(100);
				mListener.OnComplete();
			}
			
			Log.i(TAG, "mux release@"+mLastFileVpts);
			
			// The final offset: end of the last file plus 100, in microseconds.
			return mLastFileVpts;
		}catch(Exception e){
			Log.e(TAG, "onError:" + e);
			if(mListener != null){
				mListener.OnError();
			}
		}
		
		return -1;
	}
}
