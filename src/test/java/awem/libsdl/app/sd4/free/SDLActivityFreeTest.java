/*
 * Checks the free SD4 variant. Launch must give SDLActivityFree with the free tag, title and
 * analytics key, a promotion run, and an ad SDK that destroy shuts down. An exit request shows the
 * partner dialog for the offer given with Offers.give, once per offer, and the plain question
 * otherwise. Offers given after launch still change the next request.
 */
package awem.libsdl.app.sd4.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;

import awem.libsdl.app.AppTestBase;
import awem.libsdl.app.sd4.R;
import awem.libsdl.app.sd4.SDLActivity;

import com.appflood.core.AppFloodCore;
import com.appflood.core.SdkConfig;
import com.quaratra.tinypartners.Offers;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SDLActivityFreeTest extends AppTestBase {
	static final String EXIT = "Do you really want to exit?";

	/**
	 * Clears the dialog history, asks to exit as the game does, and returns the dialog this
	 * request opened, or null.
	 */
	static AlertDialog exit() {
		ShadowAlertDialog.reset();
		SDLActivity.showExitDialog();
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * The offer image inside the dialog's custom view.
	 */
	static ImageView image(AlertDialog d) {
		return shadowOf(d).getView().findViewById(R.id.image);
	}

	@Test
	public void startsWithFreeSettingsPromotionAndAppFlood() throws Exception {
		Activity a = launch();
		assertTrue(a instanceof SDLActivityFree);
		assertEquals("SD4F", SDLActivity.TAG);
		assertEquals("SD4 Free", SDLActivity.APP_TITLE);
		assertTrue(log("FlurryAgent").toString().contains(" key=FLURRY_KEY_SD4_FREE"));
		assertEquals("[]", log("GoogleAnalyticsTracker").toString());
		// The promotion run must be logged.
		assertTrue(log("TinyPartnersManager").toString().contains("runPromotion"));
		SDLActivity.ShowWebView(SDLActivity.MOREGAMES_VIEW);
		idle();
		WebView page = page(a, 3);
		assertEquals("https://www.studio.example/android_games/get_games.php?game=2&type=free&locale="
				+ Locale.getDefault().getLanguage(), shadowOf(page).getLastLoadedUrl());
		assertTrue(AppFloodCore.getInstance().initialized);
		assertEquals("APPFLOOD_APPKEY_SD4_FREE", SdkConfig.appId);
		app.pause().stop().destroy();
		assertFalse(AppFloodCore.getInstance().initialized);
	}

	@Test
	public void knownOffersReplaceTheExitDialogOnceAndBothButtonsEndTheGame() throws Exception {
		// No on the monsters offer finishes the game without opening anything.
		Offers.give("com.quaratra.monsters");
		Activity a = launch();
		AlertDialog d = exit();
		assertEquals("Go Play Partner!", shadowOf(d).getTitle());
		assertEquals(R.drawable.tinymonstersico, shadowOf(image(d).getDrawable()).getCreatedFromResId());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());

		// A new offer given after launch shows on the next request: the village offer with a
		// bitmap image, whose yes opens its URL.
		String url = Offers.give("com.quaratra.village").getURL();
		d = exit();
		assertNotNull(((BitmapDrawable) image(d).getDrawable()).getBitmap());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(url, shadowOf(a).getNextStartedActivity().getDataString());
		// After the village offer has been shown, the next request falls back to the plain
		// question.
		assertEquals(EXIT, shadowOf(exit()).getMessage());
	}

	@Test
	public void unknownBundleGetsThePlainExitDialog() throws Exception {
		// A bundle that matches no known offer gets the plain question.
		Offers.give("com.example.other");
		launch();
		assertEquals(EXIT, shadowOf(exit()).getMessage());
	}
}
