package com.telvavo.launcher_cameragame;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.telvavo.service.DownloadFileService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.function.BooleanSupplier;

/**
 * Plays Android's part that Robolectric leaves out: it creates DownloadFileService,
 * hands its binder to every bindService and runs started intents through it.
 */
public class Host {
	public ServiceController<DownloadFileService> serviceController;
	public DownloadFileService service;
	private int startId;

	public Host() {
		serviceController = Robolectric.buildService(DownloadFileService.class).create();
		service = serviceController.get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), DownloadFileService.class),
				service.onBind(new Intent()));
	}

	public ActivityController<Launcher> startLauncher() {
		ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
		idle();
		return controller;
	}

	/** Runs each intent that was started with startService through the service. */
	public int runStartedServices() {
		int n = 0;
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			serviceController.withIntent(intent).startCommand(0, ++startId);
			n++;
		}
		return n;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper run until the condition holds (background threads post to it). */
	public static void waitFor(BooleanSupplier condition) {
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
}
