/*
 * Runs the Clock activity under Robolectric with native graphics and checks the clock by reading
 * pixels from the frames it draws. The ScreenShadow makes every SurfaceView return the shared
 * static screen as its holder, so ClockView registers its callback there and hands that holder to
 * each thread it makes. Drawing then lands in a Bitmap that the tests size and inspect. launch
 * shifts the default time zone so that each test begins at a known local time, which makes the
 * expected disc pattern computable. The screen must be set in launch before the activity asks for
 * a holder.
 */
package com.talvatra.tbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.SeekBar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ClockTest.ScreenShadow.class)
public class ClockTest {

	/** Plays the screen's part: the surface is a Bitmap, and each posted frame is kept. */
	public static class Screen extends ShadowSurfaceView.FakeSurfaceHolder {
		Bitmap bitmap;
		Bitmap frame;
		int frames;

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return new Canvas(bitmap);
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			// The copy keeps the posted frame intact while the next frame is drawn into the same
			// bitmap.
			frame = bitmap.copy(Bitmap.Config.ARGB_8888, false);
			frames++;
			// Wakes nextFrame, which waits on this same monitor.
			notifyAll();
		}

		/** The frame being drawn may predate the last change; the one after it does not. */
		synchronized Bitmap nextFrame() throws InterruptedException {
			// Waits for two frames past the count at entry, so a frame started before the call is
			// skipped. For example, frames at 10 gives end 12, and the frame posted as number 12
			// is returned. Each wait must see a new frame within five seconds, or the test fails.
			for (int end = frames + 2; frames < end; ) {
				int before = frames;
				wait(5000);
				assertTrue("no frame drawn", frames > before);
			}
			return frame;
		}
	}

	@Implements(SurfaceView.class)
	public static class ScreenShadow extends ShadowSurfaceView {
		@Implementation
		protected SurfaceHolder getHolder() {
			return screen;
		}
	}

	static final long DAY = 86400000L;
	// The local time of day when each test begins, 12:34:56.789, well away from midnight.
	static final long START = 45296789L;
	static Screen screen;
	long zero;
	Activity clock;

	@Before
	public void launch() {
		zero = System.currentTimeMillis();
		// The offset makes local time at zero equal START. For example, if zero % DAY is 10800000,
		// the offset is 34496789. Its size stays below DAY, so the int cast holds.
		TimeZone.setDefault(new SimpleTimeZone((int) (START - zero % DAY), "test"));
		screen = new Screen();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.talvatra.tbc");
		clock = Robolectric.buildActivity(Clock.class, launch).setup().get();
	}

	@After
	public void stop() {
		// ClockView joins its thread here, so no drawing outlives the test.
		for (SurfaceHolder.Callback callback : screen.getCallbacks())
			callback.surfaceDestroyed(screen);
	}

	void show(int width, int height) {
		screen.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (SurfaceHolder.Callback callback : screen.getCallbacks())
			callback.surfaceCreated(screen);
		// Sent after surfaceCreated, as a real surface would, so the thread learns its size.
		screen.emitSurfaceChanged(PixelFormat.RGBA_8888, width, height);
	}

	/** Picks an item that the options menu offers. */
	void pick(int item) {
		// Fails if no handler took the item.
		assertTrue(clock.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, item, 0));
	}

	long expected(long time, int discs, boolean seconds) {
		double local = time - zero + START;
		// local is milliseconds since local midnight. Seconds mode rounds it to whole seconds,
		// while the other mode scales the day to 2^discs. At START with 16 discs, 45296789 × 65536
		// / 86400000 ≈ 34358.45, which rounds to 34358.
		return Math.round(seconds ? local / 1000 : local * (1 << discs) / DAY);
	}

	/** Waits for a fresh frame and checks that its ring has so many discs and shows the time it was drawn at. */
	Bitmap assertRing(int discs, boolean seconds) throws InterruptedException {
		long before = System.currentTimeMillis();
		Bitmap frame = screen.nextFrame();
		long after = System.currentTimeMillis();
		int w = frame.getWidth(), h = frame.getHeight();
		// The ring has discs + 1 slots around a radius of 40% of the shorter side. On 320×480,
		// radius is 128, arc is 2π/17, and disc is about 18.9, the distance from a disc's centre
		// to its top.
		double radius = Math.min(w, h) * 0.4, arc = 2 * Math.PI / (discs + 1), disc = radius * 0.4 * arc;
		int shown = 0;
		// Slot `discs` is the gap in the ring, which stays black.
		for (int i = 0; i <= discs; i++) {
			// Angles run clockwise from twelve o'clock, so slot 0 sits just right of the top.
			double theta = arc * (i + 0.5);
			double centre = h / 2 - radius * Math.cos(theta);
			int x = (int) (w / 2 + radius * Math.sin(theta)), y = (int) centre, top = (int) Math.round(centre - disc);
			// Of three pixels around the disc's top edge, the largest is taken, so a one-pixel
			// rounding error does not miss the outline.
			int edge = Math.max(frame.getPixel(x, top - 1), Math.max(frame.getPixel(x, top), frame.getPixel(x, top + 1)));
			// A lit disc sets bit i. Unlit discs must have a black centre and a dim red outline,
			// with red from 1 to 33, while the gap slot has no outline.
			if (i < discs && frame.getPixel(x, y) == Color.GREEN) {
				shown |= 1 << i;
			} else {
				assertEquals("disc " + i, Color.BLACK, frame.getPixel(x, y));
				assertEquals("outline " + i, i < discs, Color.red(edge) > 0 && Color.red(edge) <= 33);
			}
		}
		// The frame was drawn between before and after, so the bits read as a number must lie
		// between the values expected at those two times.
		assertTrue(shown + " shown", expected(before, discs, seconds) <= shown && shown <= expected(after, discs, seconds));
		return frame;
	}

	static boolean red(Bitmap frame, int left, int bottom) {
		// Scans a 20×11 block whose bottom-left corner is (left, bottom), clamped at x = 0.
		for (int x = Math.max(left, 0); x < left + 20; x++)
			for (int y = bottom - 10; y <= bottom; y++) {
				int pixel = frame.getPixel(x, y);
				if (Color.red(pixel) > 150 && Color.green(pixel) < 100)
					return true;
			}
		return false;
	}

	@Test
	public void start() throws InterruptedException {
		show(480, 320);
		assertRing(16, false);
	}

	@Test
	public void modeOneShowsSecondsSinceMidnight() throws InterruptedException {
		show(320, 480);
		pick(1);
		assertRing(17, true);
	}

	@Test
	public void modeTwoShowsTheDayFractionAgain() throws InterruptedException {
		show(320, 480);
		pick(1);
		pick(2);
		assertRing(16, false);
	}

	@Test
	public void debugTogglesLabels() throws InterruptedException {
		show(320, 480);
		pick(4);
		Bitmap on = screen.nextFrame();
		pick(4);
		Bitmap off = assertRing(16, false);
		// Disc 0's place value is drawn below and left of its centre.
		double arc = 2 * Math.PI / 17;
		// On 320×480 the centre is (160, 240) and the radius is 128. This point is slot 0's centre
		// moved 10 left and 10 down.
		int x = (int) (160 + 128 * Math.sin(arc / 2)) - 10, y = (int) (240 - 128 * Math.cos(arc / 2)) + 10;
		assertTrue("place value", red(on, x, y));
		assertTrue("raw value", red(on, 145, 225));
		assertFalse("labels off", red(off, x, y) || red(off, 145, 225));
	}

	@Test
	public void resolutionSetsTheDiscCount() throws InterruptedException {
		show(320, 480);
		ShadowActivity shadow = shadowOf(clock);
		pick(3);
		// Item 3 opens ClockDialog for a result.
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertEquals(ClockDialog.class.getName(), started.intent.getComponent().getClassName());

		Activity back = Robolectric.buildActivity(ClockDialog.class, started.intent).setup().get();
		// Leaving by Back still sends a result, and the ring keeps 16 discs.
		back.onBackPressed();
		assertTrue(back.isFinishing());
		shadow.receiveResult(started.intent, shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
		assertRing(16, false);

		// The surface comes back while the dialog is open, as after Home and return: the view draws with a new thread.
		stop();
		show(320, 480);
		Activity dialog = Robolectric.buildActivity(ClockDialog.class, started.intent).setup().get();
		((SeekBar) dialog.findViewById(R.id.SeekBar01)).setProgress(8);
		dialog.findViewById(R.id.Button01).performClick();
		assertTrue(dialog.isFinishing());
		shadow.receiveResult(started.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		assertRing(8, false);
		// A resize keeps the chosen count.
		screen.emitSurfaceChanged(PixelFormat.RGBA_8888, 320, 480);
		assertRing(8, false);
	}
}
