/*
 * Exercises the update check behind menu button MENU_ID. The launcher queries apk_test in the
 * update database and compares versions with the installed packages. It then either lists updates,
 * downloads its own newer build, or reports up to date, failure or no Wi-Fi. The local HTTP server
 * runs for the whole class, and before each test the table is reset to one row for the launcher
 * itself at version 1, with Wi-Fi on. Downloads only run when runStartedServices hands the started
 * intent to DownloadFileService.
 */
package com.telvavo.launcher_cameragame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.telvavo.service.IRemoteService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Menu button 0 checks the update server and downloads through DownloadFileService. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private Host host;
	private Launcher launcher;

	@BeforeClass
	public static void startServer() throws Exception {
		Host.startServer();
	}

	@AfterClass
	public static void stopServer() {
		Host.stopServer();
	}

	@Before
	public void start() throws Exception {
		Host.sql("delete from apk_test");
		Host.row("com.telvavo.launcher_cameragame", "/apk/self.apk", 1, "系统");
		host = new Host();
		launcher = host.startLauncher().get();
		Host.wifi(true);
	}

	static String title() {
		// Null when no dialog has been shown; otherwise the latest dialog's title as text.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private void checkForUpdates() {
		launcher.findViewById(Launcher.MENU_ID).performClick();
	}

	@Test
	public void updateListDownloadsTheAppTappedTwice() throws Exception {
		// Fruit is installed at version 1 with 3 on the server and football is not installed, so
		// both are listed; dance matches its installed version 1 and is left out.
		Host.row("com.telvavo.game.fruit", "/slow/fruit.rar", 3, "游戏");
		Host.row("com.telvavo.game.football", "/apk/football.rar", 2, "游戏");
		Host.row("com.telvavo.game.dance", "/apk/dance.rar", 1, "游戏");
		Host.install("com.telvavo.game.fruit", 1);
		Host.install("com.telvavo.game.dance", 1);

		checkForUpdates();
		// A progress dialog covers the query until the list dialog replaces it.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		Host.waitFor(() -> "更新列表".equals(title()));
		List<Object> names = new ArrayList<Object>();
		for (Map<String, Object> item : launcher.mUpdateList) {
			names.add(item.get("name"));
		}
		assertEquals("[切水果, 体感足球]", names.toString());

		ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// The first tap starts nothing; only the second tap queues the download service.
		list.performItemClick(null, 0, 0);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
		list.performItemClick(null, 0, 0);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
		assertEquals("http://www.vendor.example/slow/fruit.rar", started.getStringExtra("urlFile"));
		assertEquals(1, host.runStartedServices());

		// The slow path keeps the download going long enough to see partial progress, both in the
		// map and on the row's progress bar.
		Host.waitFor(() -> launcher.mDownloadFileMap.get("fruit.rar") instanceof Integer
				&& (Integer) launcher.mDownloadFileMap.get("fruit.rar") > 0);
		ProgressBar progress = list.getAdapter().getView(0, null, list).findViewById(R.id.progressBar1);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertTrue(progress.getProgress() > 0);

		// Stopping the download through the service's binder must clear the launcher's entry for
		// the file.
		IRemoteService.Stub.asInterface(host.service.onBind(null)).stopDownloadFile("fruit.rar");
		Host.waitFor(() -> launcher.mDownloadFileMap.isEmpty());
	}

	@Test
	public void newerLauncherIsDownloadedAndInstalledAtOnce() throws Exception {
		// Raising the launcher's own row to version 2 makes it the only listed update, even though
		// football also has a row.
		Host.sql("update apk_test set versionCode = 2, src = ? where packagename = ?", "/apk/mb.setup.apk",
				"com.telvavo.launcher_cameragame");
		Host.row("com.telvavo.game.football", "/apk/football.rar", 2, "游戏");

		checkForUpdates();
		Host.waitFor(() -> "正在下载".equals(title()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, launcher.mUpdateList.size());
		assertEquals(1, host.runStartedServices());

		// The download dialog closes once the file is complete, and the installer is then launched
		// for the saved apk.
		Host.waitFor(() -> !dialog.isShowing());
		Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertTrue(installer.getData().getPath().endsWith("/LauncherDownload/mb.setup.apk"));
	}

	@Test
	public void upToDateServerErrorAndNoWifi() throws Exception {
		checkForUpdates();
		Host.waitFor(() -> toast() != null && toast().contains("所有应用程序为最新版"));

		// Renaming the table makes the query fail; the finally block restores it so later tests
		// find the table.
		Host.sql("rename table apk_test to apk_hold");
		try {
			checkForUpdates();
			Host.waitFor(() -> toast().contains("网络出现异常"));
		} finally {
			Host.sql("rename table apk_hold to apk_test");
		}
		assertFalse("更新列表".equals(title()));

		Host.wifi(false);
		checkForUpdates();
		// Without Wi-Fi the check stops before any query and shows the network status dialog at
		// once.
		assertEquals("网络状态", title());
	}
}
