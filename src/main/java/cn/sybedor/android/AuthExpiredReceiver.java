/*
 * Reacts to the configured AUTH_FAILED broadcast and ignores any other action. It sends the
 * application's exit broadcast and clears the account's notification. If the app is in the
 * foreground, it shows a toast and restarts at LoadingActivity; otherwise it posts an auth-expired
 * notification for the account.
 */
package cn.sybedor.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cn.sybedor.android.app.SybedorApplication;
import cn.sybedor.android.app.LoadingActivity;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.service.ConfigFactory;
import cn.sybedor.android.utils.AppInitializer;

public class AuthExpiredReceiver extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {
    if (ConfigFactory.getConfig(context).getAction("AUTH_FAILED").equals(intent.getAction()))
    {
      String account = intent.getStringExtra("account");
      SybedorApplication.getInstance().sendExitBroadcast(-1);
      NotificationHelper.clearAccountNotification(context, account);
      if (AppInitializer.isAppInForeground(context, -1))
      {
        Toast.makeText(context, R.string.toast_auth_expired, Toast.LENGTH_LONG).show();
        Intent loadingIntent = new Intent(context, LoadingActivity.class);
        // A logo time of 0 is passed as the LoadingActivity.logo_time extra.
        loadingIntent.putExtra("LoadingActivity.logo_time", 0);
        // NEW_TASK is required to start an activity from a receiver's context. CLEAR_TOP removes
        // any activities above an existing LoadingActivity.
        loadingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        loadingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Logger.info("AuthExpiredReceiver", "start logo in onReceive()");
        context.startActivity(loadingIntent);
      }
      else
      {
        NotificationHelper.showAuthExpiredNotification(context, account);
      }
    }
  }
}
