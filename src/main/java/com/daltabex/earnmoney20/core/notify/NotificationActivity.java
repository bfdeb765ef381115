/*
 * Shows the saved notifications as a list, each row giving a title, a date and content rendered
 * from HTML. All of the work happens once in onCreate. It sets up the toolbar with an up arrow
 * that goes back, fills a list view from a NotificationStore through an inline ArrayAdapter, then
 * closes the store.
 */
package com.daltabex.earnmoney20.core.notify;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.daltabex.earnmoney20.R;

import unnamed.NotificationItem;
import unnamed.NotificationStore;

/**
 * Lists the notifications kept in NotificationStore, newest first.
 */
public class NotificationActivity extends AppCompatActivity {

    public ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        NotificationStore store = new NotificationStore(this);
        listView = findViewById(R.id.list_view);
        // When the adapter holds no items, the list hides and tv_empty is shown in its place.
        listView.setEmptyView(findViewById(R.id.tv_empty));
        // getNotifications is evaluated here as a constructor argument, while the store is still
        // open; store.close() further down must stay after this call.
        listView.setAdapter(new ArrayAdapter<NotificationItem>(this, R.layout.item_notification, store.getNotifications()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused as it is, and a new item_notification row is inflated
                // only when convertView is null.
                View view = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.item_notification, parent, false);
                NotificationItem item = getItem(position);
                ((TextView) view.findViewById(R.id.tv_title)).setText(item.getTitle());
                ((TextView) view.findViewById(R.id.tv_date)).setText(item.getDate());
                ((TextView) view.findViewById(R.id.tv_content)).setText(Html.fromHtml(item.getContentHtml()));
                return view;
            }
        });
        store.close();
    }
}
