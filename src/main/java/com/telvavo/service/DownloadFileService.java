/*
 * Runs up to three concurrent HTTP downloads into a folder on external storage, one per slot, each
 * with its own progress notification; afterwards it opens the package installer for .apk files or
 * extracts other archives into the storage root and deletes them. onStartCommand claims a free
 * slot, posts the notification and starts a DownLoadFileThread. The thread writes the file and
 * posts progress, extraction, completion or failure messages to mHandler, which updates the slot's
 * notification and relays a status to every registered RemoteMessageCallback. Slot state is kept
 * in parallel arrays and lists indexed by slot number. Clients cancel through the binder's
 * stopDownloadFile, and SDPath is set only in onBind, so a bind must come before any download
 * builds its paths.
 */
package com.telvavo.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.github.junrar.testutil.ExtractArchive;
import com.telvavo.launcher_cameragame.DownloadManager;
import com.telvavo.launcher_cameragame.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadFileService extends Service {

	private static final String TAG = "DownLoadFileService";
	/**
	 * These message codes also serve as thread states: currentState holds the last one posted, so
	 * sendMessageOnce can replay it.
	 */
	private static final int MSG_DOWN_FILE = 0;
	private static final int MSG_EXTRA_FILE = 1;
	private static final int MSG_EXIT_NOTIF = 2;
	private static final int MSG_FAIL_NOTIF = 3;
	/**
	 * IDLE_STATE marks a free slot and is also what findIdlePos returns when no slot is free.
	 */
	private static final int IDLE_STATE = -1;
	private static final int BUSY_STATE = 1;
	private static final String PATH = "/LauncherDownload";
	/**
	 * Status codes passed to clients in the process argument in place of a percentage.
	 */
	public static final int DOWNLOAD_FILE_START = 201;
	public static final int DOWNLOAD_FILE_EXTRA = 202;
	public static final int DOWNLOAD_FILE_COMPLETE = 203;
	public static final int DOWNLOAD_FILE_FAIL = 204;
	public static final int DOWN_NUM_MAX = 3;

	/**
	 * Per-slot map holding "max" (content length) and "seek" (bytes written so far), written by
	 * the worker thread and read by the handler.
	 */
	ArrayList<Map<String, Object>> mapList;
	ArrayList<Notification> notifiList;
	NotificationManager mNM;
	String[] fileNames;
	String SDPath;
	/**
	 * Per-slot BUSY_STATE or IDLE_STATE flag, claimed by findIdlePos and released by the worker
	 * when it finishes.
	 */
	int[] idlePos;
	DownLoadFileThread[] threadHandler;
	private boolean mLock = false;
	/**
	 * Names of files whose download a client asked to stop; binder threads write it while workers
	 * and the handler read it.
	 */
	Map<String, Object> needStopFileName = new ConcurrentHashMap<String, Object>();
	final RemoteCallbackList<RemoteMessageCallback> mCallbacks = new RemoteCallbackList<RemoteMessageCallback>();

	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DOWN_FILE:

				int seek = (Integer) mapList.get(msg.arg1).get("seek");
				int max = (Integer) mapList.get(msg.arg1).get("max");
				// Integer arithmetic: with max 2050 and seek 1000, max/100 is 20, giving 50%. A
				// length under 100, including -1 for an unknown length, shows 0.
				int procss = max >= 100 ? seek / (max / 100) : 0;
				notifiList.get(msg.arg1).contentView.setTextViewText(
						R.id.down_notify_view_text1, procss + "%");
				notifiList.get(msg.arg1).contentView.setProgressBar(
						R.id.down_notify_view_progress, 100,
						procss, false);
				// The notification id is a fixed base plus the slot index, so each slot updates or
				// cancels only its own notification.
				mNM.notify(2131427329 + msg.arg1,
						notifiList.get(msg.arg1));
				callbackClient((String) msg.obj, procss);
				break;
			case MSG_EXTRA_FILE:
				notifiList.get(msg.arg1).contentView.setTextViewText(
						R.id.down_notify_view_text1, "正在解压文件...");
				// An indeterminate bar is shown because extraction reports no progress.
				notifiList.get(msg.arg1).contentView.setProgressBar(
						R.id.down_notify_view_progress, 0, 0, true);
				mNM.notify(2131427329 + msg.arg1,
						notifiList.get(msg.arg1));
				callbackClient((String) msg.obj, DOWNLOAD_FILE_EXTRA);
				break;
			case MSG_EXIT_NOTIF:
				mNM.cancel(2131427329 + msg.arg1);
				callbackClient((String) msg.obj, DOWNLOAD_FILE_COMPLETE);
				break;
			case MSG_FAIL_NOTIF:
				callbackClient((String) msg.obj, DOWNLOAD_FILE_FAIL);
				break;

			}
		};
	};

	/**
	 * Downloads one file for one slot; startId is the slot index into the service's arrays, not
	 * the service start id.
	 */
	private class DownLoadFileThread extends Thread {
		private Map<String, Object> map;
		private String httpUrl;
		private int startId;
		private int size;
		public int currentState;

		public DownLoadFileThread(Map<String, Object> map, String httpUrl,
				int startId) {
			super();
			this.map = map;
			this.httpUrl = httpUrl;
			this.startId = startId;
			currentState = IDLE_STATE;
			size = 0;
		}

		@Override
		public void run() {
			downLoadFile();
			// Frees the slot whatever the outcome, then stops the service once no slot is still
			// busy.
			idlePos[startId] = IDLE_STATE;
			threadHandler[startId] = null;
			fileNames[startId] = null;
			if (needStopSelf() == true) {
				DownloadFileService.this.stopSelf();
			}
		}

		private void downLoadFile() {
			boolean isStopDownload = false;
			ExtractArchive extractArchive = new ExtractArchive();
			String fileName = getFileName(httpUrl);
			File tmpFile = new File(SDPath + PATH);
			if (!tmpFile.exists()) {
				tmpFile.mkdirs();
			}
			final File file = new File(SDPath + PATH + "/" + fileName);
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				// getPathUtf percent-encodes non-ASCII characters so that the URL constructor
				// accepts names in other scripts.
				URL url = new URL(getPathUtf(httpUrl));
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				is = conn.getInputStream();
				fos = new FileOutputStream(file);
				int numRead;
				int numCount = 0;
				byte buf[] = new byte[1024];
				conn.connect();
				int resCode = conn.getResponseCode();
				if (resCode < 400) {
					// getContentLength returns -1 when the server sends no length, which the
					// handler then shows as 0%.
					map.put("max", conn.getContentLength());
					map.put("seek", size);
					currentState = MSG_DOWN_FILE;

					while (is != null) {
						numRead = is.read(buf);
						if (numRead <= 0) {
							break;
						} else {
							fos.write(buf, 0, numRead);
							size += numRead;
						}
						// numCount starts at 0, so the first read and every 100th read after it
						// check for cancellation and publish progress. Removing pending
						// MSG_DOWN_FILE messages first keeps only the newest progress message in
						// the queue.
						if (numCount % 100 == 0) {
							if (checkStopDownloadState(fileName) == true) {
								mHandler.removeMessages(MSG_DOWN_FILE);
								isStopDownload = true;
								break;
							}
							map.put("seek", size);
							mHandler.removeMessages(MSG_DOWN_FILE);
							mHandler.sendMessage(mHandler.obtainMessage(MSG_DOWN_FILE, startId, 0, fileName));
						}
						numCount++;

					}
				} else {
					Toast.makeText(DownloadFileService.this, "连接超时",
							Toast.LENGTH_SHORT).show();
				}
				conn.disconnect();
				fos.close();
				is.close();
				if (isStopDownload == false) {
					/* 提示文件下载完成，正在解压文件 */
					mHandler.removeMessages(MSG_DOWN_FILE);
					mHandler.sendMessage(mHandler.obtainMessage(MSG_EXTRA_FILE,
							startId, 0, fileName));
					currentState = MSG_EXTRA_FILE;
					/* 解压文件 */
					if (fileName.contains(".apk")) {
						File f = new File(SDPath + PATH + "/" + fileName);
						openfile(f);
					} else {
						// Extracts into the storage root, then deletes the downloaded archive.
						extractArchive.extractArchive(SDPath + PATH + "/"
								+ fileName, SDPath + "/");
						deleteFile(SDPath + PATH + "/" + fileName);
					}
					/* 完成通知 */
					mHandler.sendMessage(mHandler.obtainMessage(
							MSG_EXIT_NOTIF, startId, 0, fileName));
					currentState = MSG_EXIT_NOTIF;
					Log.d(TAG, "文件处理完成");
				} else {
					// When cancelled, the partial file is deleted and the stop request is cleared
					// so the same name can be downloaded again. Because the name is removed before
					// the handler runs, callbackClient does not suppress the following
					// DOWNLOAD_FILE_COMPLETE.
					mHandler.removeMessages(MSG_DOWN_FILE);
					deleteFile(SDPath + PATH + "/" + fileName);
					needStopFileName.remove(fileName);
					mHandler.sendMessage(mHandler.obtainMessage(
							MSG_EXIT_NOTIF, startId, 0, fileName));
					
					idlePos[startId] = IDLE_STATE;
					threadHandler[startId] = null;
					fileNames[startId] = null;
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// On any I/O failure the streams are closed, the partial file is deleted, the
				// notification is removed and the slot is freed before clients get
				// DOWNLOAD_FILE_FAIL.
				try {
					if (fos != null) fos.close();
					if (is != null) is.close();
				} catch (IOException e1) {
				}
				deleteFile(SDPath + PATH + "/" + fileName);
				mHandler.removeMessages(MSG_DOWN_FILE);
				mNM.cancel(2131427329 + startId);
				currentState = MSG_FAIL_NOTIF;
				mHandler.sendMessage(mHandler.obtainMessage(MSG_FAIL_NOTIF, startId, 0, fileName));
				idlePos[startId] = IDLE_STATE;
				threadHandler[startId] = null;
				fileNames[startId] = null;
				needStopFileName.remove(fileName);
				Log.d(TAG, "下载失败删除文件");
				e.printStackTrace();
			}

		}

		/*
		 * 删除文件
		 */
		private void deleteFile(String path) {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		}
	
		/*
		 * 打开文件
		 */
		private void openfile(File file) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			startActivity(intent);
		}

		/**
		 * Re-posts the last state so a client that just registered can learn the status; for
		 * MSG_DOWN_FILE the handler recomputes the percentage from the shared map.
		 */
		public void sendMessageOnce() {
			if(currentState !=IDLE_STATE)
			{
				mHandler.sendMessage(mHandler.obtainMessage(currentState,startId, 0, getFileName(httpUrl)));
			}
		}
	}

	/**
	 * Returns true when no slot is BUSY_STATE, meaning no download is still running.
	 */
	public boolean needStopSelf() {
		boolean needStop = true;
		for (int i = 0; i < DOWN_NUM_MAX; i++) {
			if (idlePos[i] == BUSY_STATE) {
				needStop = false;
				break;
			}
		}
		return needStop;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		Log.d(TAG, "onBind");
		SDPath =Environment.getExternalStorageDirectory().getAbsolutePath();
		return mBinder;
	}

	@Override
	public void onCreate() {
		mapList = new ArrayList<Map<String, Object>>();
		notifiList = new ArrayList<Notification>();
		idlePos = new int[DOWN_NUM_MAX];
		threadHandler = new DownLoadFileThread[DOWN_NUM_MAX];
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		fileNames = new String[DOWN_NUM_MAX];
		for (int i = 0; i < DOWN_NUM_MAX; i++) {
			idlePos[i] = IDLE_STATE;
			Map<String, Object> map = new HashMap<String, Object>();
			mapList.add(i, map);
			notifiList.add(i, null);
			fileNames[i] = null;
			threadHandler[i] = null;
		}
		Log.d(TAG, "onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mCallbacks.kill();
		mHandler.removeMessages(MSG_EXIT_NOTIF);
		Log.d(TAG, "onDestroy");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky service restarted by the system receives a null intent; it just stays running.
		if (intent == null) {
			return START_STICKY;
		}
		String httpUrl = (String) intent.getCharSequenceExtra("urlFile");
		String fileName = getFileName(httpUrl);
		// A name already downloading in some slot is ignored. When all DOWN_NUM_MAX slots are
		// busy, the request is dropped without a callback.
		if(findExitFileName(fileName) == false) {
		int mIdleIndex = findIdlePos();
			if (mIdleIndex != IDLE_STATE) {
				notifiList.set(mIdleIndex, showNotification(mIdleIndex,
						fileName));
				fileNames[mIdleIndex] = fileName;
				callbackClient(fileName, DOWNLOAD_FILE_START);
				threadHandler[mIdleIndex] = new DownLoadFileThread(
						mapList.get(mIdleIndex), httpUrl, mIdleIndex);
				threadHandler[mIdleIndex].start();
			}
		}
		Log.d(TAG, "onStartCommand");
		return START_STICKY;
	}

	/**
	 * Marks the first idle slot BUSY_STATE as soon as it finds it, so a second call cannot return
	 * the same slot.
	 */
	private int findIdlePos() {
		int idleIndex = IDLE_STATE;
		for (int i = 0; i < DOWN_NUM_MAX; i++) {
			if (idlePos[i] == IDLE_STATE) {
				idlePos[i] = BUSY_STATE;
				idleIndex = i;
				break;
			}
		}
		return idleIndex;
	}

	private boolean findExitFileName(String fileName) {
		boolean isFind = false;
		for (int i = 0; i < DOWN_NUM_MAX; i++) {
			if (fileNames[i] != null) {
				if (fileNames[i].equals(fileName)) {
					isFind = true;
					Log.d(TAG, "Find");
					break;
				}
			}
		}
		return isFind;
	}

	public String getFileName(String pathandname) {

		int start = pathandname.lastIndexOf("/");
		int end = pathandname.length();
		if (start != -1) {
			String fileName = pathandname.substring(start + 1, end);
			return fileName;
		} else
			return null;

	}

	/**
	 * Each character above U+00A0 is URL-encoded on its own as UTF-8, so "é" becomes "%C3%A9".
	 * Other characters are copied unchanged.
	 */
	public String getPathUtf(String path) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < path.length(); i++) {
			if (path.charAt(i) > '\u00a0') {
				try {
					sb.append(URLEncoder.encode(path.substring(i, i + 1),
							"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else
				sb.append(path.charAt(i));
		}
		return sb.toString();
	}

	private Notification showNotification(int id, String text) {
		CharSequence showText = "开始下载文件...";
		Notification notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download;
		notification.tickerText = showText;

		notification.contentView = new RemoteViews(getPackageName(),
				R.layout.down_notify_view);
		notification.contentView.setTextViewText(R.id.down_notify_file_name,
				text);
		// Tapping the notification opens the DownloadManager activity.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, DownloadManager.class), 0);
		notification.contentIntent = contentIntent;
		// one notification id per download slot
		mNM.notify(2131427329 + id, notification);
		return notification;
	}

	/**
	 * beginBroadcast and finishBroadcast must be paired around the loop. Names waiting in
	 * needStopFileName get no updates.
	 */
	private void callbackClient(String fileName, int process) {
		final int N = mCallbacks.beginBroadcast();
		for (int i = 0; i < N; i++) {
			try {
				if(needStopFileName.containsKey(fileName) == false){
					mCallbacks.getBroadcastItem(i).updateProcess(fileName, process);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		mCallbacks.finishBroadcast();
	}

	private final IRemoteService.Stub mBinder = new IRemoteService.Stub() {
		@Override
		public void unregisterCallback(RemoteMessageCallback cb)
				throws RemoteException {
			if (cb != null)
				mCallbacks.unregister(cb);
				}

		@Override
		public void registerCallback(RemoteMessageCallback cb)
				throws RemoteException {
			if (cb != null)
				mCallbacks.register(cb);
		}

		// Replays the current state of every live worker to all registered callbacks.
		@Override
		public void refreshState() {
			for (int i = 0; i < DOWN_NUM_MAX; i++) {
				if(threadHandler[i] != null && threadHandler[i].isAlive() == true){
					threadHandler[i].sendMessageOnce();
				}
			}
		}

		@Override
		public void stopDownloadFile(String fileName) throws RemoteException {
			// Only records the request; the worker sees it at its next check, up to 100 reads
			// later.
			needStopFileName.put(fileName, "file");
		}
		
	};
	/**
	 * Scans the stop-request keys for an exact match on fileName, under the service's monitor,
	 * with mLock guarding the scan.
	 */
	public synchronized boolean checkStopDownloadState(String fileName) {
		if (mLock == true) {
			try {
				wait();
				Log.d(TAG, "wait()");
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
		}
		mLock = true;
		Iterator<Map.Entry<String, Object>> mIterator = needStopFileName.entrySet()
				.iterator();
		boolean isFind = false;
		while (mIterator.hasNext()) {
			Map.Entry<String, Object> entry = mIterator.next();
			String nameKey = entry.getKey();
			if (nameKey.equals(fileName) == true) {
				isFind = true;
				Log.d(TAG, "isFind");
				break;
			}
		}
		mLock = false;
		notifyAll();
		return isFind;
	}

}
