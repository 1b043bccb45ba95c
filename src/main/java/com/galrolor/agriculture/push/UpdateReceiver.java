/*
 * Reacts only to broadcasts whose notification_type extra is "update". It opens MainActivity in a
 * new task and then posts that same string on the default EventBus.
 */
package com.galrolor.agriculture.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galrolor.agriculture.ui.main.MainActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 通知广播接收者
 */
public class UpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("-------UpdateReceiver", intent.toString());
        // 如果是我们发送的广播
        if ("update".equals(intent.getStringExtra("notification_type"))) {
            Intent intent1 = new Intent(context, MainActivity.class);
            // A receiver's context is not an Activity, so starting an Activity from here needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent1);
            EventBus.getDefault().post(intent.getStringExtra("notification_type"));
        }
    }
}
