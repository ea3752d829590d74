/*
 * Supplies this app's Config. It holds the OAuth consumer credentials chosen at class load, the
 * action prefix, the required service names and the local file root. The root is read from
 * preferences: the saved app_root_path, otherwise the path_sybedor folder under the EXTRA_STORAGE
 * value kept in the ID_STORAGE preferences, which itself falls back to the external storage
 * directory. createNotification returns null and reportLogExistDuration returns 0.
 */
package cn.sybedor.android;

import android.app.Notification;
import android.content.Context;
import android.os.Environment;

import cn.sybedor.android.sdk.config.EnvConfig;
import cn.sybedor.android.sdk.oauth.AccessType;
import cn.sybedor.android.sdk.oauth.SybedorOAuthSession;
import cn.sybedor.android.sdk.oauth.OAuthSession;
import cn.sybedor.android.service.Config;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.utils.PreferenceUtils;

import java.io.File;

public class MidConfig extends Config
{
  private static String CONSUMER_KEY;
  private static String CONSUMER_SECRET;
  private static final String OLD_EXTRA_STORAGE = "EXTRA_STORAGE";
  private static final String OLD_ID_STORAGE = "ID_STORAGE";
  private static final String PREF_APP_ROOT_PATH = "app_root_path";

  // the consumer credentials depend on the environment flag
  static
  {
    if (EnvConfig.alternateEnv)
    {
      CONSUMER_KEY = "YOUR_CONSUMER_KEY_A";
      CONSUMER_SECRET = "YOUR_CONSUMER_SECRET_A";
    }
    else
    {
      CONSUMER_KEY = "YOUR_CONSUMER_KEY_B";
      CONSUMER_SECRET = "YOUR_CONSUMER_SECRET_B";
    }
  }

  public MidConfig(Context context)
  {
    super(context);
  }

  /**
   * Returns the saved app root. When none is saved, it defaults to the path_sybedor folder under
   * the old storage path.
   */
  public static String getPreferenceAppPath(Context context)
  {
    PreferenceUtils prefs = PreferenceUtils.getPreferences(context, null);
    String oldSdCardPath = getPreferenceOldSdCardPath(context);
    File oldSdCardDir = new File(oldSdCardPath);
    // With nothing saved and external storage at /storage/emulated/0, the result is
    // /storage/emulated/0 joined with the path_sybedor string. A path stored by
    // setPreferenceAppPath wins over this default.
    return prefs.getString("app_root_path", new File(oldSdCardDir, context.getString(R.string.path_sybedor)).getAbsolutePath());
  }

  private static String getPreferenceOldSdCardPath(Context context)
  {
    // The EXTRA_STORAGE preference inside the ID_STORAGE preferences is read; if it is absent, the
    // external storage path is used.
    return PreferenceUtils.getPreferences(context, "ID_STORAGE").getString("EXTRA_STORAGE", Environment.getExternalStorageDirectory().getPath());
  }

  public static void setPreferenceAppPath(Context context, String appPath)
  {
    PreferenceUtils.getPreferences(context, null).edit().putString("app_root_path", appPath).commit();
  }

  @Override
  public Notification createNotification(KscService service)
  {
    return null;
  }

  @Override
  public OAuthSession generateEmptySession()
  {
    // Each call builds a new session from the static credentials selected in the static block.
    return new SybedorOAuthSession(this.mContext, CONSUMER_KEY, CONSUMER_SECRET, AccessType.SYBEDOR);
  }

  @Override
  public String getActionPrefix()
  {
    return "cn.sybedor.android";
  }

  @Override
  public String getLocalFileRoot()
  {
    // The root is looked up again on every call, so a path saved later with setPreferenceAppPath
    // takes effect.
    return getPreferenceAppPath(this.mContext);
  }

  @Override
  public String[] getRequireServices()
  {
    // The array size of 21 must match the highest index filled in, which is 20.
    String[] services = new String[21];
    services[0] = "account";
    services[1] = "file_info";
    services[2] = "file_oper";
    services[3] = "local_file";
    services[4] = "thumb";
    services[5] = "transport";
    services[6] = "upgrade";
    services[7] = "backup_image";
    services[8] = "backup_video";
    services[9] = "backup_music";
    services[10] = "backup_doc";
    services[11] = "backup_all";
    services[12] = "contact_sync";
    services[13] = "sms_backup";
    services[14] = "calllog_backup";
    services[15] = "web_server";
    services[16] = "product_operation";
    services[17] = "xiaomi_push";
    services[18] = "system_account_manager";
    services[19] = "authorize";
    services[20] = "report";
    return services;
  }

  @Override
  public long reportLogExistDuration()
  {
    return 0L;
  }
}
