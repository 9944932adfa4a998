/*
 * Exercises the paid SD4 activity the way the native game and Android call it. Static methods are
 * called as the game calls them, the app controller steps the lifecycle, and results are read from
 * tagged log lines, shared preferences and the shadows of dialogs, web views and started intents.
 * This variant logs analytics under one tracker tag and leaves the other empty. It routes sound
 * through BASS-named wrappers and adds web pages, an update check, exit and message dialogs and a
 * rater. The field a holds the current test's activity.
 */
package awem.libsdl.app.sd4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import awem.libsdl.app.AppTestBase;
import awem.libsdl.app.sd4.free.JavaScriptInterface;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The paid SD4 app's activity, driven as the game and Android drive it. */
public class SDLActivityTest extends AppTestBase {
	/**
	 * The asset name used both as background music and as the stream source in these tests.
	 */
	static final String JPG = "300x250_sabretooth.jpg";
	/**
	 * The paid more-games listing without its locale; pages are checked to start with it, or to
	 * equal it plus a language code.
	 */
	static final String LISTING = "https://www.studio.example/android_games/get_games.php?game=2&type=paid&locale=";
	SDLActivity a;

	/**
	 * True when some message under the tag equals msg exactly.
	 */
	static boolean logged(String tag, String msg) {
		return log(tag).contains(msg);
	}

	/**
	 * Presses a button on the newest dialog and then runs the work the click queued.
	 */
	static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	/**
	 * Gives every media source a 60000 ms duration and no preparation delay, so the music and
	 * stream players can prepare.
	 */
	static void music() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@Test
	public void startSetsVariantAndHandsSurfaceToGame() throws Exception {
		a = (SDLActivity) startGame();
		assertEquals("SD4", SDLActivity.TAG);
		assertEquals(a.getString(R.string.app_full_name_sd4), SDLActivity.APP_TITLE);
		assertTrue(logged("FlurryAgent", "onStartSession context=" + a + " key=" + a.getString(R.string.flurry_app_api_key_sd4)));
		assertTrue(log("GoogleAnalyticsTracker").isEmpty());
		ViewGroup game = (ViewGroup) surface(a).getParent();
		for (int i = 1; i < 5; i++) {
			View v = game.getChildAt(i);
			assertEquals(View.GONE, (v instanceof ViewGroup ? ((ViewGroup) v).getChildAt(0) : v).getVisibility());
		}
		// An RGBA_8888 surface and an unknown format each log a resize. The unknown format logs
		// the same format value as the default 800x480 resize.
		surfaceChanged(a, PixelFormat.RGBA_8888, 1024, 600);
		surfaceChanged(a, 12345, 640, 360);
		((SDLSurface) surface(a)).surfaceDestroyed(null);
		assertTrue(log("SDL").containsAll(Arrays.asList("onNativeResize 800x480 format 0x85151002", "onNativeResize 1024x600 format 0x86462004",
				"onNativeResize 640x360 format 0x85151002", "nativeResume", "nativePause")));
		// Three size events in total still start the main game thread only once.
		assertEquals(1, Collections.frequency(log("SD4"), "Start new main thread"));
	}

	@Test
	public void leavingBeforeGameStartFinishes() throws Exception {
		a = (SDLActivity) launch();
		app.pause();
		assertTrue(a.isFinishing());
		// Finishing before the game started must also quit the native side.
		assertTrue(logged("SDL", "nativeQuit"));
	}

	@Test
	public void pauseResumeAndDestroy() throws Exception {
		music();
		a = (SDLActivity) startGame();
		SDLActivity.playBackgroundMusic(JPG, true);
		assertTrue(SDLActivity.isBackgroundMusicPlaying());
		app.pause();
		assertFalse(SDLActivity.isBackgroundMusicPlaying());
		assertTrue(logged("SDL", "nativeShowPauseDialog false"));
		// Focus alone while paused must not restart the music.
		app.windowFocusChanged(true);
		assertFalse(SDLActivity.isBackgroundMusicPlaying());
		// A resume after a pause, with focus still held, restarts the music at once.
		app.resume();
		assertTrue(SDLActivity.isBackgroundMusicPlaying());
		// If focus is lost before the resume, the music waits until focus comes back.
		app.pause().windowFocusChanged(false).resume();
		assertFalse(SDLActivity.isBackgroundMusicPlaying());
		app.windowFocusChanged(true);
		assertTrue(SDLActivity.isBackgroundMusicPlaying());
		// Destroy ends the analytics session and stops the game thread.
		app.pause().stop().destroy();
		assertTrue(logged("FlurryAgent", "onEndSession context=" + a));
		assertTrue(logged("SD4", "Stopping thread"));
	}

	@Test
	public void bassWrappers() throws Exception {
		music();
		a = (SDLActivity) startGame();
		// Missing files load as handle 0, and playing handle 0, or the unknown handle 7, returns
		// 0.
		assertEquals(0, SDLActivity.BASS_SampleLoad("missing.wav"));
		assertEquals(0, SDLActivity.BASS_ChannelPlay(0, 0));
		assertEquals(0, SDLActivity.BASS_StreamCreateFile("missing.ogg"));
		assertEquals(0, SDLActivity.BASS_ChannelPlay(7, 1));
		int stream = SDLActivity.BASS_StreamCreateFile(JPG);
		assertNotEquals(0, stream);
		// The host's SoundPool loads no asset, so only the stream can show the refusal while paused.
		app.pause();
		// While paused, the stream refuses to play and returns 0. After resume, the same call
		// returns 1 and starts the background music, and stopping returns 1 and ends it.
		assertEquals(0, SDLActivity.BASS_ChannelPlay(stream, 1));
		app.resume();
		assertEquals(1, SDLActivity.BASS_ChannelPlay(stream, 1));
		assertTrue(SDLActivity.isBackgroundMusicPlaying());
		assertEquals(1, SDLActivity.BASS_ChannelStop(stream, 1));
		assertFalse(SDLActivity.isBackgroundMusicPlaying());
	}

	@Test
	public void touchReachesGameAfterFlip() throws Exception {
		a = (SDLActivity) startGame();
		// A one-finger down must reach the game as finger 0, action 0, at 12,34; the log is
		// awaited because the touch arrives later.
		surface(a).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12, 34, 0));
		awaitLog("SDL", "onNativeTouch device 0 finger 0 action 0 at 12.0,34.0 pressure 1.0");
		pausedQueueHolds128Moves(a);
	}

	@Test
	public void softKeyboardText() throws Exception {
		a = (SDLActivity) startGame();
		View s = surface(a);
		SDLActivity.showSoftKeyboard("name", 8, null);
		// With a limit of 8, ENTER on empty text keeps the keyboard open.
		key(s, KeyEvent.KEYCODE_ENTER);
		assertEquals("name", SDLActivity.mControlId);
		SDLActivity.showSoftKeyboard("name", 6, "Ab");
		for (int k = KeyEvent.KEYCODE_C; k <= KeyEvent.KEYCODE_I; k++)
			key(s, k);
		assertEquals("Abcdef", SDLActivity.getSoftKeyboardText());
		key(s, KeyEvent.KEYCODE_DEL);
		assertEquals("Abcde", SDLActivity.getSoftKeyboardText());
		// ENTER with text present closes the keyboard and clears the control id.
		key(s, KeyEvent.KEYCODE_ENTER);
		assertNull(SDLActivity.mControlId);
		AudioManager audio = a.getSystemService(AudioManager.class);
		// Both game volumes are 100, with the music stream at 3. After the volume-down key, the
		// effects volume reads 3 divided by the stream maximum.
		SDLActivity.setSoundAndMusicVolumFromGame(100, 100);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		key(s, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(3f / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), SDLActivity.getEffectsVolume(), 1e-6);

		// built with DISABLE_KEYBOARD: the player's name, and no editing (onCreate reads it again)
		ReflectionHelpers.setStaticField(SDLActivity.class, "mDisableKeyboard", true);
		// The initial text "x" and the DEL are both ignored.
		SDLActivity.showSoftKeyboard("name", 8, "x");
		key(s, KeyEvent.KEYCODE_DEL);
		assertEquals(SDLActivity.PLAYER, SDLActivity.getSoftKeyboardText());
	}

	@Test
	public void backKeyClosesPageOrAsksForPause() throws Exception {
		a = (SDLActivity) startGame();
		View decor = a.getWindow().getDecorView();
		// BACK with no page shown asks the game for its pause dialog with the true flag.
		key(decor, KeyEvent.KEYCODE_BACK);
		assertTrue(logged("SDL", "nativeShowPauseDialog true"));
		SDLActivity.ShowWebView(SDLActivity.LIKEIT_VIEW);
		idle();
		assertTrue(page(a, 4).isShown());
		// BACK closes the like-it page.
		key(decor, KeyEvent.KEYCODE_BACK);
		assertFalse(page(a, 4).isShown());
		WebView mg = page(a, 3);
		SDLActivity.ShowWebView(SDLActivity.MOREGAMES_VIEW);
		idle();
		// BACK on the more-games listing itself closes the page.
		key(decor, KeyEvent.KEYCODE_BACK);
		assertFalse(mg.isShown());
		SDLActivity.ShowWebView(SDLActivity.MOREGAMES_VIEW);
		idle();
		// Once the page has left the listing and has history, BACK loads the listing again instead
		// of closing the page.
		mg.loadUrl("https://elsewhere.example/");
		shadowOf(mg).setCanGoBack(true);
		key(decor, KeyEvent.KEYCODE_BACK);
		assertTrue(mg.isShown());
		assertTrue(shadowOf(mg).getLastLoadedUrl().startsWith(LISTING));
		mg.loadUrl("about:blank");
		key(decor, KeyEvent.KEYCODE_BACK); // an address that URL can't read: back to the list
		assertTrue(shadowOf(mg).getLastLoadedUrl().startsWith(LISTING));
		// BACK on the listing closes the page and enables the surface again. Across all these
		// presses, only the first asked for the pause dialog.
		key(decor, KeyEvent.KEYCODE_BACK);
		assertFalse(mg.isShown());
		assertTrue(surface(a).isEnabled());
		assertEquals(1, Collections.frequency(log("SDL"), "nativeShowPauseDialog true"));
	}

	@Test
	public void moreGamesAndLikeItPages() throws Exception {
		// The default locale decides the language code given to the game and appended to the
		// listing address.
		Locale.setDefault(Locale.GERMAN);
		a = (SDLActivity) startGame();
		assertEquals("de", SDLActivity.getCurrentLanguageCode());
		SDLActivity.ShowWebView(SDLActivity.MOREGAMES_VIEW);
		idle();
		WebView mg = page(a, 3);
		assertTrue(mg.isShown());
		// While the page shows, the surface is disabled. Opening the page marks it visited in
		// preferences, tells the game there is no update to flag, and logs a click event.
		assertFalse(surface(a).isEnabled());
		assertEquals(LISTING + "de", shadowOf(mg).getLastLoadedUrl());
		assertTrue(a.getSharedPreferences("AwemMoreGamesUpdate", 0).getBoolean("isAlreadyVisited", false));
		assertTrue(logged("SDL", "nativeMoreGamesUpdate false"));
		assertTrue(logged("FlurryAgent", "logEvent event=MoreGames click"));
		WebViewClient client = shadowOf(mg).getWebViewClient();
		// The client keeps https links to the studio host inside the page. Plain http to the same
		// host, or any other host, starts an outside activity with that URL instead.
		assertFalse(client.shouldOverrideUrlLoading(mg, "https://www.studio.example/game"));
		assertNull(shadowOf(a).getNextStartedActivity());
		for (String url : new String[] {"http://www.studio.example/game", "https://elsewhere.example/"}) {
			assertTrue(client.shouldOverrideUrlLoading(mg, url));
			assertEquals(url, shadowOf(a).getNextStartedActivity().getDataString());
		}
		((JavaScriptInterface) shadowOf(mg).getJavascriptInterface("Android")).close();
		idle();
		assertFalse(mg.isShown());
		assertTrue(surface(a).isEnabled());
		SDLActivity.ShowWebView(SDLActivity.LIKEIT_VIEW);
		idle();
		assertTrue(page(a, 4).isShown());
		// CloseWebViewInternal closes the like-it page and enables the surface again.
		a.CloseWebViewInternal(SDLActivity.LIKEIT_VIEW);
		idle();
		assertFalse(page(a, 4).isShown());
		assertTrue(surface(a).isEnabled());
		ShadowConnectivityManager net = shadowOf(a.getSystemService(ConnectivityManager.class));
		// With no active or mobile network, the more-games page stays hidden and a no-internet
		// message appears instead.
		net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		net.setActiveNetworkInfo(null);
		SDLActivity.ShowWebView(SDLActivity.MOREGAMES_VIEW);
		idle();
		assertFalse(mg.isShown());
		assertEquals(a.getString(R.string.no_internet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Runs the game's update check and waits until it is done; the log then holds its output only. */
	static void checkUpdate() throws Exception {
		// The log is cleared so that it holds only this run. SERIAL_EXECUTOR runs its tasks one at
		// a time in order, so the marker line appears only after the tasks queued on it earlier
		// have run.
		ShadowLog.clear();
		SDLActivity.CheckMoreGamesUpdate();
		idle();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> Log.v("test", "checked"));
		awaitLog("test", "checked");
	}

	@Test
	public void updateCheckTellsGame() throws Exception {
		a = (SDLActivity) startGame();
		// The server answers revision 7 while 5 is stored and the page is marked visited.
		answerHttp("7\n");
		SharedPreferences prefs = a.getSharedPreferences("AwemMoreGamesUpdate", 0);
		prefs.edit().putString("Revision", "5").putBoolean("isAlreadyVisited", true).commit();
		checkUpdate();
		// A newer revision makes the game flag an update, stores 7 and clears the visited mark.
		assertTrue(logged("SDL", "nativeMoreGamesUpdate true"));
		assertEquals("7", prefs.getString("Revision", null));
		assertFalse(prefs.getBoolean("isAlreadyVisited", true));
		// The same revision again still flags the update, because the page has not been visited
		// since.
		checkUpdate();
		assertTrue(logged("SDL", "nativeMoreGamesUpdate true"));
		// Once the page is visited, an unchanged revision flags nothing.
		prefs.edit().putBoolean("isAlreadyVisited", true).commit();
		checkUpdate();
		assertFalse(logged("SDL", "nativeMoreGamesUpdate true"));
	}

	@Test
	public void exitAndMessageDialogs() throws Exception {
		a = (SDLActivity) startGame();
		SDLActivity.showMessage("Title", "Text");
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Title", shadowOf(dialog).getTitle());
		assertEquals("Text", shadowOf(dialog).getMessage());
		SDLActivity.showExitDialog();
		idle();
		assertEquals(a.getString(R.string.exit_confirm), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// No on the exit question dismisses it and keeps the game running.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(a.isFinishing());
		// While the more-games page is open, an exit request opens no new dialog.
		SDLActivity.ShowWebView(SDLActivity.MOREGAMES_VIEW);
		idle();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		SDLActivity.showExitDialog();
		idle();
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		a.CloseWebViewInternal(SDLActivity.MOREGAMES_VIEW);
		idle();
		// After the page is closed, yes on the exit question finishes the activity.
		SDLActivity.showExitDialog();
		idle();
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}

	@Test
	public void raterAsksAfterLaunchesUntilNoThanks() throws Exception {
		a = (SDLActivity) startGame();
		SharedPreferences prefs = a.getSharedPreferences("apprater", 0);
		// The rater message is requested from the game thread, and its No leaves dontshowagain
		// unset.
		fromGameThread(SDLActivity::ShowRaterMessage);
		click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(prefs.getBoolean("dontshowagain", false));
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		// The first four ShowRater calls show nothing new. The fifth brings up a dialog titled
		// Rate plus the app title.
		for (int i = 0; i < 5; i++) {
			assertSame(message, ShadowAlertDialog.getLatestAlertDialog());
			SDLActivity.ShowRater();
			idle();
		}
		assertEquals("Rate " + SDLActivity.APP_TITLE, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// No on that dialog sets dontshowagain, and after that ShowRater shows nothing.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(prefs.getBoolean("dontshowagain", false));
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		SDLActivity.ShowRater();
		idle();
		assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void analyticsStorageIdTitle() throws Exception {
		a = (SDLActivity) startGame();
		SDLActivity.trackEvent("Cat", "Act", "Lab", 3);
		SDLActivity.trackGameProgress("2", "5");
		SDLActivity.trackPageView("Shop");
		// Events and page views both appear in the one analytics log. Game progress is a single
		// event carrying its Mission and Level values.
		assertTrue(log("FlurryAgent").containsAll(Arrays.asList("logEvent event=Cat Act Lab", "logEvent event=Shop")));
		assertTrue(log("FlurryAgent").stream().anyMatch(m -> m.startsWith("logEvent event=GameProgress ") && m.contains("Mission=2") && m.contains("Level=5")));
		assertTrue(log("GoogleAnalyticsTracker").isEmpty());
		// Read-only external storage is reported as unavailable, and mounted storage as available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertFalse(SDLActivity.checkingMediaAvailability());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(SDLActivity.checkingMediaAvailability());
		File root = new File((String) SDLActivity.getExternalStorageDirectory());
		// The storage root must hold the app's files folder, with a .nomedia file inside it.
		assertTrue(new File(root, "Android/data/awem.libsdl.app.sd4/files/.nomedia").isFile());
		Field cached = SDLActivity.class.getDeclaredField("uniqueID");
		cached.setAccessible(true);
		// Clearing the cached uniqueID field makes id compute the value again. The second clear
		// checks that the same id returns once the cache is gone.
		cached.set(null, null);
		String id = SDLActivity.id(a);
		cached.set(null, null); // as after a restart
		assertEquals(id, SDLActivity.id(a));
		// A title set from the game thread reaches the activity, and isCheated reports 0.
		fromGameThread(() -> SDLActivity.setActivityTitle("Level 2"));
		assertEquals("Level 2", a.getTitle());
		assertEquals(0, SDLActivity.isCheated());
	}
}
