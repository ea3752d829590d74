/*
 * Forwards the account, title, summary and url extras of the configured ACTIVITIES broadcast to
 * NotificationHelper.notifyActivities. Intents with any other action are ignored.
 */
package cn.sybedor.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.sybedor.android.service.ConfigFactory;

public class ProductOperationReceiver extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {
    if (ConfigFactory.getConfig(context).getAction("ACTIVITIES").equals(intent.getAction()))
    {
      String account = intent.getStringExtra("account");
      String title = intent.getStringExtra("title");
      String summary = intent.getStringExtra("summary");
      String url = intent.getStringExtra("url");
      NotificationHelper.notifyActivities(context, account, title, summary, url);
    }
  }
}
