package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daltabex.earnmoney20.entity.AppCoin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The device's own records: the server's notifications, one per message id, and the offers the
 * user clicked (state 0), opened (state 1) and got credited for (state 2), one per offer and state.
 */
public class NotificationStore extends SQLiteOpenHelper {
    public Context context;

    public NotificationStore(Context context) {
        super(context, "earnmoney.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE notifications (message_id TEXT PRIMARY KEY, title TEXT, date TEXT, content_html TEXT, importance_level INTEGER)");
        db.execSQL("CREATE TABLE apps (app_code TEXT, state INTEGER, app_name TEXT, icon_url TEXT, coin TEXT, from_ads_network TEXT, campaign_id TEXT, date TEXT, PRIMARY KEY (app_code, state))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public int getCount() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM notifications", null);
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * A message id already stored keeps its first copy.
     */
    public void add(NotificationItem item) {
        ContentValues values = new ContentValues();
        values.put("message_id", item.getMessageId());
        values.put("title", item.getTitle());
        values.put("date", item.getDate());
        values.put("content_html", item.getContentHtml());
        values.put("importance_level", item.getImportanceLevel());
        getWritableDatabase().insertWithOnConflict("notifications", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Newest date first.
     */
    public List<NotificationItem> getNotifications() {
        List<NotificationItem> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT message_id, title, date, content_html, importance_level FROM notifications ORDER BY date DESC", null);
        try {
            while (cursor.moveToNext()) {
                NotificationItem item = new NotificationItem();
                item.setMessageId(cursor.getString(0));
                item.setTitle(cursor.getString(1));
                item.setDate(cursor.getString(2));
                item.setContentHtml(cursor.getString(3));
                item.setImportanceLevel(cursor.getInt(4));
                list.add(item);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public void saveClick(AppCoin appCoin) {
        saveAppState(appCoin, 0, new Date(), null, 0);
    }

    /**
     * Records the offer in the given state, replacing an earlier record of that state. A null date
     * means now; a null name and a coin of 0 take the offer's own.
     */
    public void saveAppState(AppCoin appCoin, int state, Date date, String appName, int coin) {
        ContentValues values = new ContentValues();
        values.put("app_code", appCoin.getAppCode());
        values.put("state", state);
        values.put("app_name", appName != null ? appName : appCoin.getAppName());
        values.put("icon_url", appCoin.getIconUrl());
        values.put("coin", coin != 0 ? String.valueOf(coin) : String.valueOf(appCoin.getCoin()));
        values.put("from_ads_network", appCoin.getFromAdsNetwork());
        values.put("campaign_id", appCoin.getCampaignId());
        values.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date != null ? date : new Date()));
        getWritableDatabase().insertWithOnConflict("apps", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The offer's package is installed and a click on it was saved first.
     */
    public boolean canCheckInstall(AppCoin appCoin) {
        if (!CoinFormatter.isAppInstalled(context, appCoin.getAppCode()))
            return false;
        Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM apps WHERE app_code = ? AND state = 0", new String[]{appCoin.getAppCode()});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * The records of one state, newest first, with columns _id, app_name, coin, date and icon_url
     * (for a CursorAdapter).
     */
    public Cursor getApps(int state) {
        return getReadableDatabase().rawQuery("SELECT rowid AS _id, app_name, coin, date, icon_url FROM apps WHERE state = ? ORDER BY date DESC", new String[]{String.valueOf(state)});
    }
}
