/*
 * Keeps the recent-uploads widget in step with the signed-in account. Account events from the
 * account service are posted to a Handler and end in changeAccount, which restarts or stops a
 * loader of uploads newer than that account's saved clear time. Results come back through
 * onCursorLoaded, are handed to the shared list adapter and the widget host is told to redraw the
 * list. Taps on the clear button and on list rows return as start commands to this same service.
 * The Handler must exist before the listener is registered, and loading waits for the adapter,
 * which is created lazily in onGetViewFactory.
 */
package cn.sybedor.android.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import cn.sybedor.android.R;
import cn.sybedor.android.app.AppContext;
import cn.sybedor.android.app.LoadingActivity;
import cn.sybedor.android.app.ServiceHost;
import cn.sybedor.android.app.ServiceMessages;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.provider.FileCategory;
import cn.sybedor.android.provider.FileUris;
import cn.sybedor.android.provider.NotifyMode;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.IAccountListener;
import cn.sybedor.android.service.aidl.IAccountService;
import cn.sybedor.android.utils.PreferenceUtils;
import cn.sybedor.android.utils.SqlUtils;

import java.util.ArrayList;

public class LatestUploadRemoteViewService extends RemoteViewsService 
    implements Handler.Callback, Loader.OnLoadCompleteListener, ServiceHost {

    private static final String LOG_TAG = "LatestUploadListWidget:LatestUploadRemoteViewService";

    /**
     * Must match the action string RecentUploadWidget puts on its clear-button intent, or clear
     * taps from that view are ignored.
     */
    private static final String ACTION_CLEAR_LATEST_UPLOAD = 
            "action_clear_latest_upload";
    private static final String ACTION_LATEST_ITEM_CLICK =
            "action_latest_item_click";
    
    private static final int MSG_ACCOUNT_CHANGE = 1;
    
    /**
     * Preference key, stored per account, holding the millisecond time of the last clear.
     */
    private static final String SHARE_WIDGET_CLEAR_TIME = 
            "RecentUploadWidget:clear_time"; 
    
    private ServiceProvider serviceProvider;
    /**
     * Null or empty means no signed-in account; the widget then shows the login tip instead of the
     * list.
     */
    String account;
    
    Handler handler;
    private WidgetListAdapter adapter;
    private LatestUploadLoader loader;
    /**
     * True once the current load has ended or been stopped; updateWidget uses it to choose between
     * the empty text and the loading text.
     */
    private boolean loadDone = false;
    
    /**
     * Callbacks can come from outside the main thread, so each one only posts MSG_ACCOUNT_CHANGE
     * and leaves the work to handleMessage; a null payload means no account.
     */
    private IAccountListener accountListener = new IAccountListener.Stub() {

        @Override
        public void onCurrentAccountChanged(String oldAccount, String newAccount) 
                throws RemoteException {
            Logger.debug(LOG_TAG, String.format("onCurrentAccountChanged:" +
                    "oldAccount=%s,newAccount=%s",oldAccount,newAccount));
            handler.obtainMessage(MSG_ACCOUNT_CHANGE, newAccount).sendToTarget();
        }

        @Override
        public void onDeleteAccount(String account) throws RemoteException {
            Logger.debug(LOG_TAG, String.format("onDeleteAccount:account=%s",
                    account));
            // Deleting some other account leaves the widget alone; only removal of the shown
            // account clears it.
            if(TextUtils.equals(account,LatestUploadRemoteViewService.this.account)) {
                handler.obtainMessage(MSG_ACCOUNT_CHANGE,null).sendToTarget();
            }
        }

        @Override
        public void onLogined(String account) throws RemoteException {
            Logger.debug(LOG_TAG, String.format("onLogined:account=%s",
                    account));
            // A login to the account already shown is dropped to avoid a reload.
            if(!TextUtils.equals(account, LatestUploadRemoteViewService.this.account)) {
                handler.obtainMessage(MSG_ACCOUNT_CHANGE,account).sendToTarget();
            }
        }

        @Override
        public void onLogout(String account) throws RemoteException {
            Logger.debug(LOG_TAG, String.format("onLogout:account=%s",
                    account));
            if(TextUtils.equals(account, LatestUploadRemoteViewService.this.account) &&
                    TextUtils.equals(account, LatestUploadRemoteViewService.this.account)) {
                handler.obtainMessage(MSG_ACCOUNT_CHANGE,null).sendToTarget();
            }
        }
    };
    
    
    /**
     * A default of 0 puts no cutoff on the query, so an account that was never cleared sees all
     * its uploads.
     */
    private long getClearTime(String account) {
        return PreferenceUtils.getPreferences(
                LatestUploadRemoteViewService.this,account).getLong(SHARE_WIDGET_CLEAR_TIME, 0);
    }
    
    private void saveClearTime(String account,long currentTimeMillis) {
        PreferenceUtils.getPreferences(
                LatestUploadRemoteViewService.this,account)
                .getEditor().putLong(SHARE_WIDGET_CLEAR_TIME, currentTimeMillis).commit();
    }
    
    
    @Override
    public void onCreate() {
        // The Handler is created before dispatching event 0, because the account listener
        // registered for that event posts to it.
        super.onCreate();
        serviceProvider = ((AppContext)getApplication()).getServiceProvider();
        handler = new Handler(this);
        
        dispatchServiceEvent(0);
    }

    /**
     * Detaching and resetting the loader first stops late results from reaching a service that is
     * being torn down; event 1 then unregisters the account listener.
     */
    @Override
    public void onDestroy() {
        if(loader != null) {
            loader.unregisterListener(this);
            loader.reset();
        }
        super.onDestroy();
        dispatchServiceEvent(1);
    }
    
    private void clearLatestUpload() {
        // Without an account there is nothing to clear. Otherwise the new cutoff is saved and used
        // right away for a reload.
        if(!TextUtils.isEmpty(account)) {
            long currentTimeMillis = System.currentTimeMillis();
            saveClearTime(account, currentTimeMillis);
            startLoad(currentTimeMillis);
        }
    }
    
    /**
     * 开始从uris和clearTime加载数据，如果loader为null则重新创建，否则重新加载数
     * 据。
     * @param clearTime 只能加载大于clearTime的数据
     */
    private void loadUploadsSince(long clearTime) {
        // A loader that already exists only gets a new selection here; the caller's startLoad then
        // forces a reload so the new cutoff takes effect.
        if(loader != null) {
            String selection = SqlUtils.and(
                    "path NOT LIKE '/.klive/%'",
                    SqlUtils.format("%s>?",new String[]{"create_time"}));
            // create_time is compared in seconds, so the millisecond cutoff is divided by 1000;
            // for example, 5,500 ms becomes "5", matching rows with create_time of 6 or more.
            String selectionArgs[] = new String[]{
                    String.valueOf(clearTime / 1000)
                };
            loader.setSelection(selection);
            loader.setSelectionArgs(selectionArgs);
        } else {
            loader = new LatestUploadLoader(this, this);
            loader.setListener(new UploadLoadListener(this));
            Uri uri = FileUris.generateUri(
                    "/", 1,
                    127, FileCategory.FILE,
                    -1, null, NotifyMode.AUTO, true);

            String selection = SqlUtils.and(
                    "path NOT LIKE '/.klive/%'",
                    SqlUtils.format("%s>?",new String[]{"create_time"}));
            String selectionArgs[] = new String[]{
                    String.valueOf(clearTime / 1000)
                };
            
            loader.setUri(uri);
            loader.setProjection(null);
            loader.setSortOrder("create_time DESC ");
            loader.setSelection(selection);
            loader.setSelectionArgs(selectionArgs);
            loader.setSortOrder("create_time DESC ");
            // Id 1 is the only id onCursorLoaded acts on; results are delivered at most once every
            // 5 seconds.
            loader.registerListener(1, this);
            loader.setUpdateThrottle(5 * 1000);
        }
    }
    
    private void onItemClick(Intent intent) {
        // A Service context can only start an activity in a new task. NO_HISTORY and CLEAR_TASK
        // make the short-lived ActivityTransfer replace whatever that task held, and the row's
        // extras travel on to the file browser.
        Intent startSelfIntent = new Intent(this,ActivityTransfer.class);
        startSelfIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startSelfIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startSelfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        Bundle extras = intent.getExtras();
        extras.getString("account");
        startSelfIntent.putExtras(extras);
        startActivity(startSelfIntent);
    }
    
    /**
     * hasItems receives loadDone: true shows the empty-list text, false shows the loading text,
     * and either is used only when the adapter holds no rows.
     */
    private void updateWidget(boolean hasItems) {
        
        RemoteViews viewItem = new RemoteViews(
                getPackageName(),
                R.layout.widget_latest_upload);

        if(TextUtils.isEmpty(account)) {
            
            viewItem.setTextViewText(R.id.empty, 
                    getString(R.string.tip_widget_recent_upload_login));
            Intent intent = new Intent(this, LoadingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request codes 2, 1 and 0 keep the login, clear and row-click PendingIntents
            // distinct, so FLAG_CANCEL_CURRENT replaces only the one with the same code.
            PendingIntent pintent = PendingIntent.getActivity(this, 2, intent, 
                    PendingIntent.FLAG_CANCEL_CURRENT);
            viewItem.setOnClickPendingIntent(R.id.empty, pintent);
        } else {
            if(adapter != null && adapter.getCount() == 0) {
                viewItem.setTextViewText(R.id.empty, 
                        hasItems ? getString(R.string.tip_widget_recent_upload_empty):
                        getString(R.string.tip_widget_recent_upload_loading));
            }
        }
        
        Intent clearAllIntent = new Intent(this, LatestUploadRemoteViewService.class);
        clearAllIntent.setAction(ACTION_CLEAR_LATEST_UPLOAD);
        PendingIntent clearClickIntent = PendingIntent.getService(
                this, 1, clearAllIntent, 
                PendingIntent.FLAG_CANCEL_CURRENT);
        viewItem.setOnClickPendingIntent(R.id.clear, clearClickIntent);
        
        Intent remoteViewService = new Intent(this,LatestUploadRemoteViewService.class);
        viewItem.setRemoteAdapter(R.id.list,remoteViewService);
        viewItem.setEmptyView(R.id.list, R.id.empty);
        
        // The row-click template is set only for a signed-in account, so rows produce no click
        // intents while logged out.
        if(!TextUtils.isEmpty(account)) {
            Intent startSelfIntent = new Intent(this, LatestUploadRemoteViewService.class);
            startSelfIntent.setAction(ACTION_LATEST_ITEM_CLICK);
            PendingIntent pintent = PendingIntent.getService(
                    this, 0, startSelfIntent, 
                    PendingIntent.FLAG_CANCEL_CURRENT);
            viewItem.setPendingIntentTemplate(R.id.list, pintent);
        }
        
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        ComponentName thisWidget = new ComponentName(this,RecentUploadWidget.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        // The full view set is pushed to every instance of the widget, and the list is then asked
        // to re-query its adapter.
        appWidgetManager.updateAppWidget(appWidgetIds, viewItem);
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.list);
    }
    
    private void stopLoad() {
        if(loader != null && loader.isStarted()) {
            // loadDone is set before the list is emptied, so the next updateWidget shows the empty
            // text rather than the loading text.
            loadDone = true;
            loader.stopLoading();
            Logger.debug(LOG_TAG, "stopLoading");
            
            if(adapter != null && 
                    adapter.setItems((ArrayList) null)){
                notifyDataChanged();
            }
        }
    }
    
    /**
     * loadUploadsSince must run first because it creates the loader on first use; forceLoad reruns
     * an already started loader so it picks up the new cutoff.
     */
    private void startLoad(long clearTime) {
        loadUploadsSince(clearTime);
        loadDone = false;
        
        // The old rows are dropped at once, so the widget shows nothing of the previous account or
        // cutoff while loading.
        if(adapter != null && 
                adapter.setItems((ArrayList) null)){
            notifyDataChanged();
        }
        
        if(!loader.isStarted()) {
            loader.startLoading();
            Logger.debug(LOG_TAG, "startLoading");
        } else {
            loader.forceLoad();
            Logger.debug(LOG_TAG, "forceLoad");
        }
    }
    
    private void changeAccount(String account) {
        // An empty or null account passes even when unchanged, so repeated logouts still stop
        // loading and redraw the login tip.
        if(!TextUtils.equals(this.account,account) || TextUtils.isEmpty(account)) {
            Logger.debug(LOG_TAG,String.format(
                    "Account changed current account is %s " +
                    "old account is %s mRemoteViewFactory==null is %b",
                    account,
                    this.account,
                    (adapter == null)));
            this.account = account;
            // Before onGetViewFactory has built the adapter, only the account is stored; the load
            // then starts when the adapter is created.
            if(adapter != null) {
                adapter.setAccount(account);
                if(!TextUtils.isEmpty(this.account)) {
                    startLoad(getClearTime(account));
                    
                } else {
                    stopLoad();
                }
            }
            updateWidget(loadDone);
        }
    }
    
    private void notifyDataChanged() {
        Context context = getApplicationContext();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context,RecentUploadWidget.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.list);
        Logger.debug(LOG_TAG,"refresh list view.");
    }
    
    protected void dispatchServiceEvent(int eventId,Object ... params) {
        ServiceMessages.obtain(
                this, eventId, params).sendToTarget();
    }

    /**
     * Rows arrive as a parcelable list in the cursor's extras under "items"; a null cursor or a
     * missing key is treated as no rows.
     */
    public void onCursorLoaded(Loader loader, Cursor c) {
        if (loader.getId() == 1) {
            loadDone = true;
            
            ArrayList<WidgetItem> items = null;
            if(c != null) {
                if(c.getExtras().containsKey("items")) {
                    items = c.getExtras().getParcelableArrayList("items");
                }
            }
            if(adapter != null && 
                    adapter.setItems(items)) {
                notifyDataChanged();
            }
            // The empty view is redrawn only when no rows came back, switching its text from
            // loading to empty; a non-empty list shows itself.
            if(items == null || items.size() == 0) {
                updateWidget(loadDone);
            }
            
            Logger.debug(LOG_TAG,
                    String.format("onLoadComplete itemCount=%d",
                            items == null ? 0 : items.size()));
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_ACCOUNT_CHANGE:
            // The payload is null when the account was removed or logged out, which leads
            // changeAccount to stop loading.
            changeAccount(msg.obj == null ? null : (String)msg.obj);
            return true;
        default:
            break;
        }
        return false;
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // One adapter serves every widget instance and is built only once; it starts loading right
        // away if an account is already known.
        if(adapter == null) {
            adapter = new WidgetListAdapter(this);
            adapter.setAccount(account);
            if(!TextUtils.isEmpty(account)) {
                startLoad(getClearTime(account));
            }
        }
        return adapter;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts the service after killing it.
        String action = intent == null ? null : intent.getAction();
        if(!TextUtils.isEmpty(action)) {
            if(TextUtils.equals(action, ACTION_CLEAR_LATEST_UPLOAD)) {
                clearLatestUpload();
            } else if(TextUtils.equals(action, ACTION_LATEST_ITEM_CLICK)) {
                onItemClick(intent);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void performServiceReady(ServiceProvider provider, int serviceId,
            Object... serviceArgs) {
        switch (serviceId) {
        // An empty current account is passed on unchanged. A non-empty one is kept only if
        // isLogined confirms it, otherwise null, so the widget falls back to the login tip.
        case 0: // 由onCreate发出
            IAccountService accountService = provider.getService(IAccountService.class);
            try {
                accountService.registAccountListener(accountListener);
                String currentAccount = accountService.getCurrentAccount();
                changeAccount(TextUtils.isEmpty(currentAccount)
                        ? currentAccount : accountService.isLogined(currentAccount, false) ? currentAccount : null);
            } catch (RemoteException e) {
                Logger.error(LOG_TAG, e);
            }
            break;
        case 1: // 由onDestroy发出
            accountService = provider.getService(IAccountService.class);
            try {
                accountService.unregistAccountListener(accountListener);
            } catch (RemoteException e) {
                Logger.error(LOG_TAG, e);
            }
            break;
        // Takes the current account as it is, without the login check done for event 0.
        case 2:
            accountService = provider.getService(IAccountService.class);
            try {
                String currentAccount = accountService.getCurrentAccount();
                changeAccount(currentAccount);
            } catch (RemoteException e) {
                Logger.error(LOG_TAG, e);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onLoadComplete(Loader loader, Object obj) {
        onCursorLoaded(loader, (Cursor) obj);
    }

}
