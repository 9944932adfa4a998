/*
 * Checks the free SD3 variant. Launching it must give SDLActivityFree with the free tag, title and
 * analytics account, a logged promotion run, and an ad SDK that is initialised and then shut down
 * on destroy. A partner offer is set with Offers.give before launch. Depending on the offer, the
 * game's exit request shows either a partner dialog, once, or the plain exit question.
 */
package awem.libsdl.app.sd3.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import awem.libsdl.app.AppTestBase;
import awem.libsdl.app.sd3.SDLActivity;
import awem.libsdl.app.sd4.R;

import com.appflood.core.AppFloodCore;
import com.appflood.core.SdkConfig;
import com.quaratra.tinypartners.Offers;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SDLActivityFreeTest extends AppTestBase {
	/**
	 * The message of the plain exit question, expected whenever no partner dialog takes its place.
	 */
	static final String EXIT = "Do you really want to exit?";

	/** An exit request as the game makes it; the dialog it shows, null when none. */
	static AlertDialog exit() {
		// Resetting first clears earlier dialogs, so the returned dialog can only come from this
		// request; idle runs the queued main-thread work that shows it.
		ShadowAlertDialog.reset();
		SDLActivity.showExitDialog();
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void startsWithFreeSettingsPromotionAndAppFlood() throws Exception {
		// With no offer, the promotion still runs and is logged with offer=none.
		Offers.give(null);
		Activity a = launch();
		assertTrue(a instanceof SDLActivityFree);
		assertEquals("SD3F", SDLActivity.TAG);
		assertEquals("SD3 Free", SDLActivity.APP_TITLE);
		assertTrue(log("GoogleAnalyticsTracker").toString().contains("account=UA-00000000-2 "));
		assertEquals("[]", log("FlurryAgent").toString());
		assertTrue(log("TinyPartnersManager").contains("runPromotion offer=none"));
		// The free more-games page must load the listing with type=free and the default locale's
		// language code.
		SDLActivity.ShowWebView(SDLActivity.MOREGAMES_VIEW);
		idle();
		WebView page = page(a, 3);
		assertEquals("https://www.game-studio.example/android_games/get_games.php?game=1&type=free&locale="
				+ Locale.getDefault().getLanguage(), shadowOf(page).getLastLoadedUrl());
		assertTrue(AppFloodCore.getInstance().initialized);
		assertEquals("APPFLOOD_APPKEY_SD3_FREE", SdkConfig.appId);
		// Destroying the activity must shut the ad SDK down again.
		app.pause().stop().destroy();
		assertFalse(AppFloodCore.getInstance().initialized);
	}

	@Test
	public void monstersOfferReplacesTheExitDialogOnceAndItsYesOpensIt() throws Exception {
		// The offer's URL is read before launch so that the intent started by the dialog's yes can
		// be compared with it.
		String url = Offers.give("com.quaratra.monsters").getURL();
		Activity a = launch();
		AlertDialog d = exit();
		assertEquals("Go Play Partner!", shadowOf(d).getTitle());
		View v = shadowOf(d).getView();
		assertTrue(((TextView) v.findViewById(R.id.text)).getText().toString().startsWith("Go play"));
		ImageView image = v.findViewById(R.id.image);
		assertEquals(R.drawable.tinymonstersico, shadowOf(image.getDrawable()).getCreatedFromResId());
		// Yes opens the offer URL as an ACTION_VIEW intent and finishes the game.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(url, started.getDataString());
		assertTrue(a.isFinishing());
		// A second exit request gets the plain question, so the offer dialog shows only once.
		assertEquals(EXIT, shadowOf(exit()).getMessage());
	}

	@Test
	public void villageOfferShowsTheAssetImageAndItsNoEndsTheGame() throws Exception {
		Offers.give("com.quaratra.village");
		Activity a = launch();
		AlertDialog d = exit();
		ImageView image = shadowOf(d).getView().findViewById(R.id.image);
		// This offer's image is a bitmap, while the monsters offer uses a drawable resource.
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
		// No ends the game without opening anything.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void unknownBundleOrNoOfferGetsThePlainExitDialog() throws Exception {
		// A bundle that matches neither known offer gives the plain question. So does clearing the
		// offer after launch, and no offer is logged as shown.
		Offers.give("com.example.other");
		launch();
		assertEquals(EXIT, shadowOf(exit()).getMessage());
		Offers.give(null);
		assertEquals(EXIT, shadowOf(exit()).getMessage());
		assertFalse(log("TinyPartnersManager").toString().contains("offerShown"));
	}
}
