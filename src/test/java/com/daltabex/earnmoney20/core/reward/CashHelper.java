package com.daltabex.earnmoney20.core.reward;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.daltabex.earnmoney20.TestHost;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.ApiClient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests of the cash-out screens share: coins earned on the server, touches, dialogs. */
class CashHelper {
    /** Earns coins by finishing offers on the server; the new balance is stored as the app stores it. */
    static void earn(String... appCodes) throws Exception {
        String balance = null;
        for (String app : appCodes) {
            JSONObject request = new JSONObject().put("request", "api").put("function", "App.InstallFinished")
                    .put("session_id", prefs().getString("sessionId", null))
                    .put("parameters", new JSONObject().put("userExecute", new JSONObject().put("user_id", prefs().getString("userId", null)))
                            .put("inputData", new JSONObject().put("app_code", app)));
            balance = new JSONObject(ApiClient.send(request.toString())).getJSONObject("account").getString("balance");
        }
        prefs().edit().putString("balance", balance).commit();
    }

    static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("accountInfo", Context.MODE_PRIVATE);
    }

    /** Touches the spinner (which loads its real entries) and selects an entry. */
    static void choose(Spinner spinner, int position) throws Exception {
        touch(spinner, 1, 1, false);
        spinner.setSelection(position);
        TestHost.idle(100);
    }

    /** A finger down (and up, when asked) at x, y of the view. */
    static void touch(View view, float x, float y, boolean up) throws Exception {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (up) view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        TestHost.idle(50);
    }

    /** Presses Ok on the confirm dialog showing now. */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Presses the button and Ok, then closes the screen while the server holds the reply back. */
    static void confirmThenClose(ActivityController<?> controller, View button) {
        synchronized (TestHost.server) {
            button.performClick();
            confirm();
            ShadowLooper.idleMainLooper();
            controller.pause().stop().destroy();
        }
    }

    /** Waits for the dialog with the server's answer and returns its message. */
    static String answer() throws Exception {
        assertTrue(TestHost.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return !(d instanceof ProgressDialog) && d.isShowing() && shadowOf(d).getMessage() != null;
        }));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
