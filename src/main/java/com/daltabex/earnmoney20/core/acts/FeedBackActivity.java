/*
 * Lets the user write feedback and sends it as a User.sendFeedback API call in SendFeedbackTask.
 * The options-menu send action starts the task under a progress dialog. onPostExecute then
 * replaces that dialog with an alert holding the server's message, and the alert's OK button
 * closes the screen. A reply saying the session is invalid may instead start a SessionRefreshTask
 * and keep the screen open.
 */
package com.daltabex.earnmoney20.core.acts;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.daltabex.earnmoney20.R;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.AnalyticsLogger;
import unnamed.AppConfig;
import unnamed.NetworkChecker;
import unnamed.SessionRefreshTask;

public class FeedBackActivity extends AppCompatActivity {

    public EditText contentInput;
    /**
     * Shown while the request runs; it is dismissed in onPostExecute, or in onDestroy if the
     * screen goes away first.
     */
    public ProgressDialog progressDialog;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // On API 21 and up the window draws the status bar background itself, so it can be colored
        // white_amber.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.white_amber));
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

        contentInput = findViewById(R.id.edt_feedback_content);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a progress dialog that is still showing when the screen goes away; the field is
        // null until the first send.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_feedback, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_menu_feedback) {
            // The emptiness test trims whitespace, but the task receives the untrimmed input.
            if (!contentInput.getText().toString().trim().isEmpty()) {
                // With no network the tap does nothing: no dialog, no task and no message.
                if (NetworkChecker.isConnected(this)) {
                    progressDialog = ProgressDialog.show(this, "Send Feedback", "Sending...");
                    new SendFeedbackTask().execute(contentInput.getText().toString());
                }
            } else {
                Toast.makeText(getApplicationContext(), "Content Feedback is empty!", Toast.LENGTH_SHORT).show();
            }
        } else if (item.getItemId() == R.id.home) {
            // This branch closes the screen and consumes the event; the send branch falls through
            // to the superclass.
            finish();
            if (AppConfig.debug) Log.d("FeedBackActivity", "back");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inner class, so it can reach the activity's preferences, progressDialog and window;
     * strings[0] is the feedback text.
     */
    public class SendFeedbackTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        public JSONObject doInBackground(String... strings) {
            JSONObject objectSend = new JSONObject();
            JSONObject postData = new JSONObject();
            try {

                // inputData carries the message, package name and country, and userExecute the
                // user id and country; both are wrapped with the function name and the session id
                // read from "accountInfo".
                final JSONObject data = new JSONObject();
                data.put("message", strings[0]);
                data.put("package_name", getBaseContext().getPackageName());
                final JSONObject userExecute = new JSONObject();
                SharedPreferences onPreference = getSharedPreferences("accountInfo",
                        android.content.Context.MODE_PRIVATE);
                data.put("country", onPreference.getString("country", null));

                userExecute.put("user_id", onPreference.getString("userId", null));
                userExecute.put("country", onPreference.getString("country", null));

                postData.put("userExecute", userExecute);
                postData.put("inputData", data);

                objectSend.put("request", "api");
                objectSend.put("function", "User.sendFeedback");
                objectSend.put("session_id", onPreference.getString("sessionId", null));
                objectSend.put("parameters", postData);
                // the session id is left out of the log
                if (AppConfig.debug) Log.d("FeedBackActivity", "Json: " + postData);

                // The serialized body is kept in AppConfig.lastRequest before sending.
                AppConfig.lastRequest = objectSend.toString();
                // The measured time covers the send and the parse of the reply.
                long timeServerStart = System.currentTimeMillis();

                String jsonReturn = ApiClient.send(objectSend.toString());
                JSONObject jsonObject = new JSONObject(jsonReturn);

                // calculate time server
                long timeServer = System.currentTimeMillis() - timeServerStart;

                JSONObject properties = new JSONObject();
                properties.put("action", "sendFeedback");
                properties.put("timeServer", timeServer);

                AnalyticsLogger.log(FeedBackActivity.this, "sendFeedback", properties);
                return jsonObject;
            } catch (Exception e) {
                // Any failure returns null without logging; onPostExecute then shows the
                // connection error text.
                return null;

            }
        }

        @Override
        public void onPostExecute(JSONObject jsonObject) {
            // The progress dialog is dismissed first, so it is gone even when the method returns
            // early for a session refresh.
            progressDialog.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(FeedBackActivity.this);
            builder.setTitle(getString(R.string.title_feedback));

            try {
                if (jsonObject.getString("status").equals("0")) {
                    builder.setMessage(jsonObject.getString("message"));
                } else if (jsonObject.getString("status").equals("1")
                        && jsonObject.getString("message").startsWith("SESSION_INVALID:")) {
                    // If a refresh is started, no dialog appears and the screen stays open with
                    // the text kept. If not, the dialog asks to try again.
                    builder.setMessage(getString(R.string.session_invalid_reset_e));
                    if (AppConfig.canRefreshSession) {
                        AppConfig.canRefreshSession = false;
                        new SessionRefreshTask(FeedBackActivity.this).execute();
                        return;
                    }
                } else {
                    // Any status other than "0" or an invalid-session "1" also shows the server's
                    // message.
                    builder.setMessage(jsonObject.getString("message"));
                }
            } catch (Exception e) {
                // A null reply, or one missing its status or message field, ends here.
                builder.setMessage("Error connect server!");
            }
            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int id) {
                            dialog.dismiss();
                            // OK also closes the screen, so the typed text is discarded once the
                            // reply has been read.
                            FeedBackActivity.this.finish();
                        }
                    });
            // A screen closed meanwhile has no window left to show the reply in.
            if (isDestroyed()) {
                return;
            }
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

            super.onPostExecute(jsonObject);
        }
    }
}
