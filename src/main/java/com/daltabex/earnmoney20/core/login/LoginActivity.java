/*
 * Signs the user in with an email address and stores the returned account and config. onCreate
 * skips the form when a session id is stored and AppConfig.sessionActive is set; otherwise it
 * shows the form. The button starts LoginTask, which sends the request built by
 * SessionRefreshTask.buildLoginRequest in the background and handles the reply on the UI thread. A
 * successful reply fills the "accountInfo" preferences, saves the config through ConfigStore and
 * marks the session active. It then calls openNextScreen, which picks the guide or the main screen
 * and finishes this activity.
 */
package com.daltabex.earnmoney20.core.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.daltabex.earnmoney20.MainActivity;
import com.daltabex.earnmoney20.R;
import com.daltabex.earnmoney20.core.acts.GuideAppActivity;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.AppConfig;
import unnamed.ConfigStore;
import unnamed.SessionRefreshTask;

/**
 * Sign-in screen: an email is enough. A stored, still active session goes straight to the main screen.
 */
public class LoginActivity extends AppCompatActivity {
    public SharedPreferences accountPrefs;
    public EditText emailEdit;
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountPrefs = getSharedPreferences("accountInfo", Context.MODE_PRIVATE);
        // MainActivity clears sessionActive before it sends a rejected session here.
        if (!accountPrefs.getString("sessionId", "").isEmpty() && AppConfig.sessionActive) {
            // Returns right after, so no layout is inflated for an activity that is already
            // finishing.
            openNextScreen();
            return;
        }
        setContentView(R.layout.activity_login);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        emailEdit = findViewById(R.id.emailEdit);
        // Prefilled with the email stored by the last successful sign-in, if any.
        emailEdit.setText(accountPrefs.getString("email", ""));
        Button loginButton = findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed first, so an address made only of spaces counts as empty.
                String email = emailEdit.getText().toString().trim();
                if (email.isEmpty()) {
                    Toast.makeText(LoginActivity.this, getString(R.string.login_email_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is kept in a field so that onPostExecute can dismiss it.
                progressDialog = ProgressDialog.show(LoginActivity.this, "", getString(R.string.login_wait));
                new LoginTask().execute(email);
            }
        });
    }

    /**
     * The guide is shown once, on the first sign-in of this install.
     */
    public final void openNextScreen() {
        if (accountPrefs.getBoolean("guideShown", false)) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            // The flag is written before the guide starts, so every later sign-in goes straight to
            // the main screen.
            accountPrefs.edit().putBoolean("guideShown", true).apply();
            startActivity(new Intent(this, GuideAppActivity.class));
        }
        // Finishing removes the sign-in screen from the back stack, so pressing back on the next
        // screen does not return here.
        finish();
    }

    public class LoginTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        public JSONObject doInBackground(String... params) {
            try {
                // Any failure to send the request or parse the reply is logged and becomes a null
                // result.
                return new JSONObject(ApiClient.send(SessionRefreshTask.buildLoginRequest(LoginActivity.this, params[0])));
            } catch (Exception e) {
                Log.e("LoginActivity", e.toString());
                return null;
            }
        }

        @Override
        public void onPostExecute(JSONObject result) {
            try {
                // The progress dialog is dismissed first so it goes away on every path, including
                // errors caught below.
                progressDialog.dismiss();
                if (result == null) {
                    Toast.makeText(LoginActivity.this, "Error connect server!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Any status other than "0" is a rejection, and the server's message is shown in a
                // dialog.
                if (!result.getString("status").equals("0")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setTitle(getString(R.string.login_title));
                    builder.setMessage(result.getString("message"));
                    builder.setPositiveButton("OK", null);
                    builder.create().show();
                    return;
                }
                JSONObject data = result.getJSONObject("data");
                JSONObject user = data.getJSONObject("user");
                // getString and getBoolean throw on a missing field, and the catch block skips
                // apply, so a reply that lacks any field stores none of them.
                SharedPreferences.Editor editor = accountPrefs.edit();
                editor.putString("userId", user.getString("user_id"));
                editor.putString("sessionId", user.getString("session_id"));
                editor.putString("userName", user.getString("user_name"));
                editor.putString("email", user.getString("email"));
                editor.putString("referralCode", user.getString("referral_code"));
                editor.putString("balance", user.getString("balance"));
                editor.putString("country", user.getString("country"));
                editor.putString("city", user.getString("city"));
                // The device id does not come from the reply; it is read from the
                // "referrer_content" preferences and is empty when no "gaid" is stored there.
                editor.putString("deviceId", getSharedPreferences("referrer_content", Context.MODE_PRIVATE).getString("gaid", ""));
                editor.putString("urlAvatar", user.getString("url_avatar"));
                editor.putString("ipUser", user.getString("ip_user"));
                editor.putBoolean("premium", user.getBoolean("premium"));
                editor.putBoolean("blocked", user.getBoolean("blocked"));
                editor.apply();
                new ConfigStore(LoginActivity.this).save(data.getJSONObject("config"));
                // Set only after the account and config are stored, so a later start of this
                // screen skips the form.
                AppConfig.sessionActive = true;
                openNextScreen();
            } catch (Exception e) {
                Log.e("LoginActivity", e.toString());
                Toast.makeText(LoginActivity.this, "Error connect server!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
