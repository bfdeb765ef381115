/*
 * Shows a list of games fetched from the server for the signed-in user. onCreate sets up the
 * toolbar and a RecyclerView bound to the shared games list, then starts LoadGamesTask. The task
 * builds an api request for App.getListGamesToPlay from the userId and sessionId in the
 * accountInfo preferences and sends it off the main thread. Back on the main thread, each data
 * entry becomes a GameItem appended to games, and the adapter is refreshed. Any failure in
 * onCreate is caught and printed, leaving the screen as far as it got.
 */
package com.daltabex.earnmoney20.core.acts;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltabex.earnmoney20.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.GameListAdapter;
import unnamed.GameItem;

public class ListGameActivity extends AppCompatActivity {

    /**
     * Shared by the adapter and LoadGamesTask; the task only appends, and the adapter shows new
     * items after notifyDataSetChanged.
     */
    public List<GameItem> games = new ArrayList<>();
    public GameListAdapter adapter;
    public RecyclerView recyclerView;
    public Toolbar toolbar;
    public SharedPreferences prefs;
    public final String tag = ListGameActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            prefs = getSharedPreferences("accountInfo", Context.MODE_PRIVATE);
            setContentView(R.layout.activity_game);

            toolbar = findViewById(R.id.toolbar);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.primaryColor));
            }

            if (toolbar != null) {
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }

            recyclerView = findViewById(R.id.game_rec_view);

            // The adapter holds this same list, so items added later need only a refresh, not a
            // new adapter.
            adapter = new GameListAdapter(this, games);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(adapter);

            // Starts after the adapter is attached, so results can show as soon as onPostExecute
            // adds them.
            new LoadGamesTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class LoadGamesTask extends AsyncTask<Void, Void, JSONObject> {

        @Override
        public JSONObject doInBackground(Void... params) {
            try {
                JSONObject object = new JSONObject();
                JSONObject parameters = new JSONObject();

                JSONObject userExecute = new JSONObject();
                // Missing preference values are sent as empty strings rather than left out.
                userExecute.put("user_id", prefs.getString("userId", ""));

                JSONObject inputData = new JSONObject();
                inputData.put("os", "android");

                parameters.put("userExecute", userExecute);
                parameters.put("inputData", inputData);

                // The envelope has request, function, session_id and parameters; parameters holds
                // userExecute with user_id and inputData with os set to android.
                object.put("request", "api");
                object.put("function", "App.getListGamesToPlay");
                object.put("session_id", prefs.getString("sessionId", ""));
                object.put("parameters", parameters);

                // Any network or parse failure returns null, which onPostExecute reports.
                return new JSONObject(ApiClient.send(object.toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(JSONObject jObj) {
            super.onPostExecute(jObj);
            if (jObj != null) {
                try {
                    // Only status "0" counts as success; any other status leaves the list
                    // unchanged. Every entry must have all five keys, or parsing stops at that
                    // entry and the list shows the entries read before it.
                    if (jObj.getString("status").equals("0")) {
                        JSONArray jArr = jObj.getJSONArray("data");
                        for(int i=0;i<jArr.length();i++) {
                            JSONObject jobj = jArr.getJSONObject(i);
                            GameItem game = new GameItem();
                            game.setGameCode(jobj.getString("game_code"));
                            game.setIconUrl(jobj.getString("game_icon_url"));
                            game.setTextGuide(jobj.getString("game_text_guide"));
                            game.setTitle(jobj.getString("game_title"));
                            game.setUrl(jobj.getString("game_url"));
                            games.add(game);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    Log.e(tag, e.toString());
                    // Refreshing here lets the entries parsed before the failure appear.
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(ListGameActivity.this, getString(R.string.error_connect_server), Toast.LENGTH_LONG).show();
            }
        }
    }
}
