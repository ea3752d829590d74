/*
 * Turns one share request into an action on the chosen channel and reports the outcome to the
 * caller as the activity result. createIntent packs the content, URL, channel name and image flag
 * into extras. onCreate builds the QQ, Weibo and WeiXin helpers, reads the extras back and
 * dispatches on the channel. WeiXin, SMS, email, clipboard and the chooser finish at once. QQ and
 * Weibo go through SDK activities whose results come back via onActivityResult. The SYBEDOR
 * channel asks for a friend account in a dialog, then calls the file service when onServiceReady
 * delivers it.
 */
package cn.sybedor.android.operations;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.sybedor.android.R;
import cn.sybedor.android.app.DialogCallbacks;
import cn.sybedor.android.app.DialogFragment;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.sdk.exception.KscException;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.IFileOperService;
import cn.sybedor.android.service.aidl.Result;
import cn.sybedor.android.widget.AlertDialog;
import cn.sybedor.android.widget.DialogBuilder;

import com.sina.weibo.openapi.StatusesAPI;
import com.sina.weibo.openapi.WeiboHelper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.openapi.WeiXinHelper;

/**
 * Performs one share for the channel in the intent. Every path ends with RESULT_OK (url and
 * content echoed back), RESULT_CANCELED, or result code 3 on failure; QQ, Weibo and the Sybedor
 * dialog finish later from callbacks.
 */
public class ShareToActivity extends OperationBaseActivity implements DialogCallbacks{
	private static final String TAG = "ShareToActivity";
	/**
	 * Boolean extra: when true, QQ and Weibo treat content as a local image file path, and the
	 * chooser path sends shareUrl as an image stream.
	 */
	public static final String EXTRA_IS_SHARE_IMAGE = "extra_is_share_image";

	/**
	 * Fragment tag of the friend-account dialog; every dialog callback below matches on it and
	 * ignores other tags.
	 */
	public static final String DLG_SHARE_TO_SYBEDOR = "dlg:share_to_sybedor";
	/**
	 * Key of the progress indicator shown while a Weibo or SYBEDOR share runs; the SYBEDOR
	 * callback dismisses it before finishing.
	 */
	private static final String PROGRESS_SHARE = "ShareToActivity";
	
	/**
	 * Request id handed to callAfterReady in onClick and matched again in onServiceReady.
	 */
	private static final int SERVICE_SHAREE_TO_SYBEDOR = 1;

	private WeiboHelper weiboHelper;
	private WeiXinHelper weiXinHelper;
	private QQShare qqShare;
	
	/**
	 * Filled from the intent extras in onCreate and read by every share path; shareUrl and content
	 * are also echoed back by finishWithResult.
	 */
	private String shareUrl;
	private String content;
	private boolean isShareImage;
	private ShareChannel shareType;
	
	public static Intent createIntent(
			Context context,
			String shareurl,
			String content, 
			ShareChannel shareType,
			boolean isShareImage
			) {
		
		// An empty string is rejected as well as null. Content is checked before context, so a
		// call with both missing reports the content.
		if (TextUtils.isEmpty(content)) {
			throw new NullPointerException("Content can't be null!");
		}
		if(context == null) {
			throw new NullPointerException("Context can't be null");
		}
		Intent res = new Intent(context, ShareToActivity.class);
		res.putExtra("extra_content", content);
		res.putExtra("extra_url", shareurl);
		// Stored as text and read back with ShareChannel.valueOf in onCreate, so it must match a
		// constant name; a null shareType throws NullPointerException here.
		res.putExtra("extra_share_type", shareType.toString());
		res.putExtra(EXTRA_IS_SHARE_IMAGE, isShareImage);
		return res;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QQAuth qqAuth = QQAuth.createInstance("YOUR_QQ_APP_ID" , this.getApplicationContext());
		QQToken qqToken = qqAuth.getQQToken();
		qqShare = new QQShare(this, qqToken);
		// The helpers are created before the dispatch below because the channel methods and
		// onActivityResult read these fields.
		weiboHelper = new WeiboHelper(this);
		weiXinHelper = new WeiXinHelper(this);
		
		Intent intent = getIntent();
		content = intent.getStringExtra("extra_content");
		shareUrl = intent.getStringExtra("extra_url");
		isShareImage = intent.getBooleanExtra(EXTRA_IS_SHARE_IMAGE, false);
		// ShareChannel.valueOf throws if the extra is missing or names no constant, so the intent
		// must come from createIntent.
		shareType  = ShareChannel.valueOf(intent.getStringExtra("extra_share_type"));
		
		// WEIXIN and WEIXIN_FRIEND differ only in the isToFriends flag. QQ, WEIBO and SYBEDOR
		// return from here with the activity still open and finish later from their callbacks.
		switch (shareType) {
		      case WEIXIN:
		    	  shareToWeiXin(false);
	              break;
		      case WEIXIN_FRIEND:
		    	  shareToWeiXin(true);
		    	  break;
		      case QQ:
		    	  shareToQQ();
		          break;
		      case WEIBO:
			      authorizeWeibo();
			      break;
		      case SMS:
		    	  shareBySms();
		          break;	              
		      case EMAIL:
		    	  shareByEmail();
		          break;
		      case CLIPBOARD:
		    	  copyToClipboard();
		    	  break;
		      case SYBEDOR:
		    	  showDialogFragment(DLG_SHARE_TO_SYBEDOR);
		          break;
		      case OTHER:
		    	  shareByOther();
		          break;
		} 
	}	
	
	private void shareToWeiXin(boolean isToFriends) {
		
		if (weiXinHelper != null) {
			// The install check runs first, so a missing client shows that toast even for a
			// friends share.
			if (!weiXinHelper.isWeiXinAppInstalled()) {
				showToast(R.string.toast_wei_xin_client_uninstall);
				finishWithFailure();
				return;
			};
			// Timeline support matters only for WEIXIN_FRIEND; a plain WEIXIN share skips this
			// check.
			if (!weiXinHelper.isSuppprtTimeLine() && isToFriends) {
				showToast(R.string.toast_not_support_wei_xin_friends);	
				finishWithFailure();
				return;
			}
			// The helper's boolean return decides the result right away; no reply from the client
			// is awaited.
			boolean ret = weiXinHelper.shareToWeiXin(isToFriends, isShareImage, shareUrl, content);
			if (ret)
				finishWithResult();
			else
				finishWithFailure();
		} else {
			finishWithFailure();
		}
	}

	private void shareToQQ() {
		Bundle params = new Bundle();
		// Text mode links shareUrl and uses content as the summary. Image mode sends content as a
		// local image path and sets no title or target URL.
		if (!isShareImage) {
			params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
			params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareUrl);
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, "http://images.example/redirects/r302/android_share");
			params.putString(QQShare.SHARE_TO_QQ_TITLE, getString(R.string.msg_share_image));
			params.putString(QQShare.SHARE_TO_QQ_SUMMARY, content);
			params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getString(R.string.app_name));
		} else {
			params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, content);
			params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getString(R.string.app_name));
		}
		// Completion arrives through QqShareListener; onActivityResult forwards each non-canceled
		// result to qqShare.
		if (qqShare != null) {
			qqShare.shareToQQ(this, params, new QqShareListener(this));
		}
	}

	private void uploadWeiboImage(StatusesAPI api) {
		// In image mode, content is read as a local file path and decoded to a bitmap before the
		// upload.
		api.upload(getString(R.string.msg_share_image), BitmapFactory.decodeFile(content), null, null, new WeiboUploadListener(this));
	}
	
	private void postWeiboStatus(StatusesAPI api) {
		api.update(content, null, null, new WeiboUpdateListener(this));
	}
	
	/**
	 * Not private, so the Weibo callback classes, which are constructed with this activity, can
	 * call it. Text goes out through update and an image through upload, depending on
	 * isShareImage.
	 */
	final void shareToWeiboWithToken(Oauth2AccessToken token) {
		showProgress(PROGRESS_SHARE, R.string.progress_sharing_to_weibo);
		StatusesAPI api = new StatusesAPI(token);
		if (!isShareImage) 
			postWeiboStatus(api);
		else
			uploadWeiboImage(api);
	}
	
	private void shareToSybedor(ServiceProvider provider, String content, String otherAccount) {
		try {
			IFileOperService fileService = provider.getService(IFileOperService.class);
			if(fileService != null) {
				// The Stub callback reports later, so the activity finishes inside done and not
				// when shareTo returns.
				fileService.shareTo(getAccount(), content, otherAccount, new ICallback.Stub() {
					
					@Override
					public void done(Result task) {
						// Success needs a non-null Result with no error. A null Result counts as a
						// failure and shows the generic message.
						boolean state = task != null && task.getError() == null;
						dismissProgress(PROGRESS_SHARE);
						if(state) {
							showToast(R.string.toast_share_to_sybedor_success);	
							finishWithResult();
						} else {
							String msg = getString(R.string.toast_share_to_sybedor_failed);
							// A KscException supplies its own localized reason in place of the
							// generic failure text.
							if(task != null && task.getError() instanceof KscException) {
								msg = ((KscException)task.getError()).getReason(getResources());
							}	
							showToast(msg);	
							finishWithFailure();
						}
					}
				});
			}
		} catch(Exception e) {
			// Any exception from fetching the service or from the remote call ends up here and
			// ends the share as a failure.
			Logger.e(TAG, "share to sybedor error", e);
			showToast(R.string.toast_share_to_sybedor_failed);
			finishWithFailure();
		} 
	}
	
	/**
	 * The SSO result returns through onActivityResult, which hands it to
	 * weiboHelper.ssoAuthorizeCallBack.
	 */
	private void authorizeWeibo() {
		if (weiboHelper != null)
			weiboHelper.ssoAuthorize(new WeiboAuthCallback(this));
	}
	
	/**
	 * Checks run in the order empty, format, then self, and only the first failing check shows its
	 * toast. For example, a value that is neither email nor phone format stops at the second
	 * check. Returns true only when all three pass.
	 */
	private boolean checkShareUser(String account) {
		if(TextUtils.isEmpty(account)) {
			showToast(R.string.msg_username_empty);
		}else if(!cn.sybedor.android.util.AccountValidator.isEmailFormat(account)
				&& !cn.sybedor.android.util.AccountValidator.isPhoneFormat(account)) {
			showToast(R.string.msg_username_invalid);
		}else if(TextUtils.equals(account, getAccount())) {
			showToast(R.string.msg_can_not_share_to_self);
		}else {
			return true;
		}
		
		return false;
	}
	
	private void shareBySms() {
		try {
			// No chooser is used here; the intent targets the SMS/MMS type and carries the text as
			// sms_body.
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setType("vnd.android-dir/mms-sms");
			it.putExtra("sms_body", content);
	        startActivity(it);
	        // The result is reported as soon as the composer starts, whether or not a message is
	        // ever sent.
	        finishWithResult();
		} catch(ActivityNotFoundException ae) {
			Logger.e(TAG, "share sms error", ae);
			showToast(R.string.toast_no_application_can_send);
			finishWithFailure();
		}
	}
	
	private void shareByEmail() {
		try {
			// A mailto: URI with no address leaves the recipient to the user; only the body text
			// is filled in.
			Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:?"));  
	        it.putExtra(Intent.EXTRA_TEXT, content); 
	        startActivity(it);
	        finishWithResult();
		} catch(ActivityNotFoundException ae) {
			Logger.e(TAG, "share emaill error", ae);
			showToast(R.string.toast_no_application_can_send);
			finishWithFailure();
		}
	}
	

	private void shareByOther() {
		try {
	        Intent it = new Intent(Intent.ACTION_SEND);  

			if (!isShareImage) {
		        it.putExtra(Intent.EXTRA_TEXT, content);  
		        it.setType("text/plain");
			} else {
				// Image mode sends shareUrl, not content, as the stream URI.
				it.putExtra(Intent.EXTRA_STREAM, Uri.parse(shareUrl));
				it.setType("image/*");
			}
			
			startActivity(Intent.createChooser(it, getString(R.string.dlg_title_choose_send_type)));
			finishWithResult();;
		} catch(ActivityNotFoundException ae) {
			Logger.d(TAG, "share other error", ae);
			showToast(getString(R.string.toast_no_application_can_send), Toast.LENGTH_SHORT);
			finishWithFailure();
		}
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void copyToClipboard() {
		// Below API 11 only the older android.text.ClipboardManager exists. The annotations on
		// this method silence the deprecation and new-API lint warnings that this split causes.
		if(Build.VERSION.SDK_INT < 11) { 
		    ClipboardManager c = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
		    c.setText(content);
		} else {
			android.content.ClipboardManager c = (android.content.ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
		    c.setText(content);
		}
		showToast(R.string.toast_copy_link_to_clip_board);
		finishWithResult();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Routing depends on shareType, so a result for any other channel goes to the superclass.
		// A canceled result ends the activity as canceled without being passed to the SDK.
		if (qqShare != null && shareType == ShareChannel.QQ) {
			if (resultCode == RESULT_CANCELED) {
				finishCanceled();
			} else {
				qqShare.onActivityResult(requestCode, resultCode, data);
			}
		} else if (weiboHelper != null && shareType == ShareChannel.WEIBO) {
			if (resultCode == RESULT_CANCELED) {
				finishCanceled();
			} else {
				weiboHelper.ssoAuthorizeCallBack(requestCode, resultCode, data);
			}
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	final void finishWithResult() {
		Intent data = new Intent();
		// Uses the same extra keys as createIntent, so the caller reads url and content back under
		// the names it sent them.
		data.putExtra("extra_url", shareUrl);
		data.putExtra("extra_content", content);
		setResult(RESULT_OK, data);
        finish();
	}
	
	final void finishWithFailure() {
		setResult(3);
        finish();
	}
	
	private void finishCanceled() {
		setResult(RESULT_CANCELED);
        finish();
	}
	
	@Override
	protected Bundle onBuildDialogFragment(String tag) {
	    // Only the share dialog gets arguments, and it needs none, so an empty Bundle is returned.
	    if(TextUtils.equals(tag, DLG_SHARE_TO_SYBEDOR)) {
            return new Bundle();
	    }
	    
	    return null;
	}
	
	@Override
	public boolean shouldCreateDialog(DialogFragment df, Bundle savedState) {
	    String tag = df.getTag();
	    if(TextUtils.equals(tag, DLG_SHARE_TO_SYBEDOR)) {
	        return true;
	    }
	    
	    return false;
	}
	
    @Override
    public AlertDialog createDialog(DialogFragment df, Bundle savedState) {
        AlertDialog res = null;
            
        FragmentActivity ca = df.getActivity();
        String tag = df.getTag();
        LayoutInflater inflater = LayoutInflater.from(ca);
        
        if(TextUtils.equals(tag, DLG_SHARE_TO_SYBEDOR)) {
            DialogBuilder builder = new DialogBuilder(ca);
            builder.setTitle(R.string.dlg_title_share_to_sybedor);
            builder.setPositiveButton(R.string.btn_ok, df);
            builder.setNegativeButton(R.string.btn_cancel, df);
            
            // The account field uses the shared edit-text panel; onClick reads it back by
            // android.R.id.edit.
            View dv = inflater.inflate(R.layout.panel_dlg_edittext, null);
            ((EditText)dv.findViewById(android.R.id.edit)).setHint(R.string.input_friend_account);
            builder.setView(dv);
            df.setCancelable(true);
            
            res = builder.create();
            // OK does not close the dialog by itself, and onClick never dismisses it. After a
            // rejected account the user can edit the field and try again.
            res.setManualDismiss(DialogInterface.BUTTON_POSITIVE);
        }
        return res;
    }
    
    @Override
    public boolean prepareDialog(DialogFragment fdl,
            AlertDialog dlg, Bundle savedState) {
        String tag = fdl.getTag();
        if(TextUtils.equals(tag, DLG_SHARE_TO_SYBEDOR)) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(DialogFragment df, int which) {
        String tag = df.getTag();
        // A positive click with an account that passes checkShareUser starts the share. Any other
        // button ends the activity as a failure.
        if(TextUtils.equals(tag, DLG_SHARE_TO_SYBEDOR) && which == DialogInterface.BUTTON_POSITIVE) {
            String account = ((EditText)(df.getAlertDialog().findViewById(android.R.id.edit)))
                    .getText().toString().trim();
            if(checkShareUser(account)) {
            	String content2 = content;
            	
            	showProgress(PROGRESS_SHARE, R.string.progress_sharing_to_sybedor);
            	// content and account are passed in this order and come back as objs[0] and
            	// objs[1] in onServiceReady.
            	callAfterReady(SERVICE_SHAREE_TO_SYBEDOR, content2, account);
            }
        } else {
        		finishWithFailure();
        }
    }
    
    @Override
    public void onCancel(DialogFragment df) {
        // Dismissing the dialog without pressing a button counts as a failure, not a cancel.
        finishWithFailure();
    }
    
	@Override
	public void onServiceReady(ServiceProvider provider, int what, Object... objs) {
		switch(what) {
		case SERVICE_SHAREE_TO_SYBEDOR :
			// The casts rely on the argument order used by callAfterReady in onClick.
			shareToSybedor(provider, (String)objs[0], (String)objs[1]);
			break;
		}
	}
	
}
