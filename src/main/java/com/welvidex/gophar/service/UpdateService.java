/*
 * Runs one version check or one download at a time, tracked in task and cleared in each
 * onPostExecute. A start without BUTTON launches a check when none is pending. When a newer
 * version is found, it is kept in clientVersion and the dialog is opened, while the service stays
 * alive awaiting the dialog's answer. That answer arrives as another start command and either
 * starts downloadTask with the kept version or stops the service.
 */
package com.welvidex.gophar.service;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.welvidex.datainterface.gophar.ClientVersion;
import com.welvidex.gophar.BuildConfig;
import com.welvidex.gophar.ui.common.UpdateDialogActivity;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks the service for a newer client and, when there is one, asks the user in
 * UpdateDialogActivity. The dialog answers here in the "BUTTON" extra: 22 downloads the new
 * version and opens its installer; 11 or -1 leave it, and a forced update then shuts the app.
 * "isShow" tells the result of a check that the user asked for.
 */
public class UpdateService extends BaseService {
    private static final int TYPE_ANDROID = 0;
    private ClientVersion clientVersion;
    private AsyncTask task;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An answer takes precedence over a check request, and a check is skipped while any task
        // is pending, so repeated starts do not run two checks at once.
        if (intent != null && intent.hasExtra("BUTTON")) {
            onButton(intent.getIntExtra("BUTTON", -1));
        } else if (task == null) {
            task = checkVersionTask(intent != null && intent.getBooleanExtra("isShow", false));
        }
        return START_NOT_STICKY;
    }

    private void onButton(int button) {
        // A 22 with no kept version takes the else branch and only stops the service.
        if (button == 22 && clientVersion != null) {
            task = downloadTask(clientVersion.getUrl());
        } else {
            if (clientVersion != null && clientVersion.isForced()) {
                // Only a forced version shuts the app when the user declines.
                getMyApplication().shutdown();
            }
            stopSelf();
        }
    }

    private AsyncTask checkVersionTask(final boolean isShow) {
        return new AsyncTask<Void, Void, ClientVersion>() {
            private Exception e;

            @Override
            protected ClientVersion doInBackground(Void... params) {
                try {
                    // Runs off the main thread; any exception is kept in e and reported in
                    // onPostExecute, where toasts can be shown.
                    return getAppClient().getClientVersion(TYPE_ANDROID);
                } catch (Exception e) {
                    this.e = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(ClientVersion version) {
                // Clearing task first lets a later start command run a new check.
                task = null;
                if (e != null) {
                    if (isShow) {
                        Toast.makeText(UpdateService.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    stopSelf();
                } else if (version.getVersionCode() > BuildConfig.VERSION_CODE) {
                    clientVersion = version;
                    // NEW_TASK is needed to start an activity from a service. KEY_RET carries 1
                    // for a forced update and 2 for an optional one, and the version name goes
                    // under KEY_VERSION_CODE. There is no stopSelf here, so clientVersion survives
                    // until the answer arrives.
                    startActivity(new Intent(UpdateService.this, UpdateDialogActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra(UpdateDialogActivity.KEY_RET, version.isForced() ? 1 : 2)
                            .putExtra(UpdateDialogActivity.KEY_LOG, version.getLog())
                            .putExtra(UpdateDialogActivity.KEY_VERSION_CODE, version.getVersionName()));
                } else {
                    if (isShow) {
                        Toast.makeText(UpdateService.this, "已是最新版本", Toast.LENGTH_SHORT).show();
                    }
                    stopSelf();
                }
            }
        }.execute();
    }

    private AsyncTask downloadTask(final String url) {
        Toast.makeText(this, "正在下载新版本...", Toast.LENGTH_SHORT).show();
        return new AsyncTask<Void, Void, File>() {
            private Exception e;

            @Override
            protected File doInBackground(Void... params) {
                HttpURLConnection conn = null;
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    File file = UpdateFileProvider.getFile(UpdateService.this);
                    conn = (HttpURLConnection) new URL(getAppClient().getHttpAbsoluteUrl(url)).openConnection();
                    in = conn.getInputStream();
                    // Writes over any earlier download at the path UpdateFileProvider serves.
                    out = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    // Closing inside the try turns a failed close into a failed download; the
                    // finally block then closes the streams again quietly.
                    out.close();
                    in.close();
                    return file;
                } catch (Exception e) {
                    this.e = e;
                } finally {
                    closeQuietly(out);
                    closeQuietly(in);
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(File file) {
                task = null;
                if (e != null) {
                    Toast.makeText(UpdateService.this, "下载失败", Toast.LENGTH_SHORT).show();
                } else {
                    // The read grant lets the installer open UpdateFileProvider's URI without
                    // holding any permission of its own.
                    startActivity(new Intent(Intent.ACTION_VIEW)
                            .setDataAndType(UpdateFileProvider.URI, "application/vnd.android.package-archive")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
                }
                // The service stops after either outcome; the downloaded file stays in place for
                // the installer.
                stopSelf();
            }
        }.execute();
    }

    /**
     * Close errors are ignored, and null streams left by an early failure are skipped.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
