/*
 * Drives the paid SD3 activity under Robolectric and reads its effects back from tagged log lines
 * with log and awaitLog. It checks which variant names and keys start sets, when the native side
 * is resized, started, paused and quit, and how music, touches, soft-keyboard keys and volume keys
 * reach the game. Each test begins with launch or startGame and then steps the lifecycle through
 * the app controller. The order of the pause, focus and resume calls within a test is part of what
 * it checks.
 */
package awem.libsdl.app.sd3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.view.*;
import awem.libsdl.app.AppTestBase;
import awem.libsdl.app.sd4.R;
import java.util.*;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The paid SD3 app started, left and touched as Android and the player do it. */
public class SDLActivityTest extends AppTestBase {
	/**
	 * Start must pick the paid SD3 title and analytics account and open one session with a
	 * dispatch period of 20. It must log nothing under the other tracker's tag and leave children
	 * 1 to 4 of the surface's parent hidden. A child that is a ViewGroup is checked through its
	 * own first child.
	 */
	@Test
	public void startSetsThePaidVariantAndTheSurfaceRunsTheGameOnce() throws Exception {
		Activity a = startGame();
		assertEquals("SD3", SDLActivity.TAG);
		assertEquals(a.getString(R.string.app_full_name_sd3), SDLActivity.APP_TITLE);
		assertEquals("startNewSession account=" + a.getString(R.string.ga_app_api_full_key_sd3)
				+ " dispatchPeriod=20 context=" + a, log("GoogleAnalyticsTracker").get(0));
		assertTrue(log("FlurryAgent").isEmpty());
		ViewGroup game = (ViewGroup) surface(a).getParent();
		for (int i = 1; i < 5; i++) {
			View v = game.getChildAt(i);
			assertEquals(View.GONE, (v instanceof ViewGroup ? ((ViewGroup) v).getChildAt(0) : v).getVisibility());
		}
		List<String> sdl = log("SDL");
		// The initial 800x480 resize has to appear in the log before nativeInit reports that the
		// game started.
		assertTrue(sdl.indexOf("onNativeResize 800x480 format 0x85151002") < sdl.indexOf("nativeInit: game started"));
		surfaceChanged(a, PixelFormat.RGBA_8888, 480, 320);
		surfaceChanged(a, 12345, 320, 240); // unknown format: RGB_565's
		sdl = log("SDL");
		assertTrue(sdl.contains("nativeResume"));
		assertTrue(sdl.contains("onNativeResize 480x320 format 0x86462004"));
		assertTrue(sdl.contains("onNativeResize 320x240 format 0x85151002"));
		// The two later surface changes each log a resize and resume the game but start no second
		// game: the started line appears exactly once.
		assertEquals(1, Collections.frequency(sdl, "nativeInit: game started"));
		// Every callback registered on the surface holder gets surfaceDestroyed, as when the
		// system removes the surface, and the game must then be paused.
		for (SurfaceHolder.Callback c : shadowOf(surface(a)).getFakeSurfaceHolder().getCallbacks())
			c.surfaceDestroyed(surface(a).getHolder());
		assertTrue(log("SDL").contains("nativePause"));
	}

	@Test
	public void leavingBeforeTheGameStartedFinishes() throws Exception {
		// A pause right after launch, before any game has started, must finish the activity.
		launch();
		app.pause();
		assertTrue(app.get().isFinishing());
	}

	@Test
	public void pauseStopsMusicAndMusicResumesWithResumeAndFocus() throws Exception {
		// Every data source gets a default MediaInfo so that the background music can be prepared
		// under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo());
		Activity a = startGame();
		SDLActivity.playBackgroundMusic("300x250_sabretooth.jpg", true);
		assertTrue(SDLActivity.isBackgroundMusicPlaying());
		app.pause();
		assertFalse(SDLActivity.isBackgroundMusicPlaying());
		// The pause also asks the game for its pause dialog with the false flag, and it leaves the
		// activity running.
		assertTrue(log("SDL").contains("nativeShowPauseDialog false"));
		assertFalse(a.isFinishing());
		// Focus that comes back while the activity is still paused must not restart the music.
		app.windowFocusChanged(false).windowFocusChanged(true);
		assertFalse(SDLActivity.isBackgroundMusicPlaying());
		// Resume without focus is not enough either; the music returns only once focus comes back
		// after the resume.
		app.windowFocusChanged(false).resume();
		assertFalse(SDLActivity.isBackgroundMusicPlaying());
		app.windowFocusChanged(true);
		assertTrue(SDLActivity.isBackgroundMusicPlaying());
	}

	@Test
	public void destroyEndsAnalyticsAndTheGame() throws Exception {
		startGame();
		app.pause().stop().destroy();
		// The last three analytics entries must be the end-game page view, a dispatch and the
		// session stop, in that order.
		List<String> ga = log("GoogleAnalyticsTracker");
		assertEquals(Arrays.asList("trackPageView page=End game", "dispatch session=true",
				"stopSession account=" + SDLActivity.GA_APPLICATION_API_KEY), ga.subList(ga.size() - 3, ga.size()));
		List<String> sdl = log("SDL");
		assertTrue(sdl.contains("nativeQuit"));
		assertTrue(sdl.get(sdl.size() - 1).startsWith("nativeInit: game ended"));
	}

	@Test
	public void touchesReachTheGameAfterABufferFlip() throws Exception {
		Activity a = startGame();
		// A one-finger down must reach the game as finger 0, action 0, at 10,20 with pressure 1.0;
		// the log is awaited because the touch reaches the game later.
		surface(a).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		awaitLog("SDL", "onNativeTouch device 0 finger 0 action 0 at 10.0,20.0 pressure 1.0");
		MotionEvent.PointerProperties[] p = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] c = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		// The second pointer has id 7 at 30,40. ACTION_POINTER_DOWN with index 1 shifted into the
		// action must reach the game as finger 7 and action 5, which is the masked
		// ACTION_POINTER_DOWN, so the finger number is the pointer's id and not its index.
		p[1].id = 7;
		c[1].x = 30;
		c[1].y = 40;
		surface(a).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN
				| 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
		awaitLog("SDL", "onNativeTouch device 0 finger 7 action 5 at 30.0,40.0 pressure 1.0");
		pausedQueueHolds128Moves(a);
	}

	@Test
	public void softKeyboardTextAndVolumeKeysOnTheSurface() throws Exception {
		Activity a = startGame();
		View s = surface(a);
		SDLActivity.showSoftKeyboard("name", 12, null);
		// The limit is 12. DEL on the empty field does nothing, and ENTER on empty text leaves the
		// keyboard open with the control id still set.
		key(s, KeyEvent.KEYCODE_DEL);
		key(s, KeyEvent.KEYCODE_ENTER);
		assertEquals("name", SDLActivity.mControlId);
		// Thirteen presses against the limit of 12 keep only twelve letters.
		for (int i = 0; i < 13; i++)
			key(s, KeyEvent.KEYCODE_A);
		assertEquals("aaaaaaaaaaaa", SDLActivity.getSoftKeyboardText());
		key(s, KeyEvent.KEYCODE_DEL);
		assertEquals("aaaaaaaaaaa", SDLActivity.getSoftKeyboardText());
		// ENTER with text present closes the keyboard and clears the control id.
		key(s, KeyEvent.KEYCODE_ENTER);
		assertNull(SDLActivity.mControlId);

		AudioManager am = (AudioManager) a.getSystemService(Activity.AUDIO_SERVICE);
		// With the music stream at 0, a game volume of 50 gives a music volume of 0. After the
		// stream goes to its maximum, a volume-up key makes the same 50 give 0.5.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		SDLActivity.setSoundAndMusicVolumFromGame(50, 50);
		assertEquals(0f, SDLActivity.getBackgroundMusicVolume(), 0);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		key(s, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(0.5f, SDLActivity.getBackgroundMusicVolume(), 0);

		// built with DISABLE_KEYBOARD: the player's name, and no editing (onCreate reads it again)
		ReflectionHelpers.setStaticField(SDLActivity.class, "mDisableKeyboard", true);
		// The initial text "x" and the DEL are both ignored.
		SDLActivity.showSoftKeyboard("name", 8, "x");
		key(s, KeyEvent.KEYCODE_DEL);
		assertEquals(SDLActivity.PLAYER, SDLActivity.getSoftKeyboardText());
	}
}
