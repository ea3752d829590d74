/*
 * Turns rows of a transfer-record cursor into list items, each showing the file name, a direction
 * icon, a status line and progress bar chosen by state, an operation button, and a thumbnail for
 * photo files. swapCursor resolves column indexes, newView inflates an item and caches its views
 * in a ViewHolder, and bindView fills them. Thumbnails come from the local file when it can be
 * used, otherwise from a remote thumbnail URI keyed by a SHA-1 that is queried once, cached in
 * mSha1Cache and followed by a posted Sha1UpdateTask. While the list scrolls, only images already
 * in the cache are shown. Button clicks toggle selection in selection mode, and otherwise pause,
 * resume, or enter selection through the helpers.
 */
package cn.sybedor.android.app.trans;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.HandlerThread;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sybedor.android.R;
import cn.sybedor.android.app.SybedorApplication;
import cn.sybedor.android.provider.TransItem;
import cn.sybedor.android.provider.FileTypeDefine;
import cn.sybedor.android.provider.FileUris;
import cn.sybedor.android.provider.FileCategory;
import cn.sybedor.android.provider.NotifyMode;
import cn.sybedor.android.service.impl.WaitReason;
import cn.sybedor.android.service.impl.transport.ITransportServiceDef;
import cn.sybedor.android.util.FileIconResolver;
import cn.sybedor.android.utils.IoUtils;
import cn.sybedor.android.utils.Sha1Cache;
import cn.sybedor.android.utils.SizeFormatter;
import cn.sybedor.android.utils.cache.ImageCache;
import cn.sybedor.android.utils.cache.ImageLoadCallback;
import cn.sybedor.android.utils.cache.KscFileThumbLoader;

import java.io.File;
import java.util.HashSet;

import org.apache.http.util.LangUtils;

public class TransAdapter extends CursorAdapter 
		implements OnClickListener, ITransportServiceDef {
	private static final String LOG_TAG = "TransAdapter";

	/**
	 * The adapter reads columns by name in swapCursor, so the trailing index comments describe
	 * only this array's order.
	 */
	public final static String[] TRANS_PROJECTION = {
		"_id", // 0
		"_from", // 1
		"_to", // 2
		"type", // 3
		"state", // 4
		"cur_size", // 5
		"total_size", // 6
		"error", // 7
		"net_type", // 8
		"speed", //9
		"extras", //10
		"finish_time", //11
	};
	
	/**
	 * Width and height in pixels requested from the image cache by both loadImage and getImage.
	 */
	private static final int PHOTO_SIZE = 150;
	private final SelectionHelper mSelector;
	private final LayoutInflater mInflater;
	/**
	 * Maps a remote target path to its SHA-1 so later binds can build a complete thumbnail URI
	 * without querying again.
	 */
	private final Sha1Cache mSha1Cache;
	String mAccount;
	private ImageCache mImageCache;
	private int INDEX_FROM, INDEX_TO, INDEX_TYPE, INDEX_STATE, INDEX_CUR_SIZE, 
			INDEX_TOTAL_SIZE, INDEX_ERROR,
			INDEX_NET_TYPE,INDEX_SPEED,INDEX_ID,INDEX_EXTRAS;
	private int mInfoColor;
	private int mErrorColor;
	private Drawable mUploadIcon;
	private Drawable mDownloadIcon;
	private Drawable mCheckedIcon;
	private Drawable mUncheckedIcon;
	private Drawable mRestartIcon;
	private Drawable mPauseIcon;
	private Drawable mStartIcon;
	private TransOperationHelper mOperationHelper;
	Drawable mImageBackground;
	private ImageLoadCallback mDrawableListener;
	/**
	 * States whose operation button is hidden outside selection mode; while null, the button is
	 * never hidden.
	 */
	private HashSet mCannotOperationStates;
	/**
	 * Last parent passed to newView; findHolderForThumb scans its children, and loadIconInfo posts
	 * work through it.
	 */
	private ViewGroup mLatestParent;
	/**
	 * When this is not idle, getThumb only reads images already cached and starts no loads.
	 */
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	
	@SuppressWarnings("deprecation")
	public TransAdapter(Context context,Cursor c, String account,SelectionHelper selector) {
		// The false flag turns off automatic requery on content changes.
		super(context, c, false);
		mSelector = selector;
		mInflater = LayoutInflater.from(context);
		// The image cache is looked up as an application service by name and may be null, in which
		// case loadIcon returns false and release skips the callback removal.
		mImageCache = (ImageCache)context.getApplicationContext().getSystemService("ImageCacheService");
		mSha1Cache = new Sha1Cache(10240);
		mAccount = account;
		HandlerThread worker = SybedorApplication.getInstance().getWorkerThread();
		// The helper is given the looper of the application's shared worker thread.
		mOperationHelper = new TransOperationHelper(context,worker.getLooper());
		mDrawableListener = new ThumbLoadListener(this,context);
		initIcons();
	}

	private void initIcons() {
		Resources res = mContext.getResources();
		mUploadIcon = res.getDrawable(R.drawable.ic_upload);
		mDownloadIcon = res.getDrawable(R.drawable.ic_download);
		mCheckedIcon = res.getDrawable(R.drawable.btn_check_on);
		mUncheckedIcon = res.getDrawable(R.drawable.btn_check_off);
		mRestartIcon = res.getDrawable(R.drawable.btn_trans_restart);
		mPauseIcon = res.getDrawable(R.drawable.btn_trans_pause);
		mStartIcon = res.getDrawable(R.drawable.btn_trans_start);
		mImageBackground = res.getDrawable(R.drawable.bg_photo);
		mErrorColor = res.getColor(R.color.error);
		mInfoColor = res.getColor(R.color.secondary_text_light);
	}
	

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		boolean isUpload = cursor.getInt(INDEX_TYPE) == 0;
		holder.position = cursor.getPosition();
		holder.id = cursor.getInt(INDEX_ID);
		int state = cursor.getInt(INDEX_STATE);
		int network = cursor.getInt(INDEX_NET_TYPE);
		holder.state = state;
		holder.netType = network;
		// onClick reaches the row through the button's tag, so the tag must point at this row's
		// holder, with its id, position and state already updated.
		holder.operation.setTag(holder);
		setOperationIcon(holder, state);
		setItemInfo(holder, cursor, isUpload, state,context);
		updateProgress(holder, cursor, isUpload, state);
		updateIcon(holder, cursor, isUpload, state);
	}

	private void updateIcon(ViewHolder holder, Cursor cursor, boolean isUpload,
			int state) {
		// For uploads the local side is _from and for downloads it is _to; this path decides photo
		// detection and the fallback type icon.
		String source = cursor.getString(isUpload ? INDEX_FROM : INDEX_TO);
		boolean downloaded = false;
		if(isPhoto(source)){
			String target = cursor.getString(isUpload ? INDEX_TO : INDEX_FROM);
			downloaded = loadIcon(holder, isUpload,holder.state, source, target);
		}
		// When no thumbnail was placed, the type icon is shown; the photo background is cleared
		// because recycled views may still carry it.
		if(!downloaded){
			int res = FileIconResolver.getIconResource(new File(source));
			holder.icon.setImageResource(res);
			holder.icon.setBackgroundDrawable(null);
		}else{
			holder.icon.setBackgroundDrawable(mImageBackground);
		}
	}

	private void updateProgress(ViewHolder holder, Cursor cursor,
			boolean isUpload, int state) {
		long progress;
		long curSize = cursor.getLong(INDEX_CUR_SIZE);
		long totalSize = cursor.getLong(INDEX_TOTAL_SIZE);
		// State 4 never shows a bar. States 0, 3 and 2 hide it when the total is negative or
		// nothing has arrived out of a non-zero total, e.g. state 2 with cur 0 of 2048.
		if(state == 4){
			holder.progressBar.setVisibility(View.GONE);
		}else if(
				(state == 0
				|| state == 3
				|| state == 2)
				&& (totalSize < 0 || (totalSize != 0 && curSize <= 0))){
			holder.progressBar.setVisibility(View.GONE);
		}else if(totalSize < 0 || curSize < 0){
			holder.progressBar.setIndeterminate(true);
			holder.progressBar.setVisibility(View.VISIBLE);
		}else{
			// Percentage example: cur 512 of total 2048 gives 512*100/2048 = 25. It is capped at
			// 100 if cur passes total, and a total of 0 yields 0 without dividing.
			progress = totalSize > 0 && curSize >= 0
					? Math.min((curSize * 100 / totalSize), 100)
					: 0;
			holder.progressBar.setProgress((int)progress);
			holder.progressBar.setIndeterminate(false);
			holder.progressBar.setVisibility(View.VISIBLE);
		}
	}

	private void setOperationIcon(ViewHolder holder, int state) {
		// Selection mode overrides state, and every row shows a check box for whether its id is
		// selected.
		if(mSelector.isSelectionMode()){
			holder.operation.setVisibility(View.VISIBLE);
			if(mSelector.isSelected(Integer.valueOf(holder.id)))
				holder.operation.setImageDrawable(mCheckedIcon);
			else
				holder.operation.setImageDrawable(mUncheckedIcon);
			return;
		}else if(mCannotOperationStates != null && mCannotOperationStates.contains(state)){
			holder.operation.setVisibility(View.GONE);
			return;
		}
		holder.operation.setVisibility(View.VISIBLE);
		// The icons match the onClick actions: 0 and 1 pause, 3 and 2 resume, and 4 starts
		// selection.
		switch(state){
		case 0:
		case 1:
			holder.operation.setImageDrawable(mPauseIcon);
			break;
		case 3:
			holder.operation.setImageDrawable(mRestartIcon);
			break;
		case 2:
			holder.operation.setImageDrawable(mStartIcon);
			break;
		case 4:
			holder.operation.setImageDrawable(mUncheckedIcon);
			break;
		}
	}

	private void setItemInfo(ViewHolder holder, Cursor cursor,
			boolean isUpload, int state, Context context) {
		// The displayed name always comes from _to, whatever the direction.
		String target = cursor.getString(INDEX_TO);
		String name = new File(target).getName();
		holder.fileName.setText(name);
		Drawable topIcon = isUpload ? mUploadIcon : mDownloadIcon;
		holder.info.setCompoundDrawablesWithIntrinsicBounds(topIcon, null, null, null);
		String info = "";
		switch(state){
		case 0: {
			// The wait reason is derived from the row's network type by TransItem.getWait and
			// turned into text by getWaitMessage.
			int networkType = cursor.getInt(INDEX_NET_TYPE);
			WaitReason reason = TransItem.getWait(mContext, networkType);
			int stringResId = getWaitMessage(reason);
			info = mContext.getString(stringResId);
			holder.info.setTextColor(mInfoColor);
			break;
		}
		case 1: {
			long speed = cursor.getLong(INDEX_SPEED);
			info = getSpeed(speed);
			holder.info.setTextColor(mInfoColor);
			break;
		}
		case 2:
			info = mContext.getString(R.string.state_pause);
			holder.info.setTextColor(mInfoColor);
			break;
		case 3: {
			int error = cursor.getInt(INDEX_ERROR);
			// For error code 220064 the text is stored in the extras under "error_text"; other
			// codes go through getReason.
			if(error == 220064){
				String extra = cursor.getString(INDEX_EXTRAS);
				info = TransItem.getExtra(extra, "error_text");
			}else{
				int stringResourceId = getReason(error);
				info = mContext.getString(stringResourceId);
			}
			holder.info.setTextColor(mErrorColor);
			break;
		}
		case 4: {
			long total = cursor.getLong(INDEX_TOTAL_SIZE);
			info = SizeFormatter.format(total);
			holder.info.setTextColor(mInfoColor);
			break;
		}
		}
		// For a state outside 0 to 4 the info text stays empty, while the name and direction icon
		// are still set.
		holder.info.setText(info);
	}

	private boolean loadIcon(ViewHolder holder, boolean isUpload,
			int state, String source, String target) {
		if(mImageCache == null) return false;
		File sourceFile;
		sourceFile = new File(source);
		Uri thumbUri;
		// The local file is used only when the row is in state 4 or is an upload, and the file
		// exists; otherwise the remote thumbnail for the target path is used.
		if(!(state == 4 || isUpload) || !sourceFile.exists()){
			String sha1 = (String) mSha1Cache.get(target);
			// With no cached SHA-1, the row keeps a SHA-less URI, the SHA-1 is queried right here
			// on this thread, and false is returned so the type icon shows for now.
			if(sha1 == null){
				thumbUri = KscFileThumbLoader.buildThumbUri(mAccount, null, target, false);
				holder.uri = thumbUri;
				loadIconInfo(target);
				return false;
			}
			thumbUri = KscFileThumbLoader.buildThumbUri(mAccount, sha1, target, false);
			// holder.uri is set in every branch so findHolderForThumb can match a finished load
			// back to its row.
			holder.uri = thumbUri;
		}else{
			thumbUri = Uri.fromFile(sourceFile);
			holder.uri = thumbUri;
		}

		return getThumb(holder, thumbUri);
	}

	final boolean getThumb(ViewHolder holder, Uri thumbUri) {
		Drawable d;
		// When idle, loadImage gets the listener and may start a load; while scrolling, getImage
		// gets none. A null drawable returns false.
		if(mScrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			d = mImageCache.loadImage(thumbUri, PHOTO_SIZE, PHOTO_SIZE, 
					ScaleType.FIT_CENTER, mDrawableListener);
		}else {
			d = mImageCache.getImage(thumbUri, PHOTO_SIZE, PHOTO_SIZE, 
					ScaleType.FIT_CENTER);
		}
		if(d != null){
			holder.icon.setImageDrawable(d);
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the first visible row whose uri equals the given one, using the null-tolerant
	 * LangUtils.equals. It returns null when uri is null, newView has not run yet, or no visible
	 * row currently holds that uri.
	 */
	final ViewHolder findHolderForThumb(Uri uri) {
		ViewHolder holder = null;
		if(uri != null && mLatestParent != null) {
			int children = mLatestParent.getChildCount();
			for(int i = 0; i < children; ++ i) {
				View view = mLatestParent.getChildAt(i);
				Object tag = view.getTag();
				if(tag instanceof ViewHolder) {
					ViewHolder vh = (ViewHolder) tag;
					if(LangUtils.equals(vh.uri, uri)) {
						holder = vh;
						break;
					}
				}
			}
		}
		return holder;
	}
	
	private void loadIconInfo(String source) {
		String sha1 = querySha1(source);
		// An empty or null SHA-1 is not cached, so the next bind of that row queries again.
		if(!TextUtils.isEmpty(sha1)){
			mSha1Cache.put(source, sha1);
			// Posting runs the update on the parent's thread after the current bind finishes.
			mLatestParent.post(new Sha1UpdateTask(this, source, sha1));
		}
	}
	
	private String querySha1(String source) {
		// The query asks for _id and sha1 and reads column 1 of the first row. No rows gives null,
		// and the finally block closes the cursor on every return path.
		Uri uri = FileUris.generateAllUri(source, 0, 0, FileCategory.FILE, -1, null, NotifyMode.NOT_DO, false);
		Cursor cursor = null;
		try{
			ContentResolver cr = mContext.getContentResolver();
			cursor = cr.query(uri, new String[]{"_id","sha1"}, null, null, null);
			if(!cursor.moveToFirst()) return null;
			return cursor.getString(1);
		}finally{
			IoUtils.closeQuietly(LOG_TAG, cursor);
		}
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		mLatestParent = parent;
		View view = mInflater.inflate(R.layout.item_transport, null);
		ViewHolder holder = new ViewHolder(this);
		holder.icon = (ImageView) view.findViewById(R.id.icon);
		holder.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		holder.fileName = (TextView) view.findViewById(R.id.file_name);
		holder.info = (TextView) view.findViewById(R.id.info);
		holder.operation = (ImageView) view.findViewById(R.id.operation);
		// One listener serves every row's button; the row is identified through the tag set in
		// bindView.
		holder.operation.setOnClickListener(this);
		view.setTag(holder);
		return view;
	}

	public static String getSpeed(long speed){
		return SizeFormatter.format(speed) + "/s";
	}
	
	/**
	 * A null reason, or one not listed below, keeps the generic waiting text.
	 */
	private int getWaitMessage(WaitReason reason){
		int id = R.string.des_waitting;
		if(reason == null) return id;
		switch(reason){
		case sdcard_lose:
			id = R.string.des_sdcard_invalid;
			break;
		case login:
			id = R.string.des_wait_login;
			break;
		case net:
			id = R.string.des_wait_net;
			break;
		case wifi:
			id = R.string.des_wait_wifi;
			break;
		}
		return id;
	}
	
	/**
	 * Codes 240401 and 403002 share one message; any unlisted code gets the generic failure text.
	 */
	private int getReason(int code){
		switch(code){
		case 220010:
			return R.string.error_no_more_space;
		case 240401:
		case 403002:
			return R.string.error_file_not_exists;
		case 403303:
			return R.string.error_sdcard_invalid;
		case 403028:
			return R.string.error_sd_full;
		case 220015:
			return R.string.error_file_too_large;
		default:
			return R.string.error_trans_failed;
		}
	}
	
	/**
	 * Takes the text after the last dot, so "a/photo.jpg" yields "jpg" and a path with no dot is
	 * not a photo. The file counts as a photo when FileTypeDefine's first type for that extension
	 * is 0.
	 */
	private boolean isPhoto(String path){
		int sep = path.lastIndexOf('.');
		if(sep < 0) return false;
		String ext = path.substring(sep + 1);
		FileTypeDefine define = FileTypeDefine.getDefine();
		int[] type = define.getType(ext);
		return type.length > 0 && type[0] == 0;
    }

	@Override
	public void onClick(View v) {
		ViewHolder holder = (ViewHolder) v.getTag();
		if(mSelector.isSelectionMode()){
			boolean isSelected = mSelector.isSelected(Integer.valueOf(holder.id));
			// In selection mode a tap toggles this row's check box instead of acting on the
			// transfer.
			mSelector.setSelected((Object) Integer.valueOf(holder.position), !isSelected);
		}else{
			switch(holder.state){
			case 0:
			case 1:
				// Pause and resume take arrays of ids, here a single element.
				mOperationHelper.pause(new Integer[] {holder.id });
				break;
			// For a row in state 4, a tap enters selection mode and flips this row's selection.
			case 4:
				if(!mSelector.isSelectionMode()){
					mSelector.startSelection();
					boolean isSelected = mSelector.isSelected(Integer.valueOf(holder.id));
					mSelector.setSelected((Object) Integer.valueOf(holder.position), !isSelected);
				}
				break;
			case 3:
			case 2:
				mOperationHelper.resume(new Integer[] {holder.id});
				break;
			}
		}
	}
	
	/**
	 * Removes this adapter's listener from the image cache; call it when the adapter is discarded.
	 */
	public void release(){
		if(mImageCache != null)
			mImageCache.removeCallback(mDrawableListener);
	}

	public void setCannotOperationStates(HashSet cannotOperationStates) {
		mCannotOperationStates = cannotOperationStates;
	}
	
	/**
	 * Only a real change counts. Returning to idle rebinds the visible rows so getThumb starts the
	 * loads it skipped while scrolling.
	 */
	public void setScrollState(int scrollState){
		if(scrollState != mScrollState){
			mScrollState = scrollState;
			if(scrollState == OnScrollListener.SCROLL_STATE_IDLE)
				notifyDataSetChanged();
		}
	}

	@Override
	public Cursor swapCursor(Cursor cursor) {
		// Indexes are resolved by name for each new cursor, so projection order does not matter,
		// and a missing column yields -1. A null cursor keeps the previous indexes.
		if(cursor != null){
			INDEX_FROM = cursor.getColumnIndex("_from");
			INDEX_TO = cursor.getColumnIndex("_to");
			INDEX_TYPE = cursor.getColumnIndex("type");
			INDEX_STATE = cursor.getColumnIndex("state");
			INDEX_CUR_SIZE = cursor.getColumnIndex("cur_size");
			INDEX_TOTAL_SIZE = cursor.getColumnIndex("total_size");
			INDEX_ERROR = cursor.getColumnIndex("error");
			INDEX_NET_TYPE = cursor.getColumnIndex("net_type");
			INDEX_SPEED = cursor.getColumnIndex("speed");
			INDEX_ID = cursor.getColumnIndex("_id");
			INDEX_EXTRAS = cursor.getColumnIndex("extras");
		}
		return super.swapCursor(cursor);
	}

}
