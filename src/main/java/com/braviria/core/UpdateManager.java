/*
 * Checks for a newer app build and drives the screens that follow. checkUpdate parses a version
 * XML on a background thread, compares its version with the installed versionCode and posts the
 * result to mHandler, which runs the dialog or activity start on the handler's thread. Choosing to
 * update shows a progress dialog and starts downloadApk. downloadApk streams the package to
 * app-external storage while posting progress, and installApk then opens the system installer.
 * Declining, cancelling or an up-to-date result opens the page passed as next, and a failed check
 * or download opens ConnectFailed.
 */
package com.braviria.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.braviria.siclient.ConnectFailed;
import com.braviria.siclient.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * 检测软件更新：读取服务器上的版本文件，有新版本时提示下载并安装，否则进入下一页面
 */
public class UpdateManager {
	/**
	 * Message codes posted from the worker threads to mHandler; each selects one branch in
	 * handleMessage.
	 */
	private static final int CHECK_NEW = 1;// 有新版本
	private static final int CHECK_NONE = 2;// 无新版本
	private static final int CHECK_FAILED = 3;// 连接失败
	private static final int DOWNLOAD = 4;// 下载中
	private static final int DOWNLOAD_FINISH = 5;// 下载完成

	private Context mContext;
	private Class<?> next;// 不更新时进入的页面
	private String apkName;
	private String apkUrl;
	private File apkFile;
	/**
	 * Percentage written by the download thread and read on the handler thread when a DOWNLOAD
	 * message arrives.
	 */
	private int progress;
	/**
	 * Set by the cancel button. The download loop checks it before each read, and once it is true
	 * DOWNLOAD_FINISH is not sent.
	 */
	private boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	public UpdateManager(Context context, Class<?> next) {
		this.mContext = context;
		this.next = next;
	}

	/**
	 * Built with no Looper argument, so it binds to the Looper of the thread that constructs the
	 * UpdateManager. The dialog and activity work in handleMessage needs that thread to be the
	 * main thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK_NEW:
				showNoticeDialog();
				break;
			case CHECK_NONE:
				startActivity(next);
				break;
			case CHECK_FAILED:
				startActivity(ConnectFailed.class);
				break;
			case DOWNLOAD:
				// mProgress is assigned in showDownloadDialog before downloadApk starts, so it
				// exists by the time DOWNLOAD messages arrive.
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			}
		}
	};

	// 检测软件更新
	public void checkUpdate() {
		new Thread() {
			public void run() {
				try {
					Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
							.parse(URLContent.versionUrl());
					// The server version must parse as an int; any other text throws, and the
					// catch reports CHECK_FAILED.
					int serviceCode = Integer.parseInt(text(doc, "version"));
					apkName = text(doc, "name");
					apkUrl = text(doc, "url");
					int versionCode = mContext.getPackageManager().getPackageInfo(
							mContext.getPackageName(), 0).versionCode;
					// Only a strictly greater server version counts as new. For example, server 12
					// against installed 12 gives CHECK_NONE.
					mHandler.sendEmptyMessage(serviceCode > versionCode ? CHECK_NEW : CHECK_NONE);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(CHECK_FAILED);
				}
			}
		}.start();
	}

	private static String text(Document doc, String tag) {
		// Uses the first element with the tag. A missing tag makes item(0) null, and the resulting
		// exception is caught in checkUpdate as a failed check.
		return doc.getElementsByTagName(tag).item(0).getTextContent().trim();
	}

	private void startActivity(Class<?> cls) {
		mContext.startActivity(new Intent(mContext, cls));
	}

	// 提示有新版本
	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(R.string.soft_update_info);
		builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startActivity(next);
			}
		});
		builder.create().show();
	}

	// 下载进度对话框
	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_updating);
		builder.setView(v);
		builder.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancelUpdate = true;
				startActivity(next);
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		// Started after the dialog is shown, because the download thread's progress messages
		// update the bar inside that dialog.
		downloadApk();
	}

	// 下载安装包
	private void downloadApk() {
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					// Written to the app's external files directory as the name from the version
					// file plus .apk; installApk later reads this field.
					apkFile = new File(mContext.getExternalFilesDir(null), apkName + ".apk");
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					byte[] buf = new byte[1024];
					int numread;
					while (!cancelUpdate && (numread = is.read(buf)) > 0) {
						count += numread;
						// Float division gives the share received so far, e.g. 512000 of 1024000
						// bytes gives 50.
						progress = (int) (((float) count / length) * 100);
						mHandler.sendEmptyMessage(DOWNLOAD);
						fos.write(buf, 0, numread);
					}
					fos.close();
					is.close();
					// After a cancel the loop has ended early, and no install is triggered.
					if (!cancelUpdate) {
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Download errors reuse CHECK_FAILED, so they open ConnectFailed just like a
					// failed version check.
					mHandler.sendEmptyMessage(CHECK_FAILED);
				}
			}
		}.start();
	}

	// 打开安装程序
	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK allows the installer to be started from a context that is not an activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
