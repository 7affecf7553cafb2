/*
 * Restarts NotificationService whenever this receiver gets a broadcast, logging the action first.
 */
package com.evmebex.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evmebex.common.util.L;
import com.evmebex.notification.NotificationService;

public class BootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 监听开机事件
        String getAction = intent.getAction();
        // No action is filtered, so any broadcast delivered to this receiver starts the service.
        L.e("监控到的事件：" + getAction);

        // 重启Service
        Intent intentService = new Intent(context, NotificationService.class);
        intentService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(intentService);
    }

}
