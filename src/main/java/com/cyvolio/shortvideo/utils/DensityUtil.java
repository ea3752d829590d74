package com.cyvolio.shortvideo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.cyvolio.shortvideo.R;
import com.cyvolio.shortvideo.view.dialog.LoadingDialog;

/**
 * dp/px conversion and the small screen hand-offs the publish and feed screens share.
 */
public class DensityUtil {

    // The screens are named rather than imported, so this helper builds on its own.
    private static final String LOGIN = "com.cyvolio.shortvideo.activity.LoginActivity";
    private static final String MAIN = "com.cyvolio.shortvideo.activity.MainActivity";
    private static final String PHONE = "com.cyvolio.shortvideo.activity.PhoneNumLoginActivity";
    private static final String WEB = "com.cyvolio.shortvideo.activity.WebPageActivity";

    public static final int REQUEST_LOGIN = 1001;
    public static final int REQUEST_BIND_PHONE = 1002;

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int px2dip(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }

    /** A loading dialog with the given text, not yet shown. */
    public static LoadingDialog createLoadingDialog(Context context, String message) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setMessage(message);
        return dialog;
    }

    /** Opens the login screen; the caller gets the result under {@link #REQUEST_LOGIN}. */
    public static void startLogin(Activity activity) {
        Intent intent = new Intent().setClassName(activity, LOGIN);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
    }

    /** Asks the user to bind a phone number before publishing. */
    public static void promptBindPhone(Activity activity) {
        Toast.makeText(activity, R.string.bind_phone_required, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent().setClassName(activity, PHONE);
        intent.putExtra("key_type", "bind");
        intent.putExtra("key_from", "publish");
        activity.startActivityForResult(intent, REQUEST_BIND_PHONE);
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent().setClassName(context, WEB);
        intent.putExtra("web_page_url", url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void showEncryptNotSupported(Context context) {
        Toast.makeText(context, R.string.video_encrypt_not_supported, Toast.LENGTH_SHORT).show();
    }

    /** Brings the main screen to the front, e.g. from an upload notification. */
    public static Intent getUploadIntent(Context context) {
        Intent intent = new Intent().setClassName(context, MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
}
