/*
 * Checks a batch of local files and folders against what already exists in a remote destination
 * folder, and queues the ones without a name conflict for upload. createIntent validates the
 * paths, destination, priority and network type, and onCreate starts a listing of the destination.
 * processNextFile walks pendingPaths: it moves each free path into pendingTasks under its remote
 * path and stops at the first name found in completedTasks to show a conflict dialog. In onClick
 * the user can ignore, overwrite, rename, or merge a folder by collecting its contents; then the
 * front path is dropped and PRO_CHECK_FILE is posted to the handler. When no conflict is left,
 * PrepareUploadTask starts, or the activity ends as canceled if nothing was queued.
 */
package cn.sybedor.android.operations;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import cn.sybedor.android.R;
import cn.sybedor.android.app.DialogArgsBuilder;
import cn.sybedor.android.app.DialogCallbacks;
import cn.sybedor.android.app.DialogFragment;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.IFileOperService;
import cn.sybedor.android.util.CodeTimeStore;
import cn.sybedor.android.widget.AlertDialog;
import cn.sybedor.android.widget.DialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class UploadFileActivity extends OperationBaseActivity 
		implements DialogCallbacks {

	private static final String TAG = "UploadFileActivity";
	
	/**
	 * Conflict tags get the local file name appended, as in DLG_UPLOAD_FILE_EXIST plus "a.txt", so
	 * each conflicting item has its own tag. DLG_RENAME and DLG_UPLOAD_COUNT_CONF are used without
	 * a suffix.
	 */
	private static final String DLG_UPLOAD_FILE_EXIST = "dlg:upload_file_exist";
	private static final String DLG_UPLOAD_FOLDER_EXIST = "dlg:upload_folder_exist";
	private static final String DLG_UPLOAD_NAME_EXIST = "dlg:upload_name_exist";
	private static final String DLG_UPLOAD_COUNT_CONF = "dlg:upload_count_confirm";
	private static final String DLG_RENAME = "dlg:rename";
	
	/**
	 * EXTRA_DEST_FOLDER also serves as the dialog-argument key for the remote folder of the path
	 * in conflict.
	 */
	protected static final String EXTRA_DEST_FOLDER = "extra_dest_folder";
	protected static final String EXTRA_TASK_COUNT = "extra_task_count";
	protected static final String EXTRA_PRIORITY = "extra_priority";
	protected static final String EXTRA_TRANS_EXTRA = "extra_trans_extra";
	protected static final String EXTRA_PATHS = "extra_paths";
	private static final String EXTRA_NET_TYPE = "extra_net_type";
	
	/**
	 * Handler message codes: PRO_CHECK_FILE carries a destination folder, and PRO_MAKE_FOLDER
	 * carries the remote path made for an empty local folder.
	 */
	private static final int PRO_CHECK_FILE = 4100;
	private static final int PRO_MAKE_FOLDER = 4101;
	
	/**
	 * Request id matched in onServiceReady to create a remote folder.
	 */
	private static final int SERVICE_MAKE_FOLDER = 1100;
	
	private String destPath;
	/**
	 * Local paths still to check. While a conflict dialog is open, its path is the first element,
	 * because every earlier path has already been removed.
	 */
	private ArrayList pendingPaths;
	
	/**
	 * Maps each remote path to the UploadItem queued for it; keys keep two items from targeting
	 * the same remote name.
	 */
	HashMap pendingTasks = new HashMap();
	/**
	 * Maps each remote path to the RemoteFileInfo of an existing remote entry; processNextFile and
	 * the rename checks test names against it.
	 */
	HashMap completedTasks = new HashMap();
	/** The remote folder of each file collected from a merged folder; other paths go to destPath. */
	HashMap pendingDirs = new HashMap();

	int netType;
	String transExtra;
	int priority;
	
	Handler handler = new UploadHandler(this);
	
	public static Intent createIntent(Context context, ArrayList paths, String destPath, int netType,
			int priority, String transExtra) {
		// Both checks throw NullPointerException; the second also fires for an empty destination
		// string.
		if (paths == null || paths.size() < 1) {
			throw new NullPointerException("Upload files can't be empty");
		}
		if (TextUtils.isEmpty(destPath)) {
			throw new NullPointerException("Upload files can't be empty");
		}
		// Only priorities 0, 10, 20 and 30 and net types 0 and 10 are accepted. For example,
		// priority 15 throws IllegalArgumentException before any intent is built.
		switch (priority) {
		case 0:
		case 10:
		case 20:
		case 30:
			break;
		default:
			throw new IllegalArgumentException("Priority is illegal");
		}
		
		switch (netType) {
		case 0:
		case 10:
			break;
		default:
			throw new IllegalArgumentException("Priority is illegal");
		}
		Intent res = new Intent(context, UploadFileActivity.class);
		res.putExtra("extra_dest_path", destPath);
		res.putExtra(EXTRA_NET_TYPE, netType);
		res.putExtra(EXTRA_PRIORITY, priority);
		res.putExtra(EXTRA_TRANS_EXTRA, transExtra);
		res.putStringArrayListExtra(EXTRA_PATHS, paths);
		return res;
	}
	
    /**
     * The event time is stored only when at least one task was created; a zero count still returns
     * RESULT_OK with the count.
     */
    final void finishWithTaskCount(int taskCount) {
    	if (taskCount > 0) CodeTimeStore.saveEventTime(this, getAccount(), 2);
        Intent data = new Intent();
        data.putExtra(EXTRA_TASK_COUNT, taskCount);
        setResult(RESULT_OK, data);
        finish();
    }
    
    /**
     * Creates the folder with no callback; a failure is only logged and not reported back.
     */
    private void makeRemoteFolder(ServiceProvider provider, String path) {
        try {
            IFileOperService fileService = provider.getService(IFileOperService.class);
            if(fileService != null) {
                fileService.mkdirs(getAccount(), path, null);
            }
        } catch(Exception e) {
            Logger.e(TAG, "make remote folder error", e);
        }
    }
	
	final void showConflictDialog(String dialogType, String localPath, String destDir) {
        Bundle builder = buildConflictDialogArgs(dialogType, localPath, destDir);
        if (builder != null) {
        	DialogFragment.showDialog(getSupportFragmentManager(), dialogType, builder, null);
        }
    }

	/**
	 * Tags are compared against the type prefix plus the local file name, the same concatenation
	 * processNextFile uses. For /sdcard/a.txt, the file-conflict tag is DLG_UPLOAD_FILE_EXIST +
	 * "a.txt".
	 */
	private Bundle buildConflictDialogArgs(String dialogTag, String localPath, String destDir)
	{
		Bundle res = new Bundle();
		String name;
		if(TextUtils.isEmpty(localPath)) name = "";
		else name = new File(localPath).getName();
		if(TextUtils.equals(dialogTag, DLG_UPLOAD_FILE_EXIST + name)) {
			res = new DialogArgsBuilder(this)
				.setTitle(R.string.dlg_title_file_exist)
				.setMessage(getString(R.string.dlg_msg_already_exist_file, name))
				.setPositiveButton(R.string.btn_rename)
				.setNeutralButton(R.string.btn_cover)
				.setNegativeButton(R.string.btn_ignore)
				.build();
		}
		if(TextUtils.equals(dialogTag, DLG_UPLOAD_FOLDER_EXIST + name)) {
			res = new DialogArgsBuilder(this)
				.setTitle(R.string.dlg_title_folder_exist)
				.setMessage(getString(R.string.dlg_msg_already_exist_dir, name))
				.setPositiveButton(R.string.btn_rename)
				.setNeutralButton(R.string.btn_merge)
				.setNegativeButton(R.string.btn_ignore)
				.build();
		}
		if(TextUtils.equals(dialogTag, DLG_UPLOAD_NAME_EXIST + name)) {
			res = new DialogArgsBuilder(this)
				.setTitle(R.string.dlg_title_file_exist)
				.setMessage(getString(R.string.dlg_msg_already_exist_file, name))
				.setPositiveButton(R.string.btn_rename)
				.setNegativeButton(R.string.btn_ignore)
				.build();
		}
		if (TextUtils.equals(dialogTag, DLG_UPLOAD_COUNT_CONF)) {
			res = new DialogArgsBuilder(this)
					.setTitle(R.string.dlg_title_upload_confirm)
					.setMessage(R.string.dlg_msg_upload_confirm)
					.setPositiveButton(R.string.btn_continue)
					.setNegativeButton(R.string.btn_cancel)
					.build();
		}
		// For DLG_RENAME no branch matches, so the initial empty Bundle goes out carrying only the
		// path and destination folder that prepareDialog and onClick read.
		if(res != null) {
		    res.putString("path", localPath);
		    res.putString(EXTRA_DEST_FOLDER, destDir);
		}
		return res;
	}
	
	private void finishCanceled() {
		setResult(RESULT_CANCELED);
		finish();
	}
	/**
     * 1.检测文件是否存在，若不存在，则经下一文件；
     * 2.判断远程文件服务器中是否存在同名文件，若不存在，则增加待发送队列；
     * 3.存在同名文件或文件夹时，弹出对话框，选择重命名、覆盖、合并或忽略；
     * 4.如上选择后继续。
     */
	final void processNextFile(String destPath) {
		String path;
		String localName;
		boolean processHandled = false;
		for (Iterator i = pendingPaths.iterator();i.hasNext();) {
			path = (String)i.next();
			File file = new File(path);
			if (!file.exists()) {
				i.remove();
				continue;
			}
			// Paths gathered from a merged folder upload into their own remote subfolder;
			// top-level paths go to the destPath field.
			String dir = pendingDirs.containsKey(path) ? (String)pendingDirs.get(path) : this.destPath;
			UploadItem upFile = new UploadItem(this, path, dir);
			// A hit in completedTasks means the remote name is already taken.
			RemoteFileInfo newFile = (RemoteFileInfo)completedTasks.get(upFile.remotePath);
			if (newFile == null) {
				// Removing through the iterator keeps the unchecked paths in order, so a later
				// conflicting path ends up at index 0 for the remove(0) calls in onClick and
				// queueFile.
				i.remove();
				pendingTasks.put(upFile.remotePath, upFile);
				continue;
			} else {
				boolean localIsDir = file.isDirectory();
				boolean remoteIsDir = newFile.isDir;
				localName = file.getName();
				// A folder on both sides offers merge, a file on both sides offers overwrite, and
				// a kind mismatch offers only rename or ignore.
				if (localIsDir && remoteIsDir) {
					showConflictDialog(DLG_UPLOAD_FOLDER_EXIST + localName, path, dir);
					processHandled = true;
					break;
				} else if (!localIsDir && !remoteIsDir) {
					showConflictDialog(DLG_UPLOAD_FILE_EXIST + localName, path, dir);
					processHandled = true;
					break;
				} else {
					showConflictDialog(DLG_UPLOAD_NAME_EXIST + localName, path, dir);
					processHandled = true;
					break;
				}
			}
		}
		// Reached only when the whole list was checked without a conflict.
		if (!processHandled) {
			startUploadTasks();
		}
	}
	
	private void uploadFolder(String folder, String destPath) {

		collectFiles(folder, destPath);
		// Lists destPath plus the folder's name, the same remote folder that collectFiles assigns
		// to the folder's direct files.
		String newPath = (new File(destPath, (new File(folder)).getName())).getPath();
		new ListRemoteFolderTask(this, newPath, 1, 255).execute();
	}
	
	private void startUploadTasks() {
		
		// With nothing queued, the activity ends as canceled instead of starting an empty
		// preparation.
		if (pendingTasks != null && pendingTasks.size() >= 1) {
			new PrepareUploadTask(this).execute(new Void[0]);
		} else {
			finishCanceled();
		}
	}
	
	/**
	 * Walks the folder recursively, adding plain files to pendingPaths and their remote folders
	 * to pendingDirs. A folder with no entries, or whose listing returns null, gets a make-folder
	 * message instead.
	 */
	private void collectFiles(String folder, String destPath) {
		File dir = new File(folder);
		if (!dir.exists() || !dir.isDirectory()) 
			return;
		
		// Example: folder /sdcard/Photos going to /docs gives newDir /docs/Photos.
		// /sdcard/Photos/a.jpg is added with that folder, and subfolder /sdcard/Photos/trip
		// recurses into /docs/Photos/trip.
		String newDir = (new File(destPath, dir.getName())).getPath();
		
		File[] files = dir.listFiles();
		if (files != null && files.length > 0) {
			for (File f : files) {
				String path = f.getPath();
				String newPath = (new File(newDir, f.getName())).getPath();
				if (f.isFile()) {
					pendingPaths.add(path);
					pendingDirs.put(path, newDir);
				} else
					collectFiles(path, newDir); 
			}
		} else {
			handler.obtainMessage(PRO_MAKE_FOLDER, newDir).sendToTarget();
		}
	}
	
	private void queueFile(String path, String newName, String destPath) {
		// The renamed item keeps its local path but is keyed by destPath plus the new name, so
		// later checks see the new name as taken.
		String remotePath = (new File(destPath, newName)).getPath();
		UploadItem upFile = new UploadItem(this, path, remotePath, destPath);
		pendingTasks.put(remotePath, upFile);
		// Drops the conflicted path, which sits at index 0 while its dialog is open.
		pendingPaths.remove(0);
		handler.obtainMessage(PRO_CHECK_FILE, destPath).sendToTarget();
	}
	
	/**
	 * Same empty check as startUploadTasks, but it starts StartUploadTask; onClick calls it when
	 * DLG_UPLOAD_COUNT_CONF is confirmed.
	 */
	final void startUploadAll() {
		
		if (pendingTasks != null && pendingTasks.size() >= 1) {
			new StartUploadTask(this).execute(new String[0]);
		} else {
			finishCanceled();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		destPath = intent.getStringExtra("extra_dest_path");
		pendingPaths = intent.getStringArrayListExtra(EXTRA_PATHS);
		
		// Net type defaults to 10 and priority to 20 when the extras are missing.
		netType = intent.getIntExtra(EXTRA_NET_TYPE, 10);
		transExtra = intent.getStringExtra(EXTRA_TRANS_EXTRA);
		priority = intent.getIntExtra(EXTRA_PRIORITY, 20);
		
		// Only the listing of destPath starts here; onCreate runs no conflict check itself.
		new ListRemoteFolderTask(this, destPath, 1, 1).execute();
	}
	
	@Override
	public AlertDialog createDialog(DialogFragment df, Bundle savedState) {
	    AlertDialog res = null;
	    
	    String tag = df.getTag();
	    Bundle bundle = df.getArguments();
	    LayoutInflater inflater = LayoutInflater.from(this);
	    
	    // shouldCreateDialog returns true only for DLG_RENAME, which matches the single case built
	    // here.
	    if(TextUtils.equals(tag, DLG_RENAME) && bundle != null) {
	        View dv = inflater.inflate(R.layout.panel_dlg_edittext, null);
	        EditText editText = (EditText)dv.findViewById(android.R.id.edit);
			editText.addTextChangedListener(new NameTextWatcher(editText));

	        res = new DialogBuilder(this)
                    .setTitle(getString(R.string.dlg_title_rename))
                    .setView(dv)
                    .setPositiveButton(R.string.btn_ok, df)
                    .setNegativeButton(R.string.btn_cancel, df)
                    .create();
            // The dialog is not cancelable, and OK closes it only when onClick calls dismiss after
            // the name passes its checks, so a rejected name leaves the dialog open.
            df.setCancelable(false);
	        res.setManualDismiss(DialogInterface.BUTTON_POSITIVE);	
	        res.getWindow().setSoftInputMode(
            		WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	    }
	    
	    return res;
	}
	
	@Override
	public boolean shouldCreateDialog(DialogFragment df, Bundle savedState) {
	    String tag = df.getTag();
	    if(TextUtils.equals(tag, DLG_RENAME)) {
	        return true;
	    }
	    return false;
	}
	
    @Override
    public boolean prepareDialog(DialogFragment fdl,
            AlertDialog dlg, Bundle savedState) {
        String tag = fdl.getTag();
        Bundle bundle = fdl.getArguments();
        if(TextUtils.equals(tag, DLG_RENAME) && bundle != null) {
            String localPath = bundle.getString("path");
            String destDir = bundle.getString(EXTRA_DEST_FOLDER);
            
            EditText edit = (EditText)dlg.getContentView().findViewById(android.R.id.edit);
	        // Suggests the first free numbered name: a.txt becomes a(1).txt, then a(2).txt if that
	        // remote name exists. A name without a dot gets the suffix at the end, so readme
	        // becomes readme(1). Only completedTasks is checked here; onClick also checks
	        // pendingTasks.
	        for (int i = 1; ; i++) {
	        	File file = new File(localPath);
	        	String old = file.getName();
	        	int x = old.lastIndexOf(".");
	        	if (x < 0)
	        		x = old.length();
	        	String newName =  old.substring(0, x) + "(" + i + ")"+ old.substring(x);

	        	String destPath = (new File(destDir, newName)).getPath();
	        	if(!completedTasks.containsKey(destPath)) {
	        		edit.setText(newName);
	        		x = newName.lastIndexOf(".");
	        		if (x < 0)
		        		x = newName.length();
	        		// Selects the base name before the extension; for a(1).txt that is the four
	        		// characters a(1).
	        		edit.setSelection(0, x);
	        		break;
	        	} 	
	        }
            return true;
        }
        
        return false;
    }

    @Override
    public void onClick(DialogFragment df, int which) {
        String tag = df.getTag();
        Bundle args = df.getArguments();
        // For both conflict and rename dialogs, these come from the arguments built in
        // buildConflictDialogArgs.
        String localPath = args.getString("path");
        String destDir = args.getString(EXTRA_DEST_FOLDER);

        String name;
		if(TextUtils.isEmpty(localPath)) name = "";
		else name = (new File(localPath)).getName();
        
        if (TextUtils.equals(tag, DLG_UPLOAD_COUNT_CONF)) {
        	if (which == DialogInterface.BUTTON_POSITIVE)
        		startUploadAll();
        	else if (which == DialogInterface.BUTTON_NEGATIVE)
        		finishCanceled();
        } else if (!TextUtils.equals(tag, DLG_UPLOAD_COUNT_CONF) && which == DialogInterface.BUTTON_NEGATIVE) {
        	// Ignore: the negative button of any dialog other than the count confirmation,
        	// including Cancel on rename, skips the front path and posts the next check.
        	pendingPaths.remove(0);
        	handler.obtainMessage(PRO_CHECK_FILE, destDir).sendToTarget();
        } else if ((TextUtils.equals(tag, DLG_UPLOAD_FILE_EXIST + name)
        			|| TextUtils.equals(tag, DLG_UPLOAD_FOLDER_EXIST + name)
        			||TextUtils.equals(tag, DLG_UPLOAD_NAME_EXIST + name)) && which == DialogInterface.BUTTON_POSITIVE) {
            // Rename passes the same path and folder on, so prepareDialog can suggest a free name.
            showConflictDialog(DLG_RENAME, localPath, destDir);
        } else if (TextUtils.equals(tag, DLG_UPLOAD_FILE_EXIST + name) && which == DialogInterface.BUTTON_NEUTRAL) {
        	// Overwrite: the remote entry is forgotten and the file is queued under its existing
        	// remote path.
        	UploadItem upFile = new UploadItem(this, localPath, destDir);
            completedTasks.remove(upFile.remotePath);
        	pendingTasks.put(upFile.remotePath, upFile);
        	pendingPaths.remove(0);
        	handler.obtainMessage(PRO_CHECK_FILE, destDir).sendToTarget();
        } else if (TextUtils.equals(tag, DLG_UPLOAD_FOLDER_EXIST + name) && which == DialogInterface.BUTTON_NEUTRAL) {
        	// Merge: the folder itself is dropped, and its contents are added to pendingPaths with
        	// their remote subfolders.
        	pendingPaths.remove(0);
        	uploadFolder(localPath, destDir);
        } else if (TextUtils.equals(tag, DLG_RENAME) && which == DialogInterface.BUTTON_POSITIVE) {
        	String newName = ((EditText)(df.getAlertDialog().findViewById(android.R.id.edit))).getText().toString();
        	if(TextUtils.isEmpty(newName)) {
        		showToast(R.string.toast_unavailable_file_name);
        	} else if (TextUtils.equals(newName, name)
        			|| completedTasks.containsKey((new File(destDir, newName)).getPath())
        			|| pendingTasks.containsKey((new File(destDir, newName)).getPath())) {
        		// Rejects an unchanged name and any name already present remotely or already
        		// queued in the same folder; after the toast the dialog stays open.
        		showToast(R.string.toast_file_name_exist);
        	} else {
        		df.dismiss();
        		queueFile(localPath, newName, destDir);
        	}
        }
    }
	
	@Override
	public void onServiceReady(ServiceProvider provider, int what, Object... objs) {
		switch(what) {
		case SERVICE_MAKE_FOLDER :
			// The folder path is the first argument passed with SERVICE_MAKE_FOLDER.
			makeRemoteFolder(provider, (String)objs[0]);
			break;
		}
	}
	
	
}
