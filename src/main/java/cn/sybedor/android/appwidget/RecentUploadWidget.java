/*
 * Defines the recent-uploads home-screen widget: each update binds its list to
 * LatestUploadRemoteViewService and wires the empty view to LoadingActivity and the clear button
 * back to that service. The service is also started so it can keep redrawing the widget when
 * accounts change, and it is stopped once the last widget instance is removed.
 */
package cn.sybedor.android.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import cn.sybedor.android.R;
import cn.sybedor.android.app.LoadingActivity;

public class RecentUploadWidget extends AppWidgetProvider {

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Runs when the last instance of this widget is deleted; nothing is left to draw, so the
        // long-running service is stopped.
        Intent serviceIntent = new Intent(context, LatestUploadRemoteViewService.class);
        context.stopService(serviceIntent);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        
        // Starting the service, not only binding the list to it, keeps it running to redraw the
        // widget on account changes, where the platform allows a start from the background.
        try {
            context.startService(new Intent(context, LatestUploadRemoteViewService.class));
        } catch (IllegalStateException e) {
            // Background start refused; the list binding below still applies the widget views.
        }
        
        Intent serviceIntent = new Intent(context, LatestUploadRemoteViewService.class);
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        
        RemoteViews viewItem = new RemoteViews(context.getPackageName(), R.layout.widget_latest_upload);
        viewItem.setRemoteAdapter(R.id.list, serviceIntent);
        viewItem.setEmptyView(R.id.list, R.id.empty);
        
        Intent intent = new Intent(context, LoadingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request codes and the action string match those used in the service's updateWidget,
        // so either side's PendingIntent replaces the other's instead of adding a second one.
        PendingIntent pintent = PendingIntent.getActivity(context, 2, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        viewItem.setOnClickPendingIntent(R.id.empty, pintent);
        
        Intent clearAllIntent = new Intent(context, LatestUploadRemoteViewService.class);
        clearAllIntent.setAction("action_clear_latest_upload");
        PendingIntent clearClickIntent = PendingIntent.getService(context, 1, clearAllIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        viewItem.setOnClickPendingIntent(R.id.clear, clearClickIntent);
        
        appWidgetManager.updateAppWidget(appWidgetIds, viewItem);
    }

}
