/*
 * Screen that mirrors the download service's progress in a list. It binds to DownloadFileService,
 * registers a callback and asks for a state refresh. Each progress report arrives on the callback
 * and is forwarded as a Message to the main-thread handler. The handler updates mDownloadList, the
 * list of maps that the SimpleAdapter shows. Tapping a row asks the service to stop that file, and
 * the row is removed when a complete or fail report for it comes back.
 */
package com.telvavo.launcher_cameragame;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import com.telvavo.service.DownloadFileService;
import com.telvavo.service.IRemoteService;
import com.telvavo.service.RemoteMessageCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载管理：列出正在下载的文件及进度，点击停止下载
 */
public class DownloadManager extends Activity implements AdapterView.OnItemClickListener {
	private IRemoteService mService;
	/**
	 * Each entry maps "name" to the file name and "seek" to an Integer progress. Package-visible
	 * so tests can read it; it is changed only inside mHandler.
	 */
	List<Map<String, Object>> mDownloadList = new ArrayList<Map<String, Object>>();
	private SimpleAdapter mAdapter;

	/**
	 * Created while the activity is constructed on the main thread, so messages are handled there,
	 * on the same thread where the adapter reads the list.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String name = (String) msg.obj;
			Map<String, Object> item = null;
			// There is no break, so if names repeat, the last match is used.
			for (Map<String, Object> map : mDownloadList) {
				if (map.get("name").equals(name)) {
					item = map;
				}
			}
			if (msg.arg1 == DownloadFileService.DOWNLOAD_FILE_COMPLETE
					|| msg.arg1 == DownloadFileService.DOWNLOAD_FILE_FAIL) {
				// remove(null) leaves the list unchanged when a finished file was never listed.
				mDownloadList.remove(item);
			} else {
				if (item == null) {
					item = new HashMap<String, Object>();
					item.put("name", name);
					mDownloadList.add(item);
				}
				// The start code shows as 0 and the extra code as 100; any other arg1 is already a
				// percent.
				int seek = msg.arg1 == DownloadFileService.DOWNLOAD_FILE_START ? 0
						: msg.arg1 == DownloadFileService.DOWNLOAD_FILE_EXTRA ? 100 : msg.arg1;
				item.put("seek", seek);
			}
			mAdapter.notifyDataSetChanged();
		}
	};

	private final RemoteMessageCallback mCallback = new RemoteMessageCallback.Stub() {
		@Override
		public void updateProcess(String name, int seek) throws RemoteException {
			// Binder calls may arrive on a binder thread, so the update is handed to mHandler,
			// with arg1 carrying seek and obj carrying the name.
			mHandler.sendMessage(mHandler.obtainMessage(0, seek, 0, name));
		}
	};

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = IRemoteService.Stub.asInterface(service);
			try {
				// Registered before refreshState, so whatever the service reports in response
				// already reaches mCallback.
				mService.registerCallback(mCallback);
				mService.refreshState();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = new ListView(this);
		listView.setBackgroundColor(Color.WHITE);
		mAdapter = new SimpleAdapter(this, mDownloadList, R.layout.list3,
				new String[] { "name", "seek" },
				new int[] { R.id.listitem_name, R.id.progressBar1 });
		// Progress bars get the Integer set directly; returning false for other views lets
		// SimpleAdapter bind the name text itself.
		mAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				if (view instanceof ProgressBar) {
					((ProgressBar) view).setProgress((Integer) data);
					return true;
				}
				return false;
			}
		});
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		setContentView(listView);
		bindService(new Intent(this, DownloadFileService.class), mConnection, BIND_AUTO_CREATE);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			mService.stopDownloadFile((String) mDownloadList.get(position).get("name"));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Skipped when the service never connected or has disconnected.
		if (mService != null) {
			try {
				mService.unregisterCallback(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		unbindService(mConnection);
	}
}
