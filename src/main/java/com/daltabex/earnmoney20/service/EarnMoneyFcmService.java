/*
 * Turns each incoming push message into a system notification. It uses the app name as the title
 * and the message's notification body as the text, and tapping it opens the main screen on top of
 * its parent back stack.
 */
package com.daltabex.earnmoney20.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.daltabex.earnmoney20.MainActivity;
import com.daltabex.earnmoney20.R;

import unnamed.AppConfig;

public class EarnMoneyFcmService extends FirebaseMessagingService {
    /**
     * Incremented for each message, so every notification gets its own id and none replaces an
     * earlier one. It starts at 0 for each new service instance.
     */
    public int notificationId = 0;

    @Override
    public void onMessageReceived(RemoteMessage message) {

        if (AppConfig.debug) {
            Log.d("EarnMoneyFcmService", "Push: " + message.getNotification().getTitle());
        }
        try {
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this, "earnmoney");
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
            mBuilder.setContentTitle(getApplicationContext().getString(R.string.app_name));
            mBuilder.setContentText((CharSequence) message.getNotification().getBody());

            Intent resultIntent = new Intent(this, MainActivity.class);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

            // Adds the parent chain declared for MainActivity, so Back from the opened screen goes
            // up through its parents.
            stackBuilder.addParentStack(MainActivity.class);

            stackBuilder.addNextIntent(resultIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one
            // PendingIntent, whose contents are updated each time.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            //id allows you to update the notification later on.
            if (mNotificationManager != null) {
                // Android 8 and later drop a notification whose channel does not exist.
                if (Build.VERSION.SDK_INT >= 26)
                    mNotificationManager.createNotificationChannel(new NotificationChannel("earnmoney", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
                mNotificationManager.notify(notificationId++, mBuilder.build());
            }

        } catch (Exception e) {
            // Any failure while building or posting is logged and that message produces no
            // notification.
            Log.e("EarnMoneyFcmService", e.toString());
        }

        super.onMessageReceived(message);
    }

}
