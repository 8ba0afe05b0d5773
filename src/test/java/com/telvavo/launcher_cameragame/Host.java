/*
 * Test harness shared by the launcher tests. It builds a real DownloadFileService through
 * Robolectric and registers that service's binder, so any bindService to the component reaches it.
 * It replays startService intents into the service when a test asks. It also drives the main
 * looper, fakes Wi-Fi state and installed packages, writes rows into the update database over
 * JDBC, and runs a local HTTP server for downloads. A Host must be built before the launcher
 * starts, so the binding is in place when Launcher binds; startServer must come before any
 * download and stopServer after.
 */
package com.telvavo.launcher_cameragame;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;
import com.telvavo.service.DownloadFileService;
import com.telvavo.service.RemoteMessageCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part that Robolectric leaves out: it creates DownloadFileService,
 * hands its binder to every bindService and runs started intents through it; it also
 * serves the download server (www.vendor.example, port 80) and reaches the update database.
 */
public class Host {
	/**
	 * Kept so that intents started later can be delivered to the same created service instance.
	 */
	public ServiceController<DownloadFileService> serviceController;
	public DownloadFileService service;
	/**
	 * Counter for the start ids passed to startCommand; it is pre-incremented, so the first
	 * delivered intent gets 1 and each later one a higher id.
	 */
	private int startId;

	public Host() {
		serviceController = Robolectric.buildService(DownloadFileService.class).create();
		service = serviceController.get();
		// Registering the binder from onBind means bindService calls for this component connect to
		// the service already created here, not to a new one.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), DownloadFileService.class),
				service.onBind(new Intent()));
	}

	public ActivityController<Launcher> startLauncher() {
		// setup() takes the activity through create, start and resume; idle then runs whatever
		// those steps posted to the main looper.
		ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
		idle();
		// Robolectric lists the bind among the started services
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		return controller;
	}

	/** Runs each intent that was started with startService through the service. */
	public int runStartedServices() {
		// Drains the shadow's queue of started intents until it returns null, and returns how many
		// were delivered, so a test can assert that exactly one download began.
		int n = 0;
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			serviceController.withIntent(intent).startCommand(0, ++startId);
			n++;
		}
		return n;
	}

	/** The laid-out icon of that name, on the screens or in the hotseat. */
	public static BubbleTextView bubble(Launcher launcher, String name) {
		// Workspace children are the screens; the hotseat's cells are the first child of hotlayout
		// and are appended last, so an icon on a screen is found before one of the same name in
		// the hotseat.
		ViewGroup workspace = launcher.findViewById(R.id.workspace);
		List<ViewGroup> cells = new ArrayList<ViewGroup>();
		for (int i = 0; i < workspace.getChildCount(); i++) {
			cells.add((ViewGroup) workspace.getChildAt(i));
		}
		cells.add((ViewGroup) ((ViewGroup) launcher.findViewById(R.id.hotlayout)).getChildAt(0));
		for (ViewGroup cell : cells) {
			for (int i = 0; i < cell.getChildCount(); i++) {
				BubbleTextView bubble = (BubbleTextView) cell.getChildAt(i);
				// Slots with apk type -1 are empty placeholders and are skipped even if their name
				// matches; null comes back when no filled slot carries the name.
				if (name.equals(bubble.getName()) && bubble.getApkType() != -1) {
					return bubble;
				}
			}
		}
		return null;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper run until the condition holds (background threads post to it). */
	public static void waitFor(BooleanSupplier condition) {
		// Polls every 20 ms for at most 20 seconds, idling the main looper each round so results
		// posted from background threads get delivered; a final idle drains whatever the last
		// round posted.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		idle();
	}

	/** Wi-Fi connected or not, as UpdateApps.isWiFiActive reads it (by each network's type name). */
	public static void wifi(boolean connected) {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Registers a Wi-Fi NetworkInfo whose detailed state and connected flag both follow the
		// argument.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected));
		// Every listed network, not only the one just set, gets its type name rewritten by
		// reflection: Wi-Fi entries become WIFI and all others MOBILE.
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			ReflectionHelpers.setField(info, "mTypeName",
					info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
	}

	public static void install(String packageName, int versionCode) {
		// Only package name and version code are filled in, plus an ApplicationInfo carrying the
		// same package name.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Runs one statement against the update server's database vdata. */
	public static void sql(String sql, Object... params) throws Exception {
		// Loads the MySQL driver class so DriverManager can find it; a new connection is opened
		// and closed on every call.
		Class.forName("com.mysql.jdbc.Driver");
		try (Connection conn = DriverManager.getConnection(
				"jdbc:mysql://db.example:3306/vdata?user=DB_USER&password=DB_PASSWORD&characterEncoding=UTF-8");
				PreparedStatement st = conn.prepareStatement(sql)) {
			// JDBC parameters are 1-based, so params[0] binds the first question mark.
			for (int i = 0; i < params.length; i++) {
				st.setObject(i + 1, params[i]);
			}
			st.execute();
		}
	}

	/** A row of apk_test, the table of updates. */
	public static void row(String packageName, String src, int versionCode, String subject) throws Exception {
		sql("insert into apk_test (packagename, src, versionCode, subject) values (?, ?, ?, ?)",
				packageName, src, versionCode, subject);
	}

	/**
	 * 4 << 20 is 4 MiB; sent in 4096-byte chunks with a 10 ms pause each, that is 1024 chunks and
	 * a little over ten seconds.
	 */
	static final int SLOW_SIZE = 4 << 20;
	private static HttpServer server;

	/** The download server: files under www/ of the test resources, and /slow/* streamed over about ten seconds, so that a test can stop it first. */
	public static void startServer() throws IOException {
		// Binds on the loopback interface; the cached pool lets a slow download and other requests
		// be served at the same time.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			try (OutputStream out = exchange.getResponseBody()) {
				if (path.startsWith("/slow/")) {
					// The declared length equals the bytes actually sent, because SLOW_SIZE is a
					// whole multiple of 4096.
					exchange.sendResponseHeaders(200, SLOW_SIZE);
					for (int sent = 0; sent < SLOW_SIZE; sent += 4096) {
						out.write(new byte[4096]);
						out.flush();
						Thread.sleep(10);
					}
					return;
				}
				// Request paths map to classpath resources under /www, so /apk/x.apk reads
				// /www/apk/x.apk.
				InputStream in = Host.class.getResourceAsStream("/www" + path);
				if (in == null) {
					// A length of -1 tells HttpServer there is no response body.
					exchange.sendResponseHeaders(404, -1);
					return;
				}
				byte[] data = in.readAllBytes();
				exchange.sendResponseHeaders(200, data.length);
				out.write(data);
			} catch (IOException | InterruptedException e) {
				// the client stopped the download
			}
		});
		server.start();
	}

	public static void stopServer() {
		// A delay of 0 waits no time for open exchanges to finish before stopping.
		server.stop(0);
	}

	/** A bound client of DownloadFileService that records each callback as name:state. */
	public static class Events extends RemoteMessageCallback.Stub {
		/**
		 * Synchronized because callbacks may arrive on other threads while a test reads the list.
		 */
		public final List<String> list = Collections.synchronizedList(new ArrayList<String>());
		/** Set when a callback came on another thread than the main one, where a broadcast may be running. */
		public volatile boolean offMainThread;

		@Override
		public void updateProcess(String fileName, int process) {
			// Sticky: once any callback comes in off the main looper, the flag stays true.
			offMainThread |= Looper.myLooper() != Looper.getMainLooper();
			// Entries read as file name and progress joined by a colon, for example fruit.rar:50.
			list.add(fileName + ":" + process);
		}

		public boolean has(String event) {
			return list.contains(event);
		}
	}
}
