package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.net.NetworkInterface;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Locale;

public class CoinFormatter {

    public static String format(double value) {
        return NumberFormat.getNumberInstance(Locale.US).format(value);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Name of the partner network whose offers open through a link instead of the store.
     */
    public static String getPartnerNetwork() {
        return "partner";
    }

    /**
     * Opens an installed app when the target is its package, else views the target as a link.
     */
    public static Intent buildOpenIntent(PackageManager packageManager, String target) {
        Intent launch = packageManager.getLaunchIntentForPackage(target);
        return launch != null ? launch : new Intent(Intent.ACTION_VIEW, Uri.parse(target));
    }

    /**
     * Opens the fan page in the Facebook app when it is installed, else the web page.
     */
    public static Intent buildFanpageIntent(PackageManager packageManager, String pageId) {
        try {
            packageManager.getPackageInfo("com.facebook.katana", 0);
            return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + pageId));
        } catch (Exception e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + pageId));
        }
    }

    public static String decodeText(String text) {
        return text;
    }

    /**
     * True when a tun or ppp network interface is up.
     */
    public static boolean isVpnActive() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.isUp() && (ni.getName().startsWith("tun") || ni.getName().startsWith("ppp")))
                    return true;
            }
        } catch (Exception e) {
            Log.e("CoinFormatter", e.toString());
        }
        return false;
    }

    public static void showVpnWarning(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("VPN detected");
        builder.setMessage("Please turn off your VPN or proxy to earn coins.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public static boolean isOffline() {
        return !NetworkChecker.isConnected(StartupHelper.context);
    }

    /**
     * A paid account, as the server's sign-in answer says.
     */
    public static boolean isPremium() {
        return StartupHelper.context.getSharedPreferences("accountInfo", Context.MODE_PRIVATE).getBoolean("premium", false);
    }

    /**
     * An account the server has blocked.
     */
    public static boolean isBlocked() {
        return StartupHelper.context.getSharedPreferences("accountInfo", Context.MODE_PRIVATE).getBoolean("blocked", false);
    }

    /**
     * A rooted device when the config blocks those.
     */
    public static boolean isSecurityRisk(ConfigStore config) {
        return config.isBlockRooted() && (new File("/system/bin/su").exists() || new File("/system/xbin/su").exists());
    }
}
