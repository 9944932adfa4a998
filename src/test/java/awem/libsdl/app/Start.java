package awem.libsdl.app;

import android.app.Activity;
import android.graphics.PixelFormat;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app of the surefire execution it runs in, with Robolectric as the host: the
 * launcher activity is created, started and resumed, gets focus, its game surface is created and
 * sized, the game runs for a moment, then the app is left and destroyed. The app's log goes to
 * stdout.
 */
public class Start extends AppTestBase {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		Activity activity = launch();
		System.out.println("Started " + activity.getPackageName() + ": " + activity.getClass().getName());
		app.windowFocusChanged(true);
		surfaceChanged(activity, PixelFormat.RGB_565, 800, 480);
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			idle();
		}
		System.out.println("Leaving " + activity.getPackageName());
	}
}
