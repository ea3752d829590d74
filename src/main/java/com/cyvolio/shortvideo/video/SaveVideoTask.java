/*
 * Downloads a video from a URL into a hidden cache folder under the app directory, then moves it
 * into the public DCIM/Camera folder as an .mp4 and asks the media scanner to index it.
 * doInBackground does the transfer and returns a status code. onProgressUpdate creates and updates
 * a circular progress dialog on the main thread, and onPostExecute reports the outcome through
 * that dialog or a toast. The activity and dialog are held only through weak references, while the
 * application context is kept for toasts and scanning, so results can still be shown after the
 * activity is gone.
 */
package com.cyvolio.shortvideo.video;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.AppConfig;
import com.cyvolio.shortvideo.common.utils.FileUtils;
import com.cyvolio.shortvideo.common.utils.ConnectivityUtils;
import com.cyvolio.shortvideo.common.utils.ToastUtils;
import com.cyvolio.shortvideo.common.widget.dialog.CircleProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 保存视频异步任务
 * 
 */
public class SaveVideoTask extends AsyncTask<Void, Long, Integer> {

	private static final String cameraDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera";
	/**
	 * Holds in-progress downloads. A file named after fileName here means a save of that video is
	 * already running.
	 */
	private static final String cacheDir = AppConfig.appDir + "/.save_cache";

	private String videoUrl;
	private String fileName;
	private Handler handler = new Handler(Looper.getMainLooper());
	private WeakReference<Activity> activityRef;
	private Context appContext;
	private File savedFile;
	private WeakReference<CircleProgressDialog> savingDialogRef;

	public SaveVideoTask(Activity activity, String videoUrl, String fileName) {
		this.activityRef = new WeakReference<Activity>(activity);
		this.appContext = activity.getApplicationContext();
		this.videoUrl = videoUrl;
		this.fileName = fileName;
	}

	/**
	 * Keeping only a weak reference lets getSavingDialog and dismissSavingDialog find the dialog
	 * later without keeping it alive.
	 */
	private CircleProgressDialog createSavingDialog(Activity activity) {
		CircleProgressDialog progressBar = CircleProgressDialog.showProgress(activity, activity.getString(R.string.saving_video), true, null);
		progressBar.setCanceledOnTouchOutside(false);
		progressBar.setDrawPercent(true);
		savingDialogRef = new WeakReference<CircleProgressDialog>(progressBar);
		return progressBar;
	}

	public static void clearCache(){
		FileUtils.deleteRecursively(new File(cacheDir));
	}
	
	private CircleProgressDialog getSavingDialog() {
		if (savingDialogRef != null) {
			return savingDialogRef.get();
		} else {
			return null;
		}
	}

	private void dismissSavingDialog() {
		if (savingDialogRef != null) {
			CircleProgressDialog savingProgressBar = savingDialogRef.get();
			if (savingProgressBar != null && savingProgressBar.isShowing()) {
				savingProgressBar.dismiss();
			}
			// After the reference is cleared, getSavingDialog returns null, so later progress
			// updates stop touching the dialog.
			savingDialogRef = null;
		}
	}

	// 返回值: 0 成功, -1 已保存, -2 正在保存, -3 网络不可用, -4 保存失败
	@Override
	protected Integer doInBackground(Void... params) {
		String mp4FileName = fileName + ".mp4";

		File cameraDstDir = new File(cameraDir);
		if (!cameraDstDir.exists()) {
			cameraDstDir.mkdirs();
		}
		savedFile = new File(cameraDstDir, mp4FileName);

		// An existing target file is reported as already saved before the cache is touched.
		if (savedFile.exists()) {
			return -1;
		}
		File cacheDstDir = new File(cacheDir);
		FileUtils.ensureDirectory(cacheDstDir);

		// The cache copy has no extension. Its presence makes a second task for the same name
		// return -2 instead of writing the same file.
		File dstFile = new File(cacheDstDir, fileName);
		if (dstFile.exists()) {
			return -2;
		}

		// 进度为 -1 表示开始下载，用于弹出进度对话框
		publishProgress(-1L, 0L);

		InputStream inputStream = null;
		OutputStream outputStream = null;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(videoUrl).openConnection();
			int statusCode = connection.getResponseCode();
			// Only 2xx responses are downloaded. Any other status falls through to the
			// connectivity check and yields -3 or -4.
			if (statusCode >= HttpURLConnection.HTTP_OK && statusCode < HttpURLConnection.HTTP_MULT_CHOICE) {
				inputStream = connection.getInputStream();
				outputStream = new FileOutputStream(dstFile);
				// getContentLength gives -1 when the length is unknown. In that case
				// onProgressUpdate skips the percentage because total is not above zero.
				long total = connection.getContentLength(), current = 0;
				int n = 0;
				byte[] buff = new byte[4096];
				while ((n = inputStream.read(buff)) != -1) {
					outputStream.write(buff, 0, n);
					current += n;
					publishProgress(current, total);
				}
				outputStream.flush();
				publishProgress(total, total);
				// If the rename fails, the method falls through to the -3 or -4 result. After a
				// successful rename, dstFile no longer exists, so the cleanup below deletes
				// nothing.
				if (dstFile.renameTo(savedFile)) {
					return 0;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
			// Removing the partial cache file stops a later attempt from being rejected as already
			// saving.
			if (dstFile.exists()) {
				dstFile.delete();
			}
		}

		// A failed download is classed as a network error only if no network is available when it
		// ends.
		if (!ConnectivityUtils.isNetworkAvailable(appContext)) {
			return -3;
		}

		return -4;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (result == 0) {
			Activity activity = activityRef.get();
			CircleProgressDialog savingDialog = getSavingDialog();

			// Falls back to a toast when there is no live activity or visible dialog to show the
			// result in.
			if (activity == null || activity.isDestroyed() || savingDialog == null || !savingDialog.isShowing()) {
				ToastUtils.showToast(appContext, R.string.save_video_success, Toast.LENGTH_SHORT);
			} else {
				savingDialog.setTitle(activity.getString(R.string.save_video_success));
				savingDialog.setProgress(100);
				// The 500 ms delay leaves the success title and full progress visible before the
				// dialog closes.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						dismissSavingDialog();
					}
				}, 500);

			}
			if (savedFile != null && savedFile.exists()) {
				MediaScannerConnection.scanFile(appContext, new String[] { savedFile.getAbsolutePath() }, new String[] { "video/mp4" }, null);
			}
		} else {
			dismissSavingDialog();
			switch (result) {
			case -1:
				ToastUtils.showToast(appContext, R.string.video_already_saved, Toast.LENGTH_SHORT);
				break;
			case -2:
				ToastUtils.showToast(appContext, R.string.saving_video, Toast.LENGTH_SHORT);
				break;
			case -3:
				ToastUtils.showToast(appContext, R.string.save_video_network_error, Toast.LENGTH_SHORT);
				break;
			default:
				ToastUtils.showToast(appContext, R.string.save_video_fail, Toast.LENGTH_SHORT);
				break;
			}
		}
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		Activity activity = activityRef.get();
		if (activity == null) {
			return;
		}
		long current = values[0];
		long total = values[1];
		CircleProgressDialog savingDialog = getSavingDialog();
		if (current == -1) {
			if (savingDialog == null) {
				savingDialog = createSavingDialog(activity);
				savingDialog.setProgress(0);
			}
		} else {
			if (savingDialog != null && savingDialog.isShowing() && current >= 0 && total > 0) {
				// The multiplication is done in long, so large files do not overflow. For example,
				// 1024 of 4096 bytes gives 102400 / 4096 = 25 percent.
				savingDialog.setProgress((int) (current * 100 / total));
			}
		}
	}
}
