/*
 * Checks that NotificationStore keeps one entry per message id and that NotificationActivity lists
 * the stored messages newest first, with HTML content shown as plain text. The store writes
 * through the application context and is closed before the activity is built, so the list shows
 * only what the store saved.
 */
package com.daltabex.earnmoney20.core.notify;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daltabex.earnmoney20.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.NotificationItem;
import unnamed.NotificationStore;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    /**
     * The content is bold HTML followed by the title, so a rendered row should read "Hello " plus
     * the title.
     */
    static NotificationItem item(String id, String date, String title) {
        NotificationItem item = new NotificationItem();
        item.setMessageId(id);
        item.setDate(date);
        item.setTitle(title);
        item.setContentHtml("<b>Hello</b> " + title);
        item.setImportanceLevel(1);
        return item;
    }

    @Test
    public void storesEachMessageOnceAndListsNewestFirst() {
        NotificationStore store = new NotificationStore(RuntimeEnvironment.getApplication());
        store.add(item("m1", "2024-01-01 10:00:00", "Welcome"));
        store.add(item("m2", "2024-01-02 10:00:00", "Bonus"));
        // This repeats the first message id, so the count stays at two.
        store.add(item("m1", "2024-01-01 10:00:00", "Welcome"));
        assertEquals(2, store.getCount());
        store.close();

        ListView list = Robolectric.buildActivity(NotificationActivity.class).setup().get().listView;
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Position 0 holds the item with the later date, although it was added second.
        assertEquals("Bonus", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("2024-01-02 10:00:00", ((TextView) row.findViewById(R.id.tv_date)).getText().toString());
        // The bold tag is dropped when shown, leaving only its text.
        assertEquals("Hello Bonus", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
    }
}
