/*
 * Stands in for the in-app update library (packages update and model), which is not served at the API the app
 * calls. Written from its caller (utils/UpdateUtil): a dialog with the title and text the app gives; "update"
 * downloads the APK from the given URL over HTTP (through com.mato.sdk.proxy.Proxy.getAddress() when it names
 * a proxy, like the app's other clients) into the app's own storage, with a progress bar and a progress
 * notification, and hands it to the system installer (ACTION_VIEW with the APK MIME type). A forced update
 * cannot be cancelled. The APK is handed over as a file:// URI, as the app's own update service does.
 */
package update;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.garbelor.greenservice.R;
import com.mato.sdk.proxy.Address;
import com.mato.sdk.proxy.Proxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import model.UiConfig;
import model.UpdateConfig;

/**
 * 应用内更新：提示、下载、安装
 */
public class UpdateAppUtils {
	private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
	private static final String CHANNEL_ID = "update_lib_download";
	private static final int NOTIFICATION_ID = 0x0A9D;

	private static WeakReference<Context> contextRef;
	private static UpdateAppUtils instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private String apkUrl;
	private String updateTitle;
	private String updateContent;
	private UiConfig uiConfig = new UiConfig();
	private UpdateConfig updateConfig = new UpdateConfig();

	private UpdateAppUtils() {
	}

	/** 记下显示对话框的界面 */
	public static void init(Context context) {
		contextRef = new WeakReference<Context>(context);
	}

	public static synchronized UpdateAppUtils getInstance() {
		if (instance == null) {
			instance = new UpdateAppUtils();
		}
		return instance;
	}

	/** 安装包的下载地址 */
	public UpdateAppUtils apkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
		return this;
	}

	public UpdateAppUtils updateTitle(String updateTitle) {
		this.updateTitle = updateTitle;
		return this;
	}

	public UpdateAppUtils updateContent(String updateContent) {
		this.updateContent = updateContent;
		return this;
	}

	public UpdateAppUtils uiConfig(UiConfig uiConfig) {
		this.uiConfig = uiConfig;
		return this;
	}

	public UpdateAppUtils updateConfig(UpdateConfig updateConfig) {
		this.updateConfig = updateConfig;
		return this;
	}

	/** 在 init 记下的界面上显示更新对话框 */
	public void update() {
		new UpdateDialog(contextRef.get(), apkUrl, updateTitle, updateContent, uiConfig, updateConfig).show();
	}

	/** 一次更新：对话框和它的下载 */
	private class UpdateDialog extends Dialog {
		private final Context appContext;
		private final String url;
		private final UpdateConfig config;
		private final ProgressBar progressBar;
		private final TextView progressText;
		private final Button okButton;
		private File downloaded;
		private boolean downloading;

		UpdateDialog(Context context, String url, String title, String content, UiConfig ui, UpdateConfig config) {
			super(context);
			this.appContext = context.getApplicationContext();
			this.url = url;
			this.config = config;
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.update_lib_dialog);
			setCancelable(!config.isForce());
			setCanceledOnTouchOutside(false);

			ImageView logo = (ImageView) findViewById(R.id.update_lib_logo);
			if (UiConfig.PLENTIFUL.equals(ui.getUiType()) && ui.getUpdateLogoImgRes() != 0) {
				logo.setImageResource(ui.getUpdateLogoImgRes());
				logo.setVisibility(View.VISIBLE);
			} else {
				logo.setVisibility(View.GONE);
			}
			((TextView) findViewById(R.id.update_lib_title)).setText(title);
			String text = content;
			if (config.isCheckWifi() && !onWifi(context)) {
				text = content + "\n\n" + context.getString(R.string.update_lib_wifi_hint);
			}
			((TextView) findViewById(R.id.update_lib_content)).setText(text);
			progressBar = (ProgressBar) findViewById(R.id.update_lib_progress);
			progressText = (TextView) findViewById(R.id.update_lib_progress_text);

			Button cancelButton = (Button) findViewById(R.id.update_lib_cancel);
			cancelButton.setVisibility(config.isForce() ? View.GONE : View.VISIBLE);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 正在下载时下载继续，完成后照样打开安装
					dismiss();
				}
			});
			okButton = (Button) findViewById(R.id.update_lib_ok);
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (downloaded != null) {
						install(downloaded);
					} else if (!downloading) {
						download();
					}
				}
			});
		}

		private void download() {
			downloading = true;
			okButton.setEnabled(false);
			okButton.setText(appContext.getString(R.string.update_lib_downloading, 0));
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
			progressText.setVisibility(View.VISIBLE);
			progressText.setText("0%");
			new Thread(new Runnable() {
				@Override
				public void run() {
					File apk = apkFile();
					try {
						fetch(apk);
						handler.post(new Runnable() {
							@Override
							public void run() {
								onDownloaded(apk);
							}
						});
					} catch (IOException e) {
						apk.delete();
						handler.post(new Runnable() {
							@Override
							public void run() {
								onFailed();
							}
						});
					}
				}
			}, "update-download").start();
		}

		/** 本应用自己的下载目录下，文件名是 setApkSaveName 给的名字 */
		private File apkFile() {
			File dir = appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			if (dir == null) {
				dir = new File(appContext.getFilesDir(), "download");
			}
			dir.mkdirs();
			String name = config.getApkSaveName() != null ? config.getApkSaveName() : appContext.getPackageName();
			return new File(dir, name + ".apk");
		}

		private void fetch(File apk) throws IOException {
			Address address = Proxy.getAddress();
			URL target = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) (address != null
					? target.openConnection(new java.net.Proxy(java.net.Proxy.Type.HTTP,
							new InetSocketAddress(address.getHost(), address.getPort())))
					: target.openConnection());
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			try {
				int code = connection.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + code + " for " + url);
				}
				long total = connection.getContentLength();
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(apk);
				try {
					byte[] buffer = new byte[8192];
					long done = 0;
					int lastPercent = -1;
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
						done += read;
						int percent = total > 0 ? (int) (done * 100 / total) : -1;
						if (percent != lastPercent) {
							lastPercent = percent;
							postProgress(percent);
						}
					}
				} finally {
					out.close();
					in.close();
				}
			} finally {
				connection.disconnect();
			}
		}

		/** percent 为 -1 时不知道总大小 */
		private void postProgress(final int percent) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					progressBar.setIndeterminate(percent < 0);
					if (percent >= 0) {
						progressBar.setProgress(percent);
						progressText.setText(percent + "%");
						okButton.setText(appContext.getString(R.string.update_lib_downloading, percent));
					}
					notifyProgress(percent);
				}
			});
		}

		private void notifyProgress(int percent) {
			NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
			if (Build.VERSION.SDK_INT >= 26) {
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
						appContext.getString(R.string.update_lib_channel), NotificationManager.IMPORTANCE_LOW));
			}
			int icon = config.getNotifyImgRes() != 0 ? config.getNotifyImgRes() : appContext.getApplicationInfo().icon;
			NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, CHANNEL_ID)
					.setSmallIcon(icon)
					.setContentTitle(appContext.getString(R.string.update_lib_channel))
					.setContentText(percent >= 0 ? percent + "%" : "")
					.setProgress(100, Math.max(percent, 0), percent < 0)
					.setOnlyAlertOnce(true)
					.setOngoing(true);
			manager.notify(NOTIFICATION_ID, builder.build());
		}

		private void cancelNotification() {
			((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
		}

		private void onDownloaded(File apk) {
			downloading = false;
			cancelNotification();
			if (config.isNeedCheckMd5() && !sameSignature(apk)) {
				apk.delete();
				Toast.makeText(appContext, R.string.update_lib_sign_mismatch, Toast.LENGTH_LONG).show();
				okButton.setEnabled(true);
				okButton.setText(R.string.update_lib_retry);
				return;
			}
			downloaded = apk;
			progressBar.setProgress(100);
			progressText.setText("100%");
			okButton.setEnabled(true);
			okButton.setText(R.string.update_lib_install);
			install(apk);
			if (!config.isForce()) {
				dismiss();
			}
		}

		private void onFailed() {
			downloading = false;
			cancelNotification();
			Toast.makeText(appContext, R.string.update_lib_download_failed, Toast.LENGTH_SHORT).show();
			progressBar.setVisibility(View.GONE);
			progressText.setVisibility(View.GONE);
			okButton.setEnabled(true);
			okButton.setText(R.string.update_lib_retry);
		}

		/** 交给系统安装程序 */
		private void install(File apk) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apk), APK_MIME_TYPE);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(intent);
		}

		/** 下载的安装包与本应用的签名摘要（MD5）相同 */
		@SuppressWarnings("deprecation")
		private boolean sameSignature(File apk) {
			PackageManager pm = appContext.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
				return false;
			}
			try {
				PackageInfo installed = pm.getPackageInfo(appContext.getPackageName(), PackageManager.GET_SIGNATURES);
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				byte[] own = md5.digest(installed.signatures[0].toByteArray());
				byte[] other = md5.digest(archive.signatures[0].toByteArray());
				return Arrays.equals(own, other);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			} catch (NoSuchAlgorithmException e) {
				return false;
			}
		}
	}

	private static boolean onWifi(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
