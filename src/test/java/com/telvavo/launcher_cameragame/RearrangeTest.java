/*
 * Drives icon dragging on the launcher with synthetic touch events and checks both the views and
 * the camera_game_shortcut rows that store each icon's screen and position. It also covers the
 * camera settings dialog and the exit button. Each test starts from a fresh Host and launcher, and
 * starting the launcher again mid-test shows what was persisted. hold advances the main looper's
 * clock, which is how the long-press and edge timers fire without real waiting.
 */
package com.telvavo.launcher_cameragame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Rearranging icons by drag, the camera settings, exit. */
@RunWith(RobolectricTestRunner.class)
public class RearrangeTest {
	private Host host;
	private Launcher launcher;

	@Before
	public void start() {
		host = new Host();
		launcher = host.startLauncher().get();
	}

	private void touch(int action, float[] at) {
		// Events go to the decor view so they take the same dispatch path as real touches, with
		// down time 0 and no meta state.
		launcher.getWindow().getDecorView().dispatchTouchEvent(
				MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, at[0], at[1], 0));
	}

	private static float[] center(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// Screen coordinates of the view's middle; for example, a view at (100, 40) of size 80 by
		// 60 gives (140, 70).
		return new float[] { location[0] + view.getWidth() / 2f, location[1] + view.getHeight() / 2f };
	}

	private static void hold(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Long-presses the icon, moves it there and lets it go; waits for the drop to be handled. */
	private void drag(String name, float[] to) {
		BubbleTextView bubble = Host.bubble(launcher, name);
		touch(MotionEvent.ACTION_DOWN, center(bubble));
		// One second of looper time lets the long-press fire; the assertions then check the drag
		// state: the icon is hidden, the drag view sits in the drag layer, and the fifth hotseat
		// child is shown.
		hold(1000);
		assertTrue(launcher.mIsLongPressed);
		assertEquals(View.INVISIBLE, bubble.getVisibility());
		assertEquals(launcher.mDragLayer, launcher.mDragViewNew.getParent());
		assertEquals(View.VISIBLE, hotseat().getChildAt(4).getVisibility());
		touch(MotionEvent.ACTION_MOVE, to);
		// The drag view must be centred horizontally on the finger, to within one pixel.
		assertEquals(to[0], launcher.mDragViewNew.getX() + launcher.mDragViewNew.getWidth() / 2f, 1);
		touch(MotionEvent.ACTION_UP, to);
		// The drop is fully handled only once the drag view is cleared, so the test waits for it
		// to become null.
		Host.waitFor(() -> launcher.mDragViewNew == null);
	}

	private ViewGroup cells(int screen) {
		return (ViewGroup) ((ViewGroup) launcher.findViewById(R.id.workspace)).getChildAt(screen);
	}

	private ViewGroup hotseat() {
		return (ViewGroup) ((ViewGroup) launcher.findViewById(R.id.hotlayout)).getChildAt(0);
	}

	private String nameAt(int screen, int x, int y) {
		// Reads the shortcut table directly; moveToFirst is not checked, so exactly one row is
		// expected at that position.
		try (Cursor cursor = launcher.mDBHelper.query("select name from camera_game_shortcut where screen_num = "
				+ screen + " and x = " + x + " and y = " + y)) {
			cursor.moveToFirst();
			return cursor.getString(0);
		}
	}

	@Test
	public void iconDraggedToAnEmptyHotseatSlotStaysThere() {
		BubbleTextView slot = (BubbleTextView) hotseat().getChildAt(0);
		drag("切水果", center(slot));
		assertEquals("切水果", slot.getName());
		assertEquals(View.VISIBLE, slot.getVisibility());
		assertEquals(-1, ((BubbleTextView) cells(0).getChildAt(0)).getApkType());
		assertEquals(View.INVISIBLE, cells(0).getChildAt(0).getVisibility());
		// The hotseat slot is stored with screen -1 at x 0, y 2, and the vacated first cell keeps
		// an empty name.
		assertEquals("切水果", nameAt(-1, 0, 2));
		assertEquals("", nameAt(0, 0, 0));

		// A new launcher reloads its layout from the database, so the icon must reappear in the
		// same hotseat slot.
		launcher = host.startLauncher().get();
		assertEquals(hotseat().getChildAt(0), Host.bubble(launcher, "切水果"));
	}

	@Test
	public void iconDroppedOnAnOccupiedSlotOrItsOwnComesBack() {
		// The first drop lands on the occupied second cell and the second drop on the icon's own
		// cell; both must leave the layout and the table as they were.
		drag("切水果", center(cells(0).getChildAt(1)));
		drag("切水果", center(cells(0).getChildAt(0)));
		assertEquals(View.VISIBLE, Host.bubble(launcher, "切水果").getVisibility());
		assertEquals(cells(0).getChildAt(0), Host.bubble(launcher, "切水果"));
		assertEquals("切水果", nameAt(0, 0, 0));
		assertEquals("体感足球", nameAt(0, 1, 0));
		// Cell 3 is an empty placeholder and must stay hidden after the drags.
		assertEquals(View.INVISIBLE, cells(0).getChildAt(3).getVisibility());
	}

	@Test
	public void holdingAtTheEdgeTurnsThePage() {
		Workspace workspace = launcher.findViewById(R.id.workspace);
		BubbleTextView bubble = Host.bubble(launcher, "体感足球");
		touch(MotionEvent.ACTION_DOWN, center(bubble));
		hold(1000);
		// Holding near the right edge for two seconds turns to screen 1; moving back to the middle
		// and waiting again must not turn any further.
		touch(MotionEvent.ACTION_MOVE, new float[] { 1275, 300 });
		hold(2000);
		assertEquals(1, workspace.getCurrentScreen());
		touch(MotionEvent.ACTION_MOVE, new float[] { 640, 300 });
		hold(2000);
		assertEquals(1, workspace.getCurrentScreen());

		float[] slot = center(cells(1).getChildAt(1));
		touch(MotionEvent.ACTION_MOVE, slot);
		touch(MotionEvent.ACTION_UP, slot);
		Host.waitFor(() -> launcher.mDragViewNew == null);
		// Dropping on screen 1's second cell stores the icon at screen 1, x 1, y 0.
		assertEquals("体感足球", nameAt(1, 1, 0));
	}

	@Test
	public void cameraSettingsAreSavedAndShownAgain() {
		launcher.findViewById(Launcher.MENU_ID + 3).performClick();
		Host.idle();
		// Opening the settings shows this toast first, and the dialog still opens.
		assertEquals(" 摄像头初始设置异常  ", UpdateTest.toast());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		launcher.mSettingLayout.findViewById(R.id.radio22).performClick();
		launcher.mSettingLayout.findViewById(R.id.cb1).performClick();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertFalse(dialog.isShowing());

		// A fresh launcher must reload the chosen radio button and the checked screen checkbox.
		launcher = host.startLauncher().get();
		launcher.findViewById(Launcher.MENU_ID + 3).performClick();
		Host.idle();
		assertTrue(((RadioButton) launcher.mSettingLayout.findViewById(R.id.radio22)).isChecked());
		assertTrue(launcher.mCheckScreen.isChecked());
	}

	@Test
	public void exitFinishesTheLauncher() {
		launcher.findViewById(Launcher.MENU_ID + 2).performClick();
		assertTrue(launcher.isFinishing());
	}
}
