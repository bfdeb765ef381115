/*
 * Shows the server's offers as AppCoin rows in a ListView, with an empty view while none are
 * loaded. Each onResume starts an OffersTask, which builds an App.getListOffers request from the
 * accountInfo preferences and posts it on a background thread. Back on the main thread, the task
 * refills the shared offers list and notifies the adapter. A tap passes the tapped AppCoin to
 * DetailAppActivity as the appCoin extra. A reply whose message starts with SESSION_INVALID: sends
 * the user to LoginActivity, guarded by AppConfig.sessionActive.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.daltabex.earnmoney20.R;
import com.daltabex.earnmoney20.core.acts.DetailAppActivity;
import com.daltabex.earnmoney20.core.login.LoginActivity;
import com.daltabex.earnmoney20.entity.AppCoin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The offers tab: the server's apps to install for coins. A tap opens the offer's detail screen.
 */
public class OffersFragment extends Fragment {
    /**
     * The adapter shares this list by reference. OffersTask refills this same list, so the
     * ListView sees the new rows after notifyDataSetChanged.
     */
    public List<AppCoin> offers = new ArrayList<AppCoin>();
    public OfferAdapter adapter;
    public ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewLayout = inflater.inflate(R.layout.fragment_offers, container, false);
        listView = viewLayout.findViewById(R.id.offerList);
        listView.setEmptyView(viewLayout.findViewById(R.id.offerEmpty));
        adapter = new OfferAdapter(requireContext(), offers);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), DetailAppActivity.class);
                // position indexes offers directly, which matches the adapter's rows because both
                // read the same list.
                intent.putExtra("appCoin", offers.get(position));
                startActivity(intent);
            }
        });
        return viewLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every return, so an offer credited meanwhile drops out of the list.
        new OffersTask(getActivity().getApplicationContext()).execute();
    }

    public class OfferAdapter extends ArrayAdapter<AppCoin> {
        public OfferAdapter(Context context, List<AppCoin> items) {
            super(context, R.layout.item_offer, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_offer, parent, false);
            }
            AppCoin appCoin = getItem(position);
            ((TextView) convertView.findViewById(R.id.offerName)).setText(appCoin.getAppName());
            ((TextView) convertView.findViewById(R.id.offerCoin)).setText("+ " + appCoin.getCoin() + " Coin");
            // Shows the launcher icon while the image loads, and keeps it if the load fails.
            Glide.with(getContext()).load(appCoin.getIconUrl()).placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher).into((ImageView) convertView.findViewById(R.id.offerIcon));
            return convertView;
        }
    }

    /**
     * An inner class, so that onPostExecute can reach the fragment's offers list and adapter.
     */
    public class OffersTask extends AsyncTask<Void, Void, JSONArray> {
        public Context context;

        public OffersTask(Context context) {
            this.context = context;
        }

        @Override
        public JSONArray doInBackground(Void... params) {
            try {
                SharedPreferences prefs = context.getSharedPreferences("accountInfo", Context.MODE_PRIVATE);
                JSONObject inputData = new JSONObject();
                // The country goes into both inputData and userExecute. A missing preference is
                // put as null, and JSONObject.put with null removes the key, so that key is left
                // out of the request.
                inputData.put("country", prefs.getString("country", null));
                inputData.put("package_name", context.getPackageName());
                JSONObject userExecute = new JSONObject();
                userExecute.put("user_id", prefs.getString("userId", null));
                userExecute.put("country", prefs.getString("country", null));
                JSONObject parameters = new JSONObject();
                parameters.put("userExecute", userExecute);
                parameters.put("inputData", inputData);
                // The request takes this shape:
                // {"request":"api","function":"App.getListOffers","session_id":…,"parameters":{"userExecute":{user_id,country},"inputData":{country,package_name}}}.
                JSONObject postData = new JSONObject();
                postData.put("request", "api");
                postData.put("function", "App.getListOffers");
                postData.put("session_id", prefs.getString("sessionId", null));
                postData.put("parameters", parameters);
                JSONObject jsonResult = new JSONObject(ApiClient.send(postData.toString()));
                // Status "0" marks success. If status or message is missing, getString throws; the
                // catch below handles it and the task returns null.
                if (jsonResult.getString("status").equals("0")) {
                    return jsonResult.getJSONArray("data");
                }
                // sessionActive is checked, then cleared, so only the first task that sees the
                // invalid session opens the login screen.
                if (jsonResult.getString("message").startsWith("SESSION_INVALID:") && AppConfig.sessionActive) {
                    AppConfig.sessionActive = false;
                    Intent i = new Intent(context, LoginActivity.class);
                    // The context here is the application context, not an Activity, so starting an
                    // activity from it needs FLAG_ACTIVITY_NEW_TASK.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            } catch (Exception e) {
                Log.e("OffersFragment", e.toString());
            }
            // null covers both an error reply and an exception; onPostExecute then leaves the
            // offers already shown.
            return null;
        }

        @Override
        public void onPostExecute(JSONArray result) {
            if (result == null || adapter == null) {
                return;
            }
            // Clearing and refilling the same list keeps the adapter's reference to it valid.
            offers.clear();
            for (int i = 0; i < result.length(); i++) {
                // optJSONObject returns null for an element that is not an object, and that null
                // is passed to the AppCoin constructor as it is.
                offers.add(new AppCoin(result.optJSONObject(i)));
            }
            adapter.notifyDataSetChanged();
        }
    }
}
