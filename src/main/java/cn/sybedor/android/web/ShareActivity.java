/*
 * Performs one share of a ShareItem passed in the launching intent and then finishes. onCreate
 * reads the item and dispatches on its type to a channel method, which hands the item's text and
 * link to FileOperations.share with REQ_SHARE_TO. An unknown or missing type opens a chooser
 * dialog instead, and the picked row calls the same methods. A result returned under REQ_SHARE_TO
 * is passed back to the caller unchanged. A cancelled dialog, or an item lacking the URL and
 * content a channel needs, ends with RESULT_CANCELED.
 */
package cn.sybedor.android.web;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cn.sybedor.android.R;
import cn.sybedor.android.app.DialogBuilder;
import cn.sybedor.android.app.DialogFragment;
import cn.sybedor.android.app.KpBasicActivity;
import cn.sybedor.android.app.ServiceReadyListener;
import cn.sybedor.android.operations.FileOperations;
import cn.sybedor.android.operations.ShareChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareActivity extends KpBasicActivity implements ServiceReadyListener {
	public static final String EXTRA_SHARE_ITEM = "extra_share_item";
	/**
	 * These positions must follow the order of the entries in the share_file_text and
	 * share_file_icon arrays, because onItemClick maps the clicked row index straight to a
	 * channel.
	 */
	private static final int ITEM_SHARE_WEIXIN = 0;
	private static final int ITEM_SHARE_WEIXIN_FRIEND = 1;
	private static final int ITEM_SHARE_QQ = 2;
	private static final int ITEM_SHARE_SMS = 3;
	private static final int ITEM_SHARE_WEIBO = 4;
	private static final int ITEM_SHARE_OTHER = 5;
	private static final int REQ_SHARE_TO = 1001;
	
	private ShareItem mShareItem;
	@Override
	protected int getContainerViewId() {
		return 0;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The item must be present in the intent, since doShare reads its type right away.
		mShareItem = getIntent().getParcelableExtra(EXTRA_SHARE_ITEM);
		doShare();
	}
	
	private void doShare() {
		if (TextUtils.equals(mShareItem.mType, ShareItem.TYPE_WIBO)) {
			shareToWeibo();
		} else if (TextUtils.equals(mShareItem.mType, ShareItem.TYPE_QQ_FRIENDS)) {
			shareToQQ();
		} else if (TextUtils.equals(mShareItem.mType, ShareItem.TYPE_SMS)) {
			shareToSMS();
		} else if (TextUtils.equals(mShareItem.mType, ShareItem.TYPE_WEIXIN_FRIENDS)) {
			shareToWeixin(true);
		} else if (TextUtils.equals(mShareItem.mType, ShareItem.TYPE_WEIXIN_TIMELINE)) {
			shareToWeixin(false);
		} else {
			showDialogFragment("dlg:share_file");
		}
	}
	
	@Override
	protected Bundle onBuildDialogFragment(String id) {
		Bundle result = null;
		DialogBuilder builder = new DialogBuilder(this);
		if (TextUtils.equals(id, "dlg:share_file")) {
			String [] sources = getResources().getStringArray(R.array.share_file_text);
			// The typed array is recycled only after getShareDisplayItem has copied every resource
			// id out of it into the item list.
			TypedArray icons = getResources().obtainTypedArray(R.array.share_file_icon);
			result = builder.setTitle(R.string.action_share)
			.setItems(getShareDisplayItem(sources, icons))
			.setCancelable(true)
			.setCanceledOnTouchOutside(true)
			.build();
			icons.recycle();
		}
		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_SHARE_TO) {
			// Forwards the share outcome and its data to whoever started this activity.
			this.setResult(resultCode, data);
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private void shareToWeixin(boolean friends) {
		//微信分享链接
		if (mShareItem.mUrls != null && mShareItem.mUrls.size() > 0 && mShareItem.mContent != null) {
			String url = (String) mShareItem.mUrls.get(0);
			String content = mShareItem.mContent;
			if (friends) {
				FileOperations.share(this, REQ_SHARE_TO, url, content, ShareChannel.WEIXIN_FRIEND);
			} else {
				FileOperations.share(this, REQ_SHARE_TO, url, content, ShareChannel.WEIXIN);
			}
		} else {
			onCanceled();
		}
	}
	
	private void shareToQQ() {
		//qq分享链接
		if (mShareItem.mUrls != null && mShareItem.mUrls.size() > 0 && mShareItem.mContent != null) {
			// QQ gets the first URL as the link, plus the content with every URL appended.
			FileOperations.share(this, REQ_SHARE_TO, (String) mShareItem.mUrls.get(0), mShareItem.getContentWithURL(), ShareChannel.QQ);
		} else {
			onCanceled();
		}
	}
	
	private void shareToSMS() {
		// SMS, Weibo and the other channel pass no separate link. Weibo carries the URLs inside
		// its text, while SMS and other send the content alone.
		FileOperations.share(this, REQ_SHARE_TO, null, mShareItem.mContent, ShareChannel.SMS);
	}
	
	private void shareToWeibo() {
		FileOperations.share(this, REQ_SHARE_TO, null, mShareItem.getContentWithURL(), ShareChannel.WEIBO);
	}
	
	private void shareToOther() {
		FileOperations.share(this, REQ_SHARE_TO, null, mShareItem.mContent, ShareChannel.OTHER);
	}

	@Override
	public void onCancel(DialogFragment fg) {
		onCanceled();
	}

	private void onCanceled() {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	public void onItemClick(DialogFragment fg, AdapterView parent,
			View view, int position, long id ) {
		fg.dismiss();
		switch (position) {
		case ITEM_SHARE_QQ:
			shareToQQ();
			break;
		case ITEM_SHARE_SMS:
			shareToSMS();
			break;
		case ITEM_SHARE_WEIBO:
			shareToWeibo();
			break;
		case ITEM_SHARE_OTHER:
			shareToOther();
			break;
		case ITEM_SHARE_WEIXIN:
			shareToWeixin(false);
			break;
		case ITEM_SHARE_WEIXIN_FRIEND:
			shareToWeixin(true);
			break;
		}
	}
	
	/**
	 * Returns null when either array is empty or their lengths differ. Otherwise it returns one
	 * map per row holding the label text and the icon resource id as a string, which is "0" when
	 * an entry has no resource.
	 */
	private List getShareDisplayItem(String [] sources, TypedArray icons) {
		List result = null;
		if (sources == null || sources.length == 0
				|| icons == null || icons.length() == 0) {
		} else if (icons.length() != sources.length) {
		} else {
			int iLen = sources.length;
			result = new ArrayList(iLen);
			for (int i = 0; i < iLen; i++) {
				Map map = new HashMap(2);
				map.put("label", sources[i]);
				map.put("icon", "" + icons.getResourceId(i, 0));
				result.add(map);
			}
		}
		return result;
	}
}
