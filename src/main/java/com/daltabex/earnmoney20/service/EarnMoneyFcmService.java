package com.daltabex.earnmoney20.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.daltabex.earnmoney20.MainActivity;

import unnamed.AppConfig;
import unnamed.NotificationCompat;
import unnamed.TaskStackBuilder;

public class EarnMoneyFcmService extends FirebaseMessagingService {
    public int notificationId = 0;

    @Override
    public void onMessageReceived(RemoteMessage message) {

        if (AppConfig.debugEnabled) {
            Log.d("EarnMoneyFcmService", "Push: " + message.c().b());
        }
        try {
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this);
            mBuilder.e(2131623937);
            mBuilder.b(getApplicationContext().getString(2131820605));
            mBuilder.a((CharSequence) message.c().a());

            Intent resultIntent = new Intent(this, MainActivity.class);

            TaskStackBuilder stackBuilder = TaskStackBuilder.a(this);

            stackBuilder.a(MainActivity.class);

            stackBuilder.a(resultIntent);
            PendingIntent resultPendingIntent = stackBuilder.a(0, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.a(resultPendingIntent);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            //id allows you to update the notification later on.
            if (mNotificationManager != null) {
                mNotificationManager.notify(notificationId++, mBuilder.a());
            }

        } catch (Exception e) {
            Log.e("EarnMoneyFcmService", e.toString());
        }

        super.onMessageReceived(message);
    }

}
