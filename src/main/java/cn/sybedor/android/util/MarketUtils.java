package cn.sybedor.android.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/**
 * Opens this app's page in an app market.
 */
public final class MarketUtils {

    private MarketUtils() {
    }

    private static Intent marketIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
    }

    /** The first market app that shows app pages, or null when none is installed. */
    public static ComponentName findMarketComponent(Context context) {
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(
                marketIntent(context), PackageManager.MATCH_DEFAULT_ONLY);
        if (infos == null || infos.isEmpty()) {
            return null;
        }
        ActivityInfo ai = infos.get(0).activityInfo;
        return new ComponentName(ai.packageName, ai.name);
    }

    public static void launchMarket(Context context, ComponentName component) {
        Intent intent = marketIntent(context);
        intent.setComponent(component);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
