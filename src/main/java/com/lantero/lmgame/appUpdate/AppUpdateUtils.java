/*
 * Offers and performs an app update. checkUpdate compares the server's version with the installed
 * one and asks the user. download streams the APK into a PackageInstaller session on a worker
 * thread, reporting progress to the page through AppExt.onDownloadProgress, and then commits the
 * session. Everything reaches the system through MainActivity's instance, so the activity must
 * exist first.
 */
package com.lantero.lmgame.appUpdate;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.util.Log;

import com.azhon.appupdate.utils.ApkUtil;
import com.lantero.lmgame.AppExt;
import com.lantero.lmgame.MainActivity;
import com.lantero.lmgame.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class AppUpdateUtils {
    private static AppUpdateUtils s_instance;

    public static AppUpdateUtils getInstance() {
        if (s_instance == null) {
            s_instance = new AppUpdateUtils();
        }
        return s_instance;
    }

    public void checkUpdate(int newVersion, String url, int isForceUpdate, String desc, String md5) {
        MainActivity activity = MainActivity.getInstance();
        // Only a strictly newer version prompts: server 2 against installed 1 shows the dialog,
        // while 1 against 1 returns.
        if (newVersion <= ApkUtil.getVersionCode(activity)) {
            return;
        }
        // With isForceUpdate 1 the dialog cannot be dismissed by back or an outside tap and gets
        // no cancel button, so OK is the only way out.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.update_title).setMessage(desc)
                .setCancelable(isForceUpdate != 1).setPositiveButton(android.R.string.ok, (dialog, which) ->
                        download(0, url, "update.apk", md5, newVersion, false, false, activity.getString(R.string.app_name)));
        if (isForceUpdate != 1) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }

    // downloads into an install session off the main thread, then opens the installer; returns the session's id, or -1
    public int download(int type, String url, String apkName, String md5, int versionCode, boolean b1, boolean b2, String labelName) {
        MainActivity activity = MainActivity.getInstance();
        PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        params.setAppLabel(labelName);
        int sessionId;
        URLConnection conn;
        try {
            conn = new URL(url).openConnection();
            // Opening the connection does not yet contact the server; a malformed URL fails here,
            // so -1 comes back and no thread starts.
            sessionId = installer.createSession(params);
        } catch (Exception e) {
            return -1;
        }
        new Thread(() -> {
            try (PackageInstaller.Session session = installer.openSession(sessionId)) {
                try (InputStream in = conn.getInputStream(); OutputStream out = session.openWrite(apkName, 0, -1)) {
                    long total = conn.getContentLengthLong(), done = 0;
                    byte[] buffer = new byte[65536];
                    // Progress is the share of the content length received so far, e.g. 32768 of
                    // 131072 bytes reports 25.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        AppExt.onDownloadProgress(sessionId, false, (int) (done * 100 / total));
                    }
                    // Makes the written bytes durable before the session is committed.
                    session.fsync(out);
                }
                Intent status = new Intent(activity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The session id doubles as the PendingIntent request code, so concurrent sessions
                // get distinct intents; single-top delivers the status to the running activity's
                // onNewIntent.
                session.commit(PendingIntent.getActivity(activity, sessionId, status, PendingIntent.FLAG_MUTABLE).getIntentSender());
                // Completion is reported right after commit, which only hands the APK to the
                // installer; the install itself still waits on the system and possibly the user.
                AppExt.onDownloadProgress(sessionId, true, 100);
            } catch (Exception e) {
                Log.e("AppUpdateUtils", url + ": " + e);
                // Any failure abandons the session so no partial APK stays staged, and reports -1
                // as progress.
                installer.abandonSession(sessionId);
                AppExt.onDownloadProgress(sessionId, false, -1);
            }
        }).start();
        return sessionId;
    }

    public boolean isAppInstalled(String pkg) {
        try {
            MainActivity.getInstance().getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void runApp(String pkg) {
        MainActivity activity = MainActivity.getInstance();
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }
}
