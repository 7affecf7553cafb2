/*
 * Opens the web page carried in a notification's argsBundle extra. If the app process is alive, it
 * starts the main tab screen and the WebviewShow page together as one back stack. Otherwise it
 * launches the app through its launch intent and passes the same values on in a new argsBundle.
 * Intents without argsBundle are ignored.
 */
package com.evmebex.broadcast;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evmebex.MainTabActivity;
import com.evmebex.common.util.L;
import com.evmebex.notification.SystemUtils;
import com.evmebex.webview.WebviewShow;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    @SuppressLint("NewApi")
    public void onReceive(Context context, Intent intent) {
        // 接收通知内容
        Bundle argBundle = intent.getBundleExtra("argsBundle");
        if (argBundle != null) {
            String webUrl = argBundle.getString("webUrl");
            String visible_more = argBundle.getString("visible_more");

            // Liveness is checked by package name, and it decides whether the detail page can be
            // opened directly.
            if (SystemUtils.isAppAlive(context, "com.evmebex")) {
                L.e("NotificationReceiver：App在线");

                Intent mainIntent = new Intent(context, MainTabActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Intent detailIntent = new Intent(context, WebviewShow.class);
                detailIntent.putExtra("webUrl", webUrl);
                detailIntent.putExtra("visible_more", visible_more);

                // startActivities puts mainIntent below detailIntent, so backing out of the web
                // page lands on the main tabs.
                Intent[] intents = { mainIntent, detailIntent };
                context.startActivities(intents);

            } else {
                L.e("NotificationReceiver：App不在线");

                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.evmebex");
                // Together these flags start or bring forward the app's task from this
                // non-activity context.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                Bundle argsBundle = new Bundle();
                argsBundle.putString("webUrl", webUrl);
                argsBundle.putString("visible_more", visible_more);
                // The key matches the one read at the top of this method, so the launched activity
                // can read webUrl and visible_more the same way.
                launchIntent.putExtra("argsBundle", argsBundle);
                context.startActivity(launchIntent);
            }

        }
    }


}
