/*
 * Posts a notification with a custom layout; tapping it sends a broadcast to UpdateReceiver with
 * notification_type "update". A lazily built singleton holds an id counter, and the class uses
 * App's instance as its context. showNotification registers channel_01 on Android O and later,
 * builds the notification from view_notification_layout and posts it under a new id on each call.
 */
package com.galrolor.agriculture.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.galrolor.agriculture.R;
import com.galrolor.agriculture.base.App;
import com.galrolor.agriculture.push.UpdateReceiver;

public class NotificationUtil {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile NotificationUtil mInstance;
    /**
     * Read once when the class loads, so App's instance must already exist before this class is
     * first used.
     */
    private static Context mContext = App.Companion.getInstance();
    private int channelId = 1;

    public static NotificationUtil getInstance() {
        if (mInstance == null) {
            synchronized (NotificationUtil.class) {
                if (mInstance == null) {
                    mInstance = new NotificationUtil();
                }
            }
        }
        return mInstance;
    }

    public void showNotification() {
        RemoteViews bigView = new RemoteViews(mContext.getPackageName(), R.layout.view_notification_layout);

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        String id = "channel_01";
        String name = mContext.getString(R.string.app_name);
        String description = mContext.getString(R.string.app_name);

        // Notification channels exist only from Android O onward; on older versions the builder
        // ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel;
            mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 100});
            notificationManager.createNotificationChannel(mChannel);
        }
        Notification notification = new NotificationCompat.Builder(mContext, id)
                .setCustomBigContentView(bigView)
                .setCustomContentView(bigView)
                .setContentIntent(createIntent("update"))
                .setContent(bigView)
                .setSmallIcon(R.mipmap.icon79)
                .build();
        // Posts under the current id, for example 1, and then raises the counter to 2. This keeps
        // each notification separate instead of replacing the previous one.
        notificationManager.notify(channelId++, notification);
    }

    public PendingIntent createIntent(String type) {
        Intent clickIntent = new Intent(mContext, UpdateReceiver.class);
        clickIntent.putExtra("notification_type", type);
        clickIntent.setAction("com.dianping.kmm.receiver.click.notify"); // 唯一的
        // The fixed request code 965 and FLAG_UPDATE_CURRENT make every call reuse one
        // PendingIntent, with its extras replaced by the latest type.
        return PendingIntent.getBroadcast(mContext, 965, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
