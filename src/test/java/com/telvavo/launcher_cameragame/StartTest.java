/*
 * Checks the launcher's first layout and its screen switching. The first test prints every
 * screen's icons and renders the decor view into a PNG under target; native graphics mode gives
 * real pixels. It then asserts three screens, the first screen's and the hotseat's icons, the
 * shortcut table's existence, and that a pause and resume does not grow the app list. The second
 * test switches screens by page index, by swipe and by snapToScreen, and assertScreen checks
 * scroll position, page markers and focus after each.
 */
package com.telvavo.launcher_cameragame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The start: Launcher as Android starts it, its screens printed and drawn to target/launcher.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void startLaysOutTheHomeScreen() throws Exception {
		Host host = new Host();
		ActivityController<Launcher> controller = host.startLauncher();
		Launcher launcher = controller.get();
		Workspace workspace = launcher.findViewById(R.id.workspace);
		ViewGroup hotseat = (ViewGroup) ((ViewGroup) launcher.findViewById(R.id.hotlayout)).getChildAt(0);
		for (int i = 0; i < workspace.getChildCount(); i++) {
			System.out.println("screen " + i + ": " + icons((ViewGroup) workspace.getChildAt(i)));
		}
		System.out.println("hotseat: " + icons(hotseat));

		View root = launcher.getWindow().getDecorView();
		// The bitmap is sized to the decor view's laid-out size, and ARGB_8888 keeps full colour.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("home screen drawn to target/launcher.png");

		assertEquals(3, workspace.getChildCount());
		assertEquals("切水果 体感足球 跳舞达人", icons((ViewGroup) workspace.getChildAt(0)));
		assertEquals("相册 视频", icons(hotseat));
		assertTrue(launcher.mDBHelper.tabIsExist("camera_game_shortcut"));

		// each resume lays the icons out again; the apps that UpdateApps checks are not doubled
		List<?> apps = ReflectionHelpers.getField(launcher, "mLocalApkList");
		int size = apps.size();
		controller.pause().resume();
		assertEquals(size, apps.size());
	}

	@Test
	public void pageIndexSwipeAndSnapChangeTheScreen() {
		Launcher launcher = new Host().startLauncher().get();
		Workspace workspace = launcher.findViewById(R.id.workspace);
		launcher.findViewById(Launcher.PAGE_ID + 2).performClick();
		assertScreen(launcher, 2);

		View root = launcher.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		// All events share one timestamp, and the finger moves from x 300 to 900 at y 320; this
		// rightward swipe goes from screen 2 back to screen 1.
		for (int[] move : new int[][] { { MotionEvent.ACTION_DOWN, 300 }, { MotionEvent.ACTION_MOVE, 600 },
				{ MotionEvent.ACTION_MOVE, 900 }, { MotionEvent.ACTION_UP, 900 } }) {
			root.dispatchTouchEvent(MotionEvent.obtain(now, now, move[0], move[1], 320, 0));
		}
		assertScreen(launcher, 1);

		workspace.snapToScreen(0);
		assertScreen(launcher, 0);
	}

	private static void assertScreen(Launcher launcher, int screen) {
		ViewGroup workspace = launcher.findViewById(R.id.workspace);
		assertEquals(screen, ((Workspace) workspace).getCurrentScreen());
		// Each screen is one workspace width wide, so on screen 2 the scroll must be twice the
		// width.
		assertEquals(screen * workspace.getWidth(), workspace.getScrollX());
		for (int i = 0; i < workspace.getChildCount(); i++) {
			int shown = i == screen ? View.VISIBLE : View.INVISIBLE;
			// Only the current screen's page marker is visible, and only its first icon is
			// focusable.
			assertEquals(shown, launcher.findViewById(Launcher.PAGE_SEL_ID + i).getVisibility());
			assertEquals(i == screen, ((ViewGroup) workspace.getChildAt(i)).getChildAt(0).isFocusable());
		}
	}

	static String icons(ViewGroup cells) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < cells.getChildCount(); i++) {
			BubbleTextView bubble = (BubbleTextView) cells.getChildAt(i);
			// Empty slots with apk type -1 are left out; names are joined by single spaces, with
			// none leading.
			if (bubble.getApkType() != -1) {
				sb.append(sb.length() > 0 ? " " : "").append(bubble.getName());
			}
		}
		return sb.toString();
	}
}
