/*
 * Fetches a sized thumbnail of a cloud image, copies it into the external cache and lets the user
 * send it through a chosen channel. onCreate checks the account, the path and storage, then runs
 * the thumb task; onServiceReady type 100 receives a cloud path and md5 and calls loadLocalThumb,
 * whose callback goes to handleResult. A successful copy is passed to ShowThumbRunnable on the UI
 * thread, and showShareDialog stores the image path in the dialog arguments so onItemClick can
 * read it back when starting the share for result. Failures toast a message, set result 3 and
 * finish.
 */
package cn.sybedor.android.operations;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;

import cn.sybedor.android.R;
import cn.sybedor.android.app.DialogBuilder;
import cn.sybedor.android.app.DialogFragment;
import cn.sybedor.android.app.ServiceReadyListener;
import cn.sybedor.android.util.AccountCheckHelper;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.sdk.exception.KscException;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.IThumbService;
import cn.sybedor.android.service.aidl.Result;
import cn.sybedor.android.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareImageActivity extends OperationBaseActivity 
implements ServiceReadyListener{

	/**
	 * Created in the constructor because the task is built with this activity.
	 */
	private AsyncTask shareImageTask = null;
	
	/**
	 * Static, so all instances share it and every onCreate replaces it.
	 */
	static String sharePath;	/*cloudPath*/

	/**
	 * Throws NullPointerException for a null or empty path before checking the context.
	 */
	public static Intent createIntent(Context context, String path) {
		if (TextUtils.isEmpty(path)) {
			throw new NullPointerException("Path can't be null!");
		}
		
		if (context == null) {
			throw new NullPointerException("Context can't be null");
		}
		
		Intent intent = new Intent(context, ShareImageActivity.class);
		intent.putExtra("path", path);
		return intent;
	}
	
	public ShareImageActivity(){
		shareImageTask = new ThumbLoadTask(this);
	}
	
	/**
	 * Returns one map per label with its icon id as text, or null on empty input or unequal
	 * lengths; 5 labels with 5 icons yields 5 maps.
	 */
	private List buildDialogItems(String[] menuItem, TypedArray typedArray){
		if(menuItem == null || menuItem.length == 0 
				|| typedArray == null || typedArray.length() == 0
				|| typedArray.length() != menuItem.length)
			return null;
		int size = menuItem.length;
		List result = new ArrayList(size);
		for(int i = 0; i < size; i ++){
			Map item = new HashMap(2);
			item.put("label", menuItem[i]);
			item.put("icon", typedArray.getResourceId(i, 0) + "");
			result.add(item);
		}
		return result;
	}
	
	/**
	 * Same ending as showFailure, but with a fixed string resource.
	 */
	private void showToastAndFinish(int strId){
		showToast(strId);
		setResult(3);
		finish();
	}
	
	private void startShare(ShareChannel shareChannel, String path){
		File file = new File(path);
		Intent intent = FileOperations.createShareIntent(this, 
				Uri.fromFile(file).toString(), path, shareChannel, true);
		startActivityForResult(intent, 1001);	
	}
	
	private void handleResult(Result result){
		// A missing result, a missing bundle or a reported error all end the screen; the error,
		// when there is one, picks the message.
		if(result == null || result.getBundle() == null 
				|| result.getError() != null){
			dismissProgress("ShareImageActivity");
			showFailure(result != null ? result.getError() : null);
			return;
		}
		// The thumb service reports the local file of the loaded thumbnail under this key.
		String bigPhotoFilePath = result.getBundle().getString("IFileInfoService.PATH");
		if(TextUtils.isEmpty(bigPhotoFilePath)){
			dismissProgress("ShareImageActivity");
			showFailure(null);
			return;
		}
		File source = new File(bigPhotoFilePath);
		// Copied to one fixed name in the external cache, so each share overwrites the previous
		// image.
		File dest = new File(this.getExternalCacheDir(), "share_image.jpg");
		final String path = dest.getPath();
		if(FileUtils.copyFile(source, dest)){
			dismissProgress("ShareImageActivity");
			// The copy's path reaches ShowThumbRunnable through runOnUiThread.
			runOnUiThread(new ShowThumbRunnable(this, path));
		}
		else{
			dismissProgress("ShareImageActivity");
			showFailure(null);
		}
	}
	
	private void loadLocalThumb(ServiceProvider provider, String cloudPath, String md5){
		try {
			IThumbService service = provider.getService(IThumbService.class);
			if(service != null){
				// Requests a square thumb whose side is the mean of screen width and height,
				// clamped to 600 to 1200: 720×1280 gives 1000, 480×800 gives 640, 1440×2560 gives
				// 1200.
				DisplayMetrics dm = new DisplayMetrics(); 
				getWindowManager().getDefaultDisplay().getMetrics(dm); 
				int width_value = dm.widthPixels; 
				int height_value = dm.heightPixels; 
				int size = Math.min(1200, Math.max(600, (width_value + height_value) / 2)); 
				service.loadThumb(getAccount(), 
						cloudPath, md5, size, size, null, new ICallback.Stub() {
					
					@Override
					public void done(Result result) {
						handleResult(result);
					}
				});
			}
		} catch (Exception e) {
			// A call that throws never reaches handleResult, so progress is dismissed and the
			// failure shown here.
			Logger.e("ShareImageActivity", "load thumb local path error", e);
			dismissProgress("ShareImageActivity");
			showFailure(e);
		}
	}
	
	private void showFailure(Throwable error) {
		String message = getString(R.string.toast_share_image_failed);
		// Service exceptions supply their own reason; other errors and null keep the generic
		// message.
		if(error != null && error instanceof KscException){
			message = ((KscException)error).getReason(getResources());
		}
		showToast(message);
		setResult(3);
		finish();
	}
	
	/**
	 * Starts from an empty bundle that is replaced by the built dialog config only for the
	 * share_file tag; the path is added either way so onItemClick can find it in the dialog
	 * arguments.
	 */
	private Bundle buildShareDialog(String tag, String path){
		Bundle bundle = new Bundle();
		DialogBuilder dbBuilder = new DialogBuilder(this);
		if(TextUtils.equals(tag, "dlg:share_file")){
			String[] mItems = getResources().getStringArray(R.array.share_image_text);
			TypedArray typedArray = getResources().obtainTypedArray(R.array.share_image_icon);
			bundle = dbBuilder.setTitle(R.string.action_share)
					.setItems(buildDialogItems(mItems, typedArray))
					.setCanceledOnTouchOutside(true)
					.setCancelable(true)
					.build();
			// Recycled only after build, once setItems has received the icon ids.
			typedArray.recycle();
		}
		if(bundle != null)
			bundle.putString("path", path);
		return bundle;
	}
	
	final void showShareDialog(String path){
		Bundle bundle = buildShareDialog("dlg:share_file", path);
		if(bundle != null)
			DialogFragment.showDialog(getSupportFragmentManager(), 
					"dlg:share_file", bundle, null);
	}
	
	private void finishCancelled(){
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the share screen's result and data to this activity's caller, then closes.
		if(requestCode == 1001){
			setResult(resultCode, data);
			finish();
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
		
	}
	@Override
	public void onCancel(DialogFragment dialog) {
		// Closing the dialog counts as cancellation.
		finishCancelled();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!AccountCheckHelper.checkAccount(this, getSupportFragmentManager(), getAccount())){
        	finishCancelled();
        	return;
        }
		sharePath = getIntent().getStringExtra("path");
		if(TextUtils.isEmpty(sharePath)){
			showFailure(null);
			return;
		}else{
			// Only on first creation, so recreation does not start a second load.
			if(savedInstanceState == null){
				// The shared copy lives in external storage, so the load is not started without
				// it.
				if(FileUtils.getSdcardDir(this, true) == null){
					showToastAndFinish(R.string.toast_sdcard_not_available);
					return;
				}
				else{
					this.shareImageTask.execute(new String[]{sharePath});
				}
			}
		}
	}

	@Override
	public void onItemClick(DialogFragment dialog, AdapterView<?> parent,
			View view, int position, long id) {
		// Read before dismissing, from the arguments set in buildShareDialog.
		final String path = dialog.getArguments().getString("path");
		dialog.dismiss();
		// Only positions 0 to 4 are handled; any other position does nothing and leaves the
		// activity open.
		switch(position){
		case 0: /*微信好友*/
			startShare(ShareChannel.WEIXIN, path);
			break;
		case 1: /*朋友圈*/
			startShare(ShareChannel.WEIXIN_FRIEND, path);
			break;
		case 2: /*QQ空间*/
			startShare(ShareChannel.QQ, path);
			break;
		case 3: /*微博*/
			startShare(ShareChannel.WEIBO, path);
			break;
		case 4: /*其他*/
			startShare(ShareChannel.OTHER, path);
			break;
		}
	}

	@Override
	public void onServiceReady(ServiceProvider provider, int type,
			Object... param) {
		// Only type 100 is handled; other types are ignored and not passed to the base class.
		switch(type){
		case 100:
			String cloudPath = (String) param[0];
			String md5 = (String) param[1];
			loadLocalThumb(provider, cloudPath, md5);
			break;
		}
	}
}
