/*
 * Signs in again in the background with the email kept in the "accountInfo" preferences.
 * doInBackground builds the User.login request with buildLoginRequest, sends it through ApiClient
 * and parses the reply. When the reply's status is "0", it stores the new session id and balance
 * back into the same preferences. onPostExecute then sets AppConfig.canRefreshSession back to true
 * on the main thread, whether the sign-in worked or not.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Signs in again with the stored account and keeps the new session id.
 */
public class SessionRefreshTask extends AsyncTask<Void, Void, JSONObject> {
    public Context context;

    public SessionRefreshTask(Context context) {
        // The application context is kept, so the task holds no activity that may be gone before
        // it ends.
        this.context = context.getApplicationContext();
    }

    @Override
    public JSONObject doInBackground(Void... params) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("accountInfo", Context.MODE_PRIVATE);
            JSONObject result = new JSONObject(ApiClient.send(buildLoginRequest(context, prefs.getString("email", ""))));
            if (result.getString("status").equals("0")) {
                JSONObject user = result.getJSONObject("data").getJSONObject("user");
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("sessionId", user.getString("session_id"));
                editor.putString("balance", result.getJSONObject("account").getString("balance"));
                editor.apply();
            }
            return result;
        } catch (Exception e) {
            Log.e("SessionRefreshTask", e.toString());
            // Any failure, from the network to a missing JSON key, is only logged, and the null
            // result still reaches onPostExecute.
            return null;
        }
    }

    /**
     * The User.login request for this email from this device.
     */
    public static String buildLoginRequest(Context context, String email) throws Exception {
        JSONObject inputData = new JSONObject();
        inputData.put("email", email);
        // With no stored id, device_id is sent as an empty string.
        inputData.put("device_id", context.getSharedPreferences("referrer_content", Context.MODE_PRIVATE).getString("gaid", ""));
        inputData.put("package_name", context.getPackageName());
        inputData.put("country", Locale.getDefault().getCountry());
        JSONObject parameters = new JSONObject();
        parameters.put("userExecute", new JSONObject());
        parameters.put("inputData", inputData);
        JSONObject request = new JSONObject();
        request.put("request", "api");
        request.put("function", "User.login");
        request.put("parameters", parameters);
        return request.toString();
    }

    @Override
    public void onPostExecute(JSONObject result) {
        AppConfig.canRefreshSession = true;
    }
}
