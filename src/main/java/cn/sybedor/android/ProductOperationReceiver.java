package cn.sybedor.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.sybedor.android.service.ConfigFactory;

public class ProductOperationReceiver extends BroadcastReceiver
{
  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    // Only the configured activities action is handled. Account, title, summary and url are passed
    // on as they are and may be null.
    if (ConfigFactory.getConfig(paramContext).getAction("ACTIVITIES").equals(paramIntent.getAction()))
    {
      String str1 = paramIntent.getStringExtra("account");
      String str2 = paramIntent.getStringExtra("title");
      String str3 = paramIntent.getStringExtra("summary");
      String str4 = paramIntent.getStringExtra("url");
      NotificationHelper.notifyActivities(paramContext, str1, str2, str3, str4);
    }
  }
}
