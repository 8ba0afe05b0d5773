/*
 * Covers how the launcher opens apps and the registration tool behind menu button MENU_ID + 1,
 * with its fallbacks: installing from external storage, or offering a download from the update
 * server. Dialogs and toasts are read back through Robolectric shadows, and launched activities
 * and services come from the shadow application's queues. Each test therefore inspects what the
 * launcher asked for without anything really starting.
 */
package com.telvavo.launcher_cameragame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

/** Opening an app through runActivity, the registration tool, install from storage, download. */
@RunWith(RobolectricTestRunner.class)
public class RunActivityTest {
	private Application app;
	private Launcher launcher;

	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
		launcher = new Host().startLauncher().get();
	}

	private void register() {
		launcher.findViewById(Launcher.MENU_ID + 1).performClick();
		Host.idle();
	}

	private static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
	}

	private static String message() {
		// String.valueOf turns a null message into the text null instead of throwing.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void tappedAppWithoutLicenceShowsTrialExpired() {
		Host.install("com.telvavo.game.fruit", 1);
		Host.bubble(launcher, "切水果").performClick();
		// Advances the looper one second so that anything the tap scheduled gets to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("试用过期，请联系经销商进行购买。", message());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void registrationToolStartsWithoutTheLicenceCheck() {
		Host.install("mb.setup", 1);
		register();
		assertEquals("mb.setup", shadowOf(app).getNextStartedActivity().getAction());

		// With checkActivities on, Robolectric throws when a started intent resolves to no
		// activity, so the launcher shows its failure toast and nothing is recorded.
		shadowOf(app).checkActivities(true);
		register();
		assertEquals("无法启动该应用程序", UpdateTest.toast());
		assertNull(shadowOf(app).getNextStartedActivity());

		ActivityInfo activity = new ActivityInfo();
		activity.packageName = "mb.setup";
		activity.name = "mb.setup.MainActivity";
		// Once an activity of the package is registered, the launcher starts it by its explicit
		// component.
		shadowOf(app.getPackageManager()).addOrUpdateActivity(activity);
		register();
		assertEquals("mb.setup.MainActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void apkInStorageOpensTheInstaller() throws Exception {
		// The apk is named after the package and placed under the service's folder on external
		// storage.
		File apk = new File(Environment.getExternalStorageDirectory(), "DownloadFileService/mb.setup.apk");
		apk.getParentFile().mkdirs();
		try (InputStream in = getClass().getResourceAsStream("/www/apk/mb.setup.apk")) {
			Files.copy(in, apk.toPath());
		}
		register();
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(apk.getAbsolutePath(), installer.getData().getPath());
	}

	@Test
	public void noApkOffersTheDownloadFromTheServer() throws Exception {
		// The table is emptied first so that only the row below matches the package.
		Host.sql("delete from apk_test");
		Host.row("mb.setup", "/apk/mb.setup.apk", 1, "系统");
		Host.wifi(true);
		register();
		assertEquals("本地存储没有此应用程序，是否到服务器下载安装？", message());
		ok();
		Host.waitFor(() -> "正在下载".equals(UpdateTest.title()));
		assertEquals("http://www.vendor.example/apk/mb.setup.apk",
				shadowOf(app).getNextStartedService().getStringExtra("urlFile"));

		Host.sql("delete from apk_test");
		register();
		ok();
		// With the row gone, confirming the dialog leads to the not-on-server toast.
		Host.waitFor(() -> UpdateTest.toast() != null && UpdateTest.toast().contains("服务器上没有该应用程序"));

		Host.wifi(false);
		register();
		ok();
		// Without Wi-Fi the network status dialog appears at once, with no wait.
		assertEquals("网络状态", UpdateTest.title());
	}
}
