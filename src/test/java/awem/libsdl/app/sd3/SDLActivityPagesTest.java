/*
 * Starts the paid SD3 game and acts on its activity the way the native game does, through
 * SDLActivity's statics. The results are read back from views, shadow dialogs, started intents,
 * preferences and the "SDL" log. The helpers run the main looper after acting, since the page and
 * dialog work appears only then. The tests cover the More Games and Like-it pages over the surface
 * and their back-key handling, the update check against a local HTTP answer, exit and message
 * dialogs, the rater's launch count, storage state, the cached unique id, and a title set from the
 * game's thread.
 */
package awem.libsdl.app.sd3;

import static android.content.DialogInterface.*;
import static awem.libsdl.app.sd3.SDLActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.SharedPreferences;
import android.net.*;
import android.os.Environment;
import android.view.*;
import android.webkit.*;
import awem.libsdl.app.AppTestBase;
import awem.libsdl.app.sd3.free.JavaScriptInterface;
import awem.libsdl.app.sd4.R;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

/** The pages, dialogs and queries that the game asks of the paid SD3 app's activity. */
public class SDLActivityPagesTest extends AppTestBase {
	/**
	 * Both down and up are sent, as a real key press gives.
	 */
	private void back() {
		app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static void show(int type) {
		// The page appears only once the main looper has run.
		ShowWebView(type);
		idle();
	}

	private static AlertDialog dialog() {
		// The dialog shown last by any activity, null before the first.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		idle();
	}

	@Test
	@Config(qualifiers = "de")
	public void moreGamesPageOpensWithTheGameKeyAndCloses() throws Exception {
		SDLActivity a = (SDLActivity) startGame();
		WebView mg = page(a, 3), li = page(a, 4);
		show(MOREGAMES_VIEW);
		assertTrue(mg.isShown());
		// The surface is disabled while a page covers it and enabled again once the page closes.
		assertFalse(surface(a).isEnabled());
		// The list address carries the game number, the paid type and the locale set by the "de"
		// qualifier.
		assertEquals("https://www.game-studio.example/android_games/get_games.php?game=1&type=paid&locale=de", shadowOf(mg).getLastLoadedUrl());
		assertEquals("de", getCurrentLanguageCode());
		// Opening the list marks it visited, and the game is told there is no update to flag.
		assertTrue(a.getSharedPreferences("AwemMoreGamesUpdate", 0).getBoolean("isAlreadyVisited", false));
		assertTrue(log("SDL").contains("nativeMoreGamesUpdate false"));
		WebViewClient client = shadowOf(mg).getWebViewClient();
		// Only the https page of the list's host stays in the WebView (false, nothing started).
		// Each of the others is handed to an activity that views its URI.
		assertFalse(client.shouldOverrideUrlLoading(mg, "https://www.game-studio.example/a"));
		assertNull(shadowOf(a).getNextStartedActivity());
		for (String url : new String[] { "http://www.game-studio.example/a", "http://store.example/b", "mailto:a@b.example" }) {
			assertTrue(client.shouldOverrideUrlLoading(mg, url));
			assertEquals(Uri.parse(url), shadowOf(a).getNextStartedActivity().getData());
		}
		((JavaScriptInterface) shadowOf(mg).getJavascriptInterface("Android")).close();
		idle();
		assertFalse(mg.isShown());
		assertTrue(surface(a).isEnabled());
		show(MOREGAMES_VIEW);
		a.CloseWebViewInternal(MOREGAMES_VIEW);
		idle();
		assertFalse(mg.isShown());

		show(LIKEIT_VIEW);
		assertTrue(li.isShown());
		a.CloseWebViewInternal(LIKEIT_VIEW);
		idle();
		assertFalse(li.isShown());

		// With no active network, the More Games page stays hidden and a dialog with
		// NO_INTERNET_CONNECTION is shown instead.
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) a.getSystemService(CONNECTIVITY_SERVICE));
		cm.clearAllNetworks();
		cm.setActiveNetworkInfo(null);
		show(MOREGAMES_VIEW);
		assertFalse(mg.isShown());
		assertEquals(NO_INTERNET_CONNECTION, shadowOf(dialog()).getMessage());
	}

	@Test
	public void backClosesAnOpenPageElseAsksForThePauseDialog() throws Exception {
		Activity a = startGame();
		WebView mg = page(a, 3), li = page(a, 4);
		// Back with no page open asks the game for its pause dialog. The final assertion checks
		// that it was asked only once, so no later back reached the game.
		back();
		show(MOREGAMES_VIEW);
		String list = shadowOf(mg).getLastLoadedUrl();
		mg.loadUrl("http://store.example/b");
		shadowOf(mg).setCanGoBack(true);
		back(); // from another host: back to the list
		assertEquals(list, shadowOf(mg).getLastLoadedUrl());
		assertTrue(mg.isShown());
		back(); // from the list
		assertFalse(mg.isShown());
		show(MOREGAMES_VIEW);
		// Without history, the page closes on the first back.
		shadowOf(mg).setCanGoBack(false);
		back();
		assertFalse(mg.isShown());
		show(LIKEIT_VIEW);
		shadowOf(li).setCanGoBack(true);
		back();
		// Like-it goes back once in its own history before it closes.
		assertEquals(1, shadowOf(li).getGoBackInvocations());
		shadowOf(li).setCanGoBack(false);
		back();
		assertFalse(li.isShown());
		assertTrue(surface(a).isEnabled());
		assertEquals(1, Collections.frequency(log("SDL"), "nativeShowPauseDialog true"));
	}

	@Test
	public void updateCheckTellsTheGameOfANewRevisionOrAnUnvisitedList() throws Exception {
		// Runs the check's background task on the calling thread, so its result is in place after
		// idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		answerHttp("7");
		Activity a = startGame();
		SharedPreferences p = a.getSharedPreferences("AwemMoreGamesUpdate", 0);
		p.edit().putBoolean("isAlreadyVisited", true).commit();
		// Pass 1 finds revision 7 with none stored and tells the game (count 1); visited is then
		// set false. Pass 2 finds 7 unchanged but the list unvisited and tells it again (2);
		// visited is then set true. Pass 3 finds nothing new, and the count stays at 2.
		for (int told : new int[] { 1, 2, 2 }) {
			CheckMoreGamesUpdate();
			idle();
			assertEquals("7", p.getString("Revision", null));
			assertEquals(told, Collections.frequency(log("SDL"), "nativeMoreGamesUpdate true"));
			p.edit().putBoolean("isAlreadyVisited", told == 2).commit();
		}
	}

	@Test
	public void emptyUpdateAnswerKeepsTheStoredRevision() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// An empty answer stores no revision; the list was never opened, so the game is still
		// told.
		answerHttp("");
		Activity a = startGame();
		CheckMoreGamesUpdate();
		idle();
		assertFalse(a.getSharedPreferences("AwemMoreGamesUpdate", 0).contains("Revision"));
		assertTrue(log("SDL").contains("nativeMoreGamesUpdate true")); // still unvisited
	}

	@Test
	public void exitAndMessageDialogs() throws Exception {
		SDLActivity a = (SDLActivity) startGame();
		showMessage("Title", "Text");
		idle();
		assertEquals("Title", shadowOf(dialog()).getTitle());
		assertEquals("Text", shadowOf(dialog()).getMessage());
		showExitDialog();
		idle();
		AlertDialog exit = dialog();
		assertEquals(a.getString(R.string.exit_confirm), shadowOf(exit).getMessage());
		// No dismisses the dialog and keeps the activity running.
		click(exit, BUTTON_NEGATIVE);
		assertFalse(exit.isShowing());
		assertFalse(a.isFinishing());
		show(MOREGAMES_VIEW);
		// While a page is open, no new exit dialog is shown: the latest dialog is still the one
		// just dismissed.
		showExitDialog();
		idle();
		assertSame(exit, dialog());
		a.CloseWebViewInternal(MOREGAMES_VIEW);
		idle();
		showExitDialog();
		idle();
		// Yes finishes the activity and tells the game to quit.
		click(dialog(), BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		assertTrue(log("SDL").contains("nativeQuit"));
	}

	@Test
	public void raterAsksFromTheFifthLaunchUntilNoThanks() throws Exception {
		Activity a = startGame();
		// Launches 1 to 4 show nothing; the fifth shows the rate dialog.
		for (int i = 0; i < 4; i++)
			ShowRater();
		idle();
		assertNull(dialog());
		ShowRater();
		idle();
		AlertDialog rater = dialog();
		assertEquals("Rate " + APP_TITLE, shadowOf(rater).getTitle());
		click(rater, BUTTON_POSITIVE);
		assertEquals(Uri.parse("market://details?id=awem.libsdl.app.sd3"), shadowOf(a).getNextStartedActivity().getData());
		// After Rate, the next launch asks again with a new dialog; after No, thanks, none is
		// shown.
		ShowRater();
		idle();
		assertNotSame(rater, rater = dialog());
		click(rater, BUTTON_NEGATIVE);
		ShowRater();
		idle();
		assertSame(rater, dialog());
		// Seven calls were made, but the one after No, thanks returns before it counts, which
		// leaves 6.
		assertEquals(6, a.getSharedPreferences("apprater", 0).getLong("launch_count", 0));
		// Asked from a thread of its own, ShowRaterMessage still shows a fresh rate dialog on the
		// main thread, even after No, thanks.
		fromGameThread(SDLActivity::ShowRaterMessage);
		assertNotSame(rater, dialog());
		assertEquals("Rate " + APP_TITLE, shadowOf(dialog()).getTitle());
	}

	@Test
	public void storageMediaCheckUniqueIdAndTitle() throws Exception {
		Activity a = startGame();
		// Getting the storage root also makes the app's files folder with a .nomedia file in it.
		String root = (String) getExternalStorageDirectory();
		assertTrue(new File(root, "Android/data/awem.libsdl.app.sd3/files/.nomedia").isFile());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Only the mounted, writable state counts as available.
		assertTrue(checkingMediaAvailability());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertFalse(checkingMediaAvailability());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(checkingMediaAvailability());

		// The cached id is cleared through reflection, so the next call has to rebuild it.
		Field cached = SDLActivity.class.getDeclaredField("uniqueID");
		cached.setAccessible(true);
		cached.set(null, null);
		String id = id(a);
		assertEquals(id, id(a));
		cached.set(null, null); // as in a new process
		// The rebuilt id matches, so the id outlives the static cache, and the application context
		// gives the same one.
		assertEquals(id, id(a.getApplicationContext()));

		Thread game = new Thread(() -> setActivityTitle("Level 2"));
		game.start();
		game.join();
		// Set from another thread, the title changes only once the main looper runs.
		assertNotEquals("Level 2", a.getTitle());
		idle();
		assertEquals("Level 2", a.getTitle());
	}
}
