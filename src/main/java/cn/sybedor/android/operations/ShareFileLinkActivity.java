/*
 * Turns the cloud path passed in the "path" extra into a share link, then either hands that link
 * to a share target or returns it to the caller. onCreate reads the path and the
 * extra_is_share_url flag, then either runs the link task or calls requestCreateLink.
 * requestCreateLink shows progress and waits for the service through callAfterReady(1), and
 * onServiceReady routes type 1 to createLink. The share dialogs built in onBuildDialogFragment
 * feed onItemClick, which stores the chosen channel in shareChannel before requesting the link, so
 * the channel is set before the callback reads it.
 */
package cn.sybedor.android.operations;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cn.sybedor.android.R;
import cn.sybedor.android.app.DialogBuilder;
import cn.sybedor.android.app.DialogFragment;
import cn.sybedor.android.app.ServiceReadyListener;
import cn.sybedor.android.util.AccountCheckHelper;
import cn.sybedor.android.display.PathDisplayUtils;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.sdk.exception.KscException;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.IFileOperService;
import cn.sybedor.android.service.aidl.Result;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareFileLinkActivity extends OperationBaseActivity 
implements ServiceReadyListener{
	
	/**
	 * Built with this activity once per instance; it is never reassigned in this class, so the
	 * non-null test in onCreate always passes and only isShareUrl decides.
	 */
	private AsyncTask createLinkTask = new CreateLinkTask(this);
	/**
	 * Stays null until onItemClick sets it, and is passed as-is to the share screen.
	 */
	private ShareChannel shareChannel;
	/**
	 * Static, so every instance shares it and each onCreate overwrites it.
	 */
	private static String sharePath;    // the path of shared file
	boolean isShareUrl;  /*true: 链接分享 false:返回分享链接*/
	
	/**
	 * Pairs each label with the icon at the same index in a map keyed "label" and "icon", with the
	 * icon stored as its resource id in text form (0 when the entry is not a resource). Returns
	 * null when either array is null or empty or their lengths differ: 6 labels with 5 icons gives
	 * null.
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
	 * The link is named after the last path segment. The callback always dismisses progress first,
	 * then either reports the error or reads "url" from the result bundle and picks the share
	 * screen or returnUrl by isShareUrl.
	 */
	private void createLink(ServiceProvider provider){
		IFileOperService service = provider.getService(IFileOperService.class);
		try {
			service.shareLink(getAccount(), sharePath, 
					new File(sharePath).getName(), null, new ICallback.Stub() {
				
				@Override
				public void done(Result result) {
					dismissProgress("CreateLinkActivity");
					if(result.getError() != null){
						showFailure(result.getError());
					}else{
						String url = result.getBundle().getString("url");
						if(isShareUrl){
							showShareCompleteDialog(url);
						}else{
							returnUrl(url);
						}
					}
				}
			});
		} catch (Exception e) {
			// A call that throws never reaches the callback, so progress is dismissed and the
			// failure shown here instead.
			Logger.d("CreateLinkActivity", "doCreateLink", e);
			dismissProgress("CreateLinkActivity");
			showFailure(e);
		}
	}
	
	private void showFailure(Throwable error) {
		String message = getString(R.string.toast_generate_share_link_failed);
		// Service exceptions supply their own readable reason; anything else, including null,
		// keeps the generic text.
		if(error != null && error instanceof KscException){
			message = ((KscException)error).getReason(getResources());
		}
		showToast(message);
		// Result code 3 is the failure code this class sets, as for an empty path in onCreate.
		setResult(3);
		finish();
	}
	
	final void requestCreateLink(){
		// The progress tag must match the one createLink dismisses, and type 1 is what
		// onServiceReady routes to createLink.
		showProgress("CreateLinkActivity", R.string.progress_creating_link);
		callAfterReady(1);
	}
	
	final void showShareCompleteDialog(final String link){
		// Request code 1001 lets onActivityResult pass the share screen's result back to this
		// activity's caller; the text is the completion message with the display path, followed by
		// the link itself.
		FileOperations.startShareActivity(this, 1001, link, 
				getString(R.string.msg_share_file_completed, 
						PathDisplayUtils.getDisplayPath(this, sharePath)) + link, this.shareChannel);
	}
	
	private void finishCancelled(){
		setResult(RESULT_CANCELED);
		finish();
	}
	
	/**
	 * Shares the given text unchanged, with no link created, so the folder path itself is what
	 * gets sent.
	 */
	private void showLinkDialog(String link) {
		FileOperations.startShareActivity(this, 1001, null, link, this.shareChannel);
	}
	
	/**
	 * Hands the link back under "extra_url" with RESULT_OK instead of opening a share screen.
	 */
	final void returnUrl(String url){
		Intent data = new Intent();
		data.putExtra("extra_url", url);
		setResult(RESULT_OK, data);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the share screen's outcome unchanged and closes, so the caller sees that
		// screen's result code and data.
		if(requestCode == 1001){
			setResult(resultCode, data);
			finish();
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected Bundle onBuildDialogFragment(String tag) {
		Bundle config = null;
		DialogBuilder builder = new DialogBuilder(this);
		if(TextUtils.equals(tag, "dlg:share_file")){
			String[] mItems = getResources().getStringArray(R.array.share_file_text);
			TypedArray typedArray = getResources().obtainTypedArray(R.array.share_file_icon);
			List items = buildDialogItems(mItems, typedArray);
			// Safe to recycle here because buildDialogItems has already copied the ids into
			// strings.
			typedArray.recycle();
			config = builder
					.setTitle(R.string.action_share)
					.setItems(items)
					.setCanceledOnTouchOutside(true)
					.setCancelable(true)
					.build();
		}
		if(TextUtils.equals(tag, "dlg:share_folder")){
			String[] mItems = getResources().getStringArray(R.array.share_folder_text);
			TypedArray typedArray = getResources().obtainTypedArray(R.array.share_folder_icon);
			List items = buildDialogItems(mItems, typedArray);
			typedArray.recycle();
			config = builder
					.setTitle(R.string.action_share)
					.setItems(items)
					.setCanceledOnTouchOutside(true)
					.setCancelable(true)
					.build();
		}
		return config;
	}
	
	@Override
	public void onCancel(DialogFragment dialog) {
		// Finishes without setting a result, so the caller gets whatever was last set, by default
		// RESULT_CANCELED.
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!AccountCheckHelper.checkAccount(this, getSupportFragmentManager(), getAccount())){
			finishCancelled();
			return;
		}
		sharePath = getIntent().getStringExtra("path");
		// Defaults to true, so a caller that omits the flag gets the share flow rather than a
		// returned URL.
		isShareUrl = getIntent().getBooleanExtra("extra_is_share_url", true);
		if(TextUtils.isEmpty(sharePath)){
			setResult(3);
			finish();
		}else{
			// Skipped when the activity is recreated, so the link is not requested twice.
			if(savedInstanceState == null){
				if(createLinkTask != null && isShareUrl) {
					createLinkTask.execute(new String[]{sharePath});
				}else{				
					requestCreateLink();
				}
			}
		}
	}
	
	@Override
	public void onItemClick(DialogFragment dialog, AdapterView<?> parent,
			View view, int position, long id) {
		dialog.dismiss();
		String tag = dialog.getTag();
		// Positions 0 to 4 only pick the channel before creating the link.
		switch(position){
		case 0: /*微信好友*/
			this.shareChannel = ShareChannel.WEIXIN;
			requestCreateLink();
			break;
		case 1: /*朋友圈*/
			this.shareChannel = ShareChannel.WEIXIN_FRIEND;
			requestCreateLink();
			break;
		case 2: /*QQ空间*/
			this.shareChannel = ShareChannel.QQ;
			requestCreateLink();
			break;
		case 3: /*信息*/
			this.shareChannel = ShareChannel.SMS;
			requestCreateLink();
			break;
		case 4: /*微博*/
			this.shareChannel = ShareChannel.WEIBO;
			requestCreateLink();
			break;
		// Position 5 depends on which dialog was shown: the file dialog creates a link for OTHER,
		// while the folder dialog shares the path directly under SYBEDOR without creating a link.
		case 5: /*其他*/
			if(TextUtils.equals(tag, "dlg:share_file")){
				this.shareChannel = ShareChannel.OTHER;
				requestCreateLink();
			}	
			if(TextUtils.equals(tag, "dlg:share_folder")){
				this.shareChannel = ShareChannel.SYBEDOR;
				showLinkDialog(sharePath);
			}
		}
	}
	
	@Override
	public void onServiceReady(ServiceProvider provider, int type,
			Object... param) {
		// Types other than 1 are left to the base class.
		switch(type){
		case 1:
			createLink(provider);
			break;
		default:
			super.onServiceReady(provider, type, param);
		}
	}
}
