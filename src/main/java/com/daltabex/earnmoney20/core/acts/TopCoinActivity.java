/*
 * Shows a ranked list of users fetched from the server through the "User.getTopCoin" call for the
 * stored country. onCreate binds an adapter to the users list and starts TopCoinTask. The task
 * builds the request from the "accountInfo" preferences on a background thread. Back on the UI
 * thread it appends the returned rows and notifies the adapter. An invalid session starts a
 * session refresh; other failures show a toast.
 */
package com.daltabex.earnmoney20.core.acts;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.daltabex.earnmoney20.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiClient;
import unnamed.AppConfig;
import unnamed.CoinFormatter;
import unnamed.SessionRefreshTask;

/**
 * The server's top earners of the user's country, in the order the server gives them.
 */
public class TopCoinActivity extends AppCompatActivity {

    public ListView listView;
    /**
     * Backing list of the adapter; rows are added to it in place, so the adapter shows them once
     * notifyDataSetChanged is called.
     */
    public List<JSONObject> users = new ArrayList<>();
    public ArrayAdapter<JSONObject> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_coin);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        listView = findViewById(R.id.list_view);
        listView.setEmptyView(findViewById(R.id.tv_empty));
        // getView is overridden because each row fills several views from one JSON object instead
        // of showing a single string.
        adapter = new ArrayAdapter<JSONObject>(this, R.layout.item_top_coin, users) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused, and each of its fields is overwritten, so nothing from
                // its previous user remains visible.
                View view = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.item_top_coin, parent, false);
                // The rank comes from the list position, so the first server row reads "1. name";
                // optString gives empty text for a missing field and optDouble gives NaN for a
                // missing balance.
                JSONObject user = getItem(position);
                ((TextView) view.findViewById(R.id.tv_user_name)).setText((position + 1) + ". " + user.optString("user_name"));
                ((TextView) view.findViewById(R.id.tv_balance)).setText(CoinFormatter.format(user.optDouble("balance")) + " Coin");
                Glide.with(TopCoinActivity.this).load(user.optString("url_avatar")).into((ImageView) view.findViewById(R.id.img_avatar));
                return view;
            }
        };
        listView.setAdapter(adapter);

        new TopCoinTask().execute();
    }

    public class TopCoinTask extends AsyncTask<Void, Void, JSONObject> {

        @Override
        public JSONObject doInBackground(Void... voids) {
            try {
                SharedPreferences prefs = getSharedPreferences("accountInfo", Context.MODE_PRIVATE);
                JSONObject data = new JSONObject();
                // org.json drops a key that is put with null, so a country missing from
                // preferences leaves the key out instead of sending null.
                data.put("country", prefs.getString("country", null));

                JSONObject userExecute = new JSONObject();
                userExecute.put("user_id", prefs.getString("userId", null));
                userExecute.put("country", prefs.getString("country", null));

                JSONObject postData = new JSONObject();
                postData.put("userExecute", userExecute);
                postData.put("inputData", data);

                JSONObject objectSend = new JSONObject();
                objectSend.put("request", "api");
                objectSend.put("function", "User.getTopCoin");
                objectSend.put("session_id", prefs.getString("sessionId", null));
                objectSend.put("parameters", postData);

                // The exact request text is kept in AppConfig.lastRequest just before it is sent.
                AppConfig.lastRequest = objectSend.toString();
                // Any failure, whether in sending or in parsing the reply, is logged and turned
                // into a null result.
                return new JSONObject(ApiClient.send(objectSend.toString()));
            } catch (Exception e) {
                Log.e("TopCoinActivity", e.toString());
                return null;
            }
        }

        @Override
        public void onPostExecute(JSONObject result) {
            try {
                // Status "0" marks success; a null result makes getString throw, which lands in
                // the catch block and shows the connect-error toast.
                if (result.getString("status").equals("0")) {
                    JSONArray data = result.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++)
                        users.add(data.getJSONObject(i));
                    adapter.notifyDataSetChanged();
                } else if (result.getString("message").startsWith("SESSION_INVALID:") && AppConfig.canRefreshSession) {
                    AppConfig.canRefreshSession = false;
                    new SessionRefreshTask(TopCoinActivity.this).execute();
                    Toast.makeText(TopCoinActivity.this, getString(R.string.session_invalid_reset_e), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(TopCoinActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(TopCoinActivity.this, getString(R.string.error_connect_server), Toast.LENGTH_SHORT).show();
                Log.e("TopCoinActivity", e.toString());
            }
        }
    }
}
