/*
 * Reports the install state of a fixed list of packages compared with the previous run. getValue
 * reads the snapshot list saved in the app's files directory and rebuilds the current list from
 * the package manager. It converts both into a JSON array of id, status, times and version, then
 * overwrites the file with the current list so the next report compares against it. Each call of
 * getValue therefore changes the stored state.
 */
package cn.sybedor.android.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import cn.sybedor.android.utils.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompetitorReport extends BaseReport {

    private static final String TAG = "AppsReport";

    private static final String TYPE = "Competitor";
    private static final String NAME_DEFAULT = "default";

    private static final String DUMP_INFO_FILE = "products.info";
    private static final String KEY_INFO = "infos";

    private static final String KEY_PACKAGE_ID = "id";
    private static final String KEY_PACKAGE_STATUS = "status";
    private static final String KEY_PACKAGE_INSTALL_TIME = "inTime";
    private static final String KEY_PACKAGE_FIRST_INSTALL_TIME = "firstInTime";
    private static final String KEY_PACKAGE_VERSION_CODE = "appver";

    private final Context mContext;

    public CompetitorReport(Context context, String data) {
        super(TYPE);
        mContext = context;
        // The data argument becomes the report name, and the value is always "default".
        setBasicAttr(data, NAME_DEFAULT);
    }

    @Override
    protected int getSendFlag() {
        return 1;
    }

    @Override
    protected JSONObject getValue() throws JSONException {
        JSONObject result = new JSONObject();
        result.put(KEY_INFO, getAppsInfo());
        return result;
    }

    /**
     * If the file is missing or unreadable, old is null and every installed package is reported as
     * "install"; if conversion fails the result is null, but the current list is still written.
     */
    @SuppressWarnings("unchecked")
    private JSONArray getAppsInfo() {
        JSONArray result = null;
        File file = new File(mContext.getFilesDir(), DUMP_INFO_FILE);
        ArrayList<AppSnapshot> old = null;
        if (file.exists())
            old = readObject(file);
        ArrayList<AppSnapshot> cur = checkAppsInstalled(old);
        try {
            result = convertToJSON(old, cur);
        } catch (JSONException e) {
            Log.v(TAG, "convert failed", e);
        }
        writeObject(file, cur);
        return result;
    }

    /**
     * Maps each tracked package name to the numeric id reported for it; insertion order is kept,
     * so the output array follows this order.
     */
    static final HashMap sAppsPath = new LinkedHashMap();
    static {
        sAppsPath.put("com.baidu.netdisk", 1);
        sAppsPath.put("com.qihoo.yunpan", 2);
        sAppsPath.put("com.dropbox.android", 3);
        sAppsPath.put("com.qq.qcloud", 4);
        sAppsPath.put("com.box.android", 5);
        sAppsPath.put("com.evernote", 6);
        sAppsPath.put("com.youdao.note", 7);
        sAppsPath.put("com.tencent.FileManager", 8);
        sAppsPath.put("com.qihoo.explorer", 9);
        sAppsPath.put("com.ylmf.androidclient", 10);
        sAppsPath.put("com.cyvolio.downloadprovider", 11);
        sAppsPath.put("com.cyvolio.kankan.tv", 12);
        sAppsPath.put("com.sina.Vdisk", 13);
        sAppsPath.put("com.huawei.dbank.v7", 14);
        sAppsPath.put("com.chinamobile.mcloud", 15);
        sAppsPath.put("com.kanbox.wp", 16);
        sAppsPath.put("com.google.android.apps.docs", 17);
        sAppsPath.put("com.nhn.android.ndrive", 18);
        sAppsPath.put("com.microsoft.skydrive", 19);
        sAppsPath.put("com.estrongs.android.pop", 20);
    }

    /**
     * Uses the APK file's modification time in seconds, e.g. 1500 ms gives 1.
     */
    static long getUpdateTime(ApplicationInfo info) {
        File file = new File(info.sourceDir); // apk
        return file.lastModified() / 1000;
    }

    private ArrayList<AppSnapshot> checkAppsInstalled(ArrayList<AppSnapshot> old) {
        PackageManager pm = mContext.getPackageManager();
        AppSnapshot ai;
        ArrayList<AppSnapshot> current = new ArrayList<AppSnapshot>();
        // Installed packages get a fresh snapshot whose first install time comes from the old
        // list; a missing package is kept only if it was in the old list, copied and marked
        // uninstalled, so a package never seen installed is not reported.
        for (String packageName : (Set<String>) sAppsPath.keySet()) {
            try {
                PackageInfo pi = pm
                        .getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                ai = new AppSnapshot(pi);
                ai.firstInstallTime = getFirstInstallTime(old, ai);
                current.add(ai);
            } catch (PackageManager.NameNotFoundException e) {
                ai = getLastAppInfo(old, packageName);
                if (ai != null)
                    current.add(ai);
            }
        }
        return current;
    }

    @SuppressLint("NewApi")
    static long getFirstInstallTime(PackageInfo info) {
        long result = 0;
        try {
            result = PackageInfo.class.getField("firstInstallTime").getLong(info);
        } catch (Throwable e) {
            Log.v(TAG, "getFirstInstallTime", e);
        }
        return result;
    }

    /**
     * Starts from the current install time and takes the first nonzero first install time stored
     * for the same package, so the value recorded earlier survives later reinstalls or updates.
     */
    private long getFirstInstallTime(ArrayList<AppSnapshot> old, AppSnapshot ai) {
        long result = ai.installTime;
        if (old == null || old.size() == 0)
            return result;

        for (AppSnapshot other : old) {
            if (TextUtils.equals(other.packageName, ai.packageName)) {
                if (other.firstInstallTime != 0) {
                    result = other.firstInstallTime;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns a copy so the entry in the old list is not changed when installed is set to false.
     */
    private AppSnapshot getLastAppInfo(ArrayList<AppSnapshot> old, String data) {
        if (old == null)
            return null;

        for (AppSnapshot other : old) {
            if (TextUtils.equals(other.packageName, data)) {
                AppSnapshot result = new AppSnapshot(other);
                result.installed = false;
                return result;
            }
        }
        return null;
    }

    private static final String STATUS_INSTALL = "install";
    private static final String STATUS_UNINSTALL = "uninstall";
    private static final String STATUS_UPDATE = "update";

    /**
     * A missing or uninstalled snapshot is "uninstall"; an old entry for the package with a
     * smaller install time gives "update"; otherwise "install", e.g. old 100 and current 200 give
     * "update", while both 200 give "install".
     */
    private String getAppStatus(ArrayList<AppSnapshot> old, AppSnapshot info) {
        if (info == null || !info.installed)
            return STATUS_UNINSTALL;
        if (old == null || old.size() == 0)
            return STATUS_INSTALL;

        for (AppSnapshot other : old) {
            if (TextUtils.equals(other.packageName, info.packageName)
                    && other.installTime < info.installTime) {
                return STATUS_UPDATE;
            }
        }
        return STATUS_INSTALL;
    }

    /**
     * A null current list gives null; otherwise there is one object per snapshot, in list order.
     */
    private JSONArray convertToJSON(ArrayList<AppSnapshot> old,
                                    ArrayList<AppSnapshot> current)
            throws JSONException {
        JSONArray result = null;
        if (current == null)
            return result;
        else
            result = new JSONArray();
        for (AppSnapshot info : current) {
            JSONObject infoObj = new JSONObject();
            infoObj.put(KEY_PACKAGE_ID, info.id);
            infoObj.put(KEY_PACKAGE_STATUS, getAppStatus(old, info));
            infoObj.put(KEY_PACKAGE_INSTALL_TIME, info.installTime);
            infoObj.put(KEY_PACKAGE_FIRST_INSTALL_TIME, info.firstInstallTime);
            infoObj.put(KEY_PACKAGE_VERSION_CODE, info.versionCode);
            result.put(infoObj);
        }
        return result;
    }

    /**
     * Replaces the file by deleting and recreating it; any failure is only logged, and both
     * streams are closed either way.
     */
    private static void writeObject(File file, Object obj) {
        ObjectOutputStream oos = null;
        FileOutputStream os = null;
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            os = new FileOutputStream(file.getAbsolutePath());
            oos = new ObjectOutputStream(os);
            oos.writeObject(obj);
        } catch (Throwable e) {
            Log.v(TAG, "writeObject", e);
        } finally {
            IoUtils.closeQuietly(TAG, oos);
            IoUtils.closeQuietly(TAG, os);
        }
    }

    /**
     * Any failure, such as a corrupt file or a stored object that is not an ArrayList, is logged
     * and gives null.
     */
    private static ArrayList readObject(File file) {
        ObjectInputStream ois = null;
        FileInputStream fi = null;
        try {
            fi = new FileInputStream(file);
            ois = new ObjectInputStream(fi);
            return (ArrayList) ois.readObject();
        } catch (Throwable e) {
            Log.v(TAG, "readObject", e);
        } finally {
            IoUtils.closeQuietly(TAG, ois);
            IoUtils.closeQuietly(TAG, fi);
        }
        return null;
    }
}
