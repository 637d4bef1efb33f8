/*
 * An AsyncTask whose steps run in order. onPreExecute posts an ongoing notification at 0%.
 * doInBackground streams execute's first argument to update.apk and publishes whole-percent steps,
 * which onProgressUpdate draws into the notification. onPostExecute removes the notification and
 * either toasts a failure or opens a package-installer view on the file. manager and builder are
 * created in onPreExecute and reused by the later main-thread callbacks.
 */
package com.pelnolin.framework.tools;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the APK at the url given to execute into the app's external (or cache) dir, showing the
 * progress in a notification with the given icon, then opens the package installer on it.
 */
public class DownLoadApk extends AsyncTask<String, Integer, File> {

	/**
	 * One id for every notify and the final cancel, so the notification is updated in place.
	 */
	private static final int NOTIFY_ID = 1301;
	private static final String CHANNEL_ID = "download";

	private final Activity activity;
	private final int iconRes;
	private NotificationManager manager;
	private Notification.Builder builder;

	public DownLoadApk(Activity activity, int iconRes) {
		this.activity = activity;
		this.iconRes = iconRes;
	}

	@Override
	protected void onPreExecute() {
		manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification channels exist only from Android O.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载",
					NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(activity, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(activity);
		}
		builder.setSmallIcon(iconRes).setContentTitle("正在下载新版本").setOngoing(true)
				.setProgress(100, 0, false);
		manager.notify(NOTIFY_ID, builder.build());
	}

	@Override
	protected File doInBackground(String... params) {
		// Falls back to the internal cache when external storage is unavailable; the fixed file
		// name means each download overwrites the last.
		File dir = activity.getExternalFilesDir(null);
		if (dir == null) {
			dir = activity.getCacheDir();
		}
		File file = new File(dir, "update.apk");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			int done = 0;
			int shown = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				// getContentLength is -1 when the length is unknown, and then no progress is
				// published. The 100L product avoids int overflow: 30,000,000 of 60,000,000 bytes
				// gives 50. shown only grows, so each percent is published at most once.
				if (total > 0 && done * 100L / total > shown) {
					shown = (int) (done * 100L / total);
					publishProgress(shown);
				}
			}
			out.close();
			in.close();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns null, which onPostExecute turns into a toast.
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		builder.setProgress(100, values[0], false).setContentText(values[0] + "%");
		manager.notify(NOTIFY_ID, builder.build());
	}

	@Override
	protected void onPostExecute(File file) {
		manager.cancel(NOTIFY_ID);
		if (file == null) {
			Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
