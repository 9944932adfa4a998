package awem.libsdl.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the app of the surefire execution as Android starts it: its launcher activity, its game
 * surface and the native game's thread. What the game received is read back from its log (tag
 * "SDL"). The activity is left and destroyed after each test, so the game thread ends.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ActivityController<? extends Activity> app;
	private HttpServer server;

	/** Creates, starts and resumes the launcher activity that the app's manifest names. */
	@SuppressWarnings("unchecked")
	protected Activity launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		app = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
		app.create().start().resume().visible();
		return app.get();
	}

	/** The game surface: the first view of the game layout. */
	protected static SurfaceView surface(Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		return (SurfaceView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	/** A page over the game: 3 is More Games, 4 is Like-it. */
	protected static WebView page(Activity activity, int i) {
		return (WebView) ((ViewGroup) ((ViewGroup) surface(activity).getParent()).getChildAt(i)).getChildAt(0);
	}

	/** A key released on view, as the key listener gets it. */
	protected static void key(View view, int code) {
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** Creates and sizes the surface through its holder's callbacks, as the window does. */
	protected static void surfaceChanged(Activity activity, int format, int width, int height) {
		SurfaceView surface = surface(activity);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
			callback.surfaceChanged(surface.getHolder(), format, width, height);
		}
	}

	/** Launches the app, gives its window focus and starts the game on an 800x480 surface. */
	protected Activity startGame() throws Exception {
		Activity activity = launch();
		app.windowFocusChanged(true);
		surfaceChanged(activity, PixelFormat.RGB_565, 800, 480);
		awaitLog("SDL", "nativeInit: game started");
		return activity;
	}

	/** The messages logged under tag so far. */
	protected static List<String> log(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** Waits up to 5 s for message under tag, running the main looper meanwhile. */
	protected static void awaitLog(String tag, String message) throws InterruptedException {
		for (int i = 0; i < 250 && !log(tag).contains(message); i++) {
			Thread.sleep(20);
			idle();
		}
		org.junit.Assert.assertTrue(tag + " never logged: " + message + " in " + log(tag), log(tag).contains(message));
	}

	/** Makes call from a thread of its own, as the native game calls from its SDL thread. */
	protected static void fromGameThread(Runnable call) throws InterruptedException {
		Thread game = new Thread(call);
		game.start();
		game.join();
		idle();
	}

	/** 130 moves while the game is paused: after resume the queue's 128 reach it, the rest not. */
	protected void pausedQueueHolds128Moves(Activity activity) throws Exception {
		app.pause();
		Thread.sleep(50); // a flip already under way ends
		for (int x = 0; x < 130; x++)
			surface(activity).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 0, 0));
		app.resume();
		awaitLog("SDL", "onNativeTouch device 0 finger 0 action 2 at 127.0,0.0 pressure 1.0");
		Thread.sleep(100);
		org.junit.Assert.assertFalse(log("SDL").contains("onNativeTouch device 0 finger 0 action 2 at 128.0,0.0 pressure 1.0"));
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Answers every plain-HTTP request of this test with body, through a proxy on this machine:
	 * the app's fixed hosts are reached by the proxy setting, not by their names.
	 */
	protected void answerHttp(final String body) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] bytes = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void leave() {
		if (app != null && !app.get().isDestroyed()) {
			app.pause().stop().destroy();
		}
		if (server != null) {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop(0);
		}
	}
}
