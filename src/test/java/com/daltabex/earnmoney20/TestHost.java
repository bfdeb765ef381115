package com.daltabex.earnmoney20;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import backend.EarnMoneyServer;
import unnamed.ApiClient;
import unnamed.AppConfig;
import unnamed.ConfigStore;
import unnamed.SessionRefreshTask;

/**
 * The host's part for tests: what a device and the network would provide.
 */
public class TestHost {
    public static EarnMoneyServer server;

    /** Grants the network permissions and starts the manifest's init providers, as a device does; only local hosts answer. */
    public static void device() {
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if ("localhost".equals(uri.getHost()) || "127.0.0.1".equals(uri.getHost()))
                    return Collections.singletonList(Proxy.NO_PROXY);
                // outside hosts (ad SDKs, offer icons) go to a closed local port and fail at once
                return Collections.singletonList(new Proxy(uri.getScheme().startsWith("socket") ? Proxy.Type.SOCKS : Proxy.Type.HTTP,
                        new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class, "com.daltabex.earnmoney20.firebaseinitprovider");
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class, "com.daltabex.earnmoney20.FacebookInitProvider");
    }

    /** A fresh server stand-in (the previous one is stopped); ApiClient and the VPN check point at it. */
    public static EarnMoneyServer startServer() throws Exception {
        if (server != null) server.stop();
        server = EarnMoneyServer.start(0);
        ApiClient.url = "http://localhost:" + server.port() + "/api";
        AppConfig.vpnCheckUrl = "http://localhost:" + server.port() + "/check.php";
        AppConfig.sessionActive = true;
        return server;
    }

    /** device() + a fresh startServer() + login(email). */
    public static JSONObject signIn(String email) throws Exception {
        device();
        startServer();
        return login(email);
    }

    /** Signs the user in on the running server through User.login, stored as the sign-in screen stores it; returns data. */
    public static JSONObject login(String email) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONObject data = new JSONObject(ApiClient.send(SessionRefreshTask.buildLoginRequest(context, email))).getJSONObject("data");
        JSONObject user = data.getJSONObject("user");
        SharedPreferences.Editor editor = context.getSharedPreferences("accountInfo", Context.MODE_PRIVATE).edit();
        for (String[] k : new String[][]{{"userId", "user_id"}, {"sessionId", "session_id"}, {"userName", "user_name"},
                {"email", "email"}, {"referralCode", "referral_code"}, {"balance", "balance"}, {"country", "country"},
                {"city", "city"}, {"urlAvatar", "url_avatar"}, {"ipUser", "ip_user"}}) {
            editor.putString(k[0], user.optString(k[1]));
        }
        editor.putString("deviceId", "");
        editor.putBoolean("premium", user.optBoolean("premium")).putBoolean("blocked", user.optBoolean("blocked"));
        editor.commit();
        new ConfigStore(context).save(data.getJSONObject("config"));
        return data;
    }

    /** Idles the main looper until the condition holds (at most 5 s); returns whether it held. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** Idles the main looper for a while (background tasks that end without a visible sign). */
    public static void idle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
