/*
 * Robolectric tests of DownloadFileService together with the DownloadManager screen, run against a
 * server that Host starts once per class. Each test gets a fresh Host whose service is bound
 * through IRemoteService, plus an Events callback that records reports as "name:code" strings.
 * Downloads are started by sending the service a start command. Results are checked through those
 * events, the files on primary storage and the posted notifications.
 */
package com.telvavo.launcher_cameragame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvavo.service.DownloadFileService;
import com.telvavo.service.IRemoteService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.stream.Collectors;

/** DownloadFileService against the download server, and the DownloadManager screen. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFileServiceTest {
	private Host host;
	private Host.Events events;
	private IRemoteService remote;
	private File sd;

	@BeforeClass
	public static void startServer() throws Exception {
		Host.startServer();
	}

	@AfterClass
	public static void stopServer() {
		Host.stopServer();
	}

	@Before
	public void bind() throws Exception {
		host = new Host();
		// The binder from onBind is wrapped through asInterface, so the test drives the service
		// through the same interface DownloadManager uses.
		remote = IRemoteService.Stub.asInterface(host.service.onBind(new Intent()));
		events = new Host.Events();
		remote.registerCallback(events);
		sd = Environment.getExternalStorageDirectory();
	}

	private void download(String src) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadFileService.class);
		intent.putExtra("urlFile", "http://www.vendor.example" + src);
		// Delivers the intent through the service controller as if the service had been started by
		// the system.
		host.serviceController.withIntent(intent).startCommand(0, 1);
	}

	private ShadowNotificationManager notifications() {
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
	}

	@Test
	public void rarIsDownloadedExtractedAndDeleted() {
		download("/apk/games.rar");
		assertEquals(1, notifications().size());
		// The notification's custom view is inflated to check that it names the file.
		View view = notifications().getAllNotifications().get(0).contentView
				.apply(RuntimeEnvironment.getApplication(), null);
		assertEquals("games.rar", ((TextView) view.findViewById(R.id.down_notify_file_name)).getText().toString());

		// Waits for the 203 event, then checks that the archive's contents landed in the storage
		// root, that the archive itself was deleted and that the notification was removed.
		Host.waitFor(() -> events.has("games.rar:203"));
		assertEquals("games.rar:201", events.list.get(0));
		assertTrue(events.has("games.rar:202"));
		assertTrue(new File(sd, "hello.txt").exists());
		assertTrue(new File(sd, "notes.txt").exists());
		assertFalse(new File(sd, "LauncherDownload/games.rar").exists());
		assertEquals(0, notifications().size());
	}

	@Test
	public void missingFileFails() {
		download("/apk/none.rar");
		Host.waitFor(() -> events.has("none.rar:204"));
		assertEquals(0, notifications().size());
		assertFalse(events.has("none.rar:203"));
		// Also requires that the Events flag offMainThread was never set during this download.
		assertFalse(events.offMainThread);
	}

	@Test
	public void stickyRestartWithoutIntentStartsNothing() {
		assertEquals(Service.START_STICKY, host.service.onStartCommand(null, 0, 1));
		assertEquals(0, notifications().size());
	}

	@Test
	public void sameFileOnceAndThreeAtMostThenStopped() throws Exception {
		// Five requests including a duplicate. The test expects exactly one start event each for
		// a, b and c, in request order, and none for the second a or for d.
		for (String name : new String[] { "a", "a", "b", "c", "d" }) {
			download("/slow/" + name + ".rar");
		}
		// The pattern matches a one- or two-digit code, that is, a progress value rather than a
		// three-digit code, so this waits until a, b or c reports progress.
		Host.waitFor(() -> events.list.stream().anyMatch(e -> e.matches("[abc]\\.rar:\\d{1,2}")));
		assertEquals("[a.rar:201, b.rar:201, c.rar:201]",
				events.list.stream().filter(e -> e.endsWith(":201")).collect(Collectors.toList()).toString());
		for (String name : new String[] { "a", "b", "c" }) {
			remote.stopDownloadFile(name + ".rar");
		}
		Host.waitFor(() -> events.has("a.rar:203") && events.has("b.rar:203") && events.has("c.rar:203"));
		// Stopping leaves the download folder empty, and d still has no start event after the
		// three slots are freed.
		assertEquals(0, new File(sd, "LauncherDownload").list().length);
		assertFalse(events.has("d.rar:201"));
	}

	@Test
	public void notificationOpensDownloadManagerWhichStopsTheTappedDownload() throws Exception {
		download("/slow/e.rar");
		// Firing the notification's content intent records the started activity, which must be
		// DownloadManager.
		notifications().getAllNotifications().get(0).contentIntent.send();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DownloadManager.class.getName(), opened.getComponent().getClassName());

		DownloadManager manager = Robolectric.buildActivity(DownloadManager.class, opened).setup().get();
		// Waits until the handler has listed e.rar with some progress.
		Host.waitFor(() -> manager.mDownloadList.size() == 1 && (Integer) manager.mDownloadList.get(0).get("seek") > 0);
		// setContentView makes the ListView the only child of the content frame.
		ListView list = (ListView) ((ViewGroup) manager.findViewById(android.R.id.content)).getChildAt(0);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("e.rar", ((TextView) row.findViewById(R.id.listitem_name)).getText().toString());
		assertTrue(((ProgressBar) row.findViewById(R.id.progressBar1)).getProgress() > 0);

		// The click reaches onItemClick, which asks the service to stop e.rar; the handler then
		// drops the row when the service reports back.
		list.performItemClick(row, 0, 0);
		Host.waitFor(() -> events.has("e.rar:203") && manager.mDownloadList.isEmpty());
		assertFalse(new File(sd, "LauncherDownload/e.rar").exists());
	}
}
