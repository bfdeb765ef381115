/*
 * Feeds EarnMoneyFcmService a push message built from a notification bundle and checks what it
 * posts. It expects exactly one notification, whose text is the message body and whose content
 * intent ends by opening MainActivity. TestHost.device prepares the device first, and the service
 * is created by Robolectric and then called directly.
 */
package com.daltabex.earnmoney20;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.daltabex.earnmoney20.service.EarnMoneyFcmService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EarnMoneyFcmServiceTest {

    @Test
    public void aPushPostsANotificationThatOpensMain() {
        TestHost.device();
        EarnMoneyFcmService service = Robolectric.buildService(EarnMoneyFcmService.class).create().get();
        Bundle bundle = new Bundle();
        bundle.putString("gcm.notification.title", "Bonus");
        bundle.putString("gcm.notification.body", "You got 50 coins");
        bundle.putString("gcm.n.e", "1");
        service.onMessageReceived(new RemoteMessage(bundle));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = Shadows.shadowOf(manager).getAllNotifications();
        // Exactly one notification is expected for the single message received.
        assertEquals(1, posted.size());
        assertEquals("You got 50 coins", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent[] opens = Shadows.shadowOf(posted.get(0).contentIntent).getSavedIntents();
        // Only the last saved intent is checked, so any intents before it are left unconstrained.
        assertEquals(MainActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());
    }
}
