/*
 * Hosts a native game on Android: the activity builds the game surface with two overlaid web
 * pages, and its static methods are what native code calls to draw, play sound, find storage
 * paths, show dialogs and send analytics events. Static methods that need the UI, such as showing
 * pages and dialogs, post messages to handler, which does that work on the UI thread, so onCreate
 * must have run before any of them. eventPut queues touch input, and eventCallNative hands it to
 * native code after each buffer swap in flipEGL. Nearly all state is static, tied to the one
 * instance in mSingleton. The isPaused flag gates sound and drawing between the lifecycle
 * callbacks.
 */
package awem.libsdl.app.sd3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import awem.leon.artpizding.lib.Cocos2dxMusic;
import awem.leon.artpizding.lib.Cocos2dxSound;
import awem.libsdl.app.sd3.free.JavaScriptInterface;
import awem.libsdl.app.sd3.free.TinyPartners;
import awem.libsdl.app.sd4.R;
import awem.libsdl.app.sd4.free.AppRater;
import awem.libsdl.app.sd4.free.DialogMessage;

import com.appflood.AppFlood;
import com.appflood.core.AppFloodCore;
import com.flurry.android.FlurryAgent;
import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * onCreate stores each new instance in mSingleton and overwrites the static fields, so the static
 * methods always act on the most recently created activity.
 */
@SuppressLint("UseSparseArrays")
public class SDLActivity extends Activity {	
	// tag
	public static String TAG;
	
	/**
	 * Set in onCreate from the application package; whether it contains "sd3" and "free" picks the
	 * variant.
	 */
	public static String PACKAGE_NAME;
	/**
	 * Per-variant title, later passed to AppRater by ShowRater.
	 */
	public static String APP_TITLE;
	//GA
	private static String gaKey;
	
	/**
	 * Analytics keys chosen per variant in onCreate; onStart reads them when starting each tracker
	 * session.
	 */
	public static String FLURRY_APPLICATION_API_KEY;
	public static String GA_APPLICATION_API_KEY;
	
	/**
	 * Read from the USE_STATISTICS resource; when it is false, both GA and Flurry are switched off
	 * whatever the variant chose.
	 */
	private static boolean mUseStatistics;
	
	// license data
	public static String APPFLOOD_APPKEY;
	/**
	 * Set only for free variants, and used only when mUseAppFlood is set.
	 */
	public static String APPFLOOD_SKEY;

	private static boolean isAdMobUsed;
	
	/**
	 * Game volumes read as percentages: setVolumeFromSystem divides them by 100 and scales them by
	 * the system music level, and 50 applies until the game sets its own.
	 */
	private static int mSndVol = 50;
	private static int mMusVol = 50;
	
	/**
	 * Null until startApp first runs and again after onDestroy joins it, which is how startApp
	 * tells a fresh start from a resume.
	 */
	private static Thread mSDLThread;
	
	/**
	 * Type codes taken by ShowWebView and CloseWebViewInternal; any other value sends a message
	 * with code 0, which handler ignores.
	 */
	public static final int MOREGAMES_VIEW = 1;
	
	public static final int LIKEIT_VIEW = 2;
		
	/**
	 * Screen size in pixels, read once in onCreate to size the padding around the web pages.
	 */
	private static int widthPixels;
	private static int heightPixels;

	// Executable paused flag 	
	private static boolean isPaused;
	
	// Main components
	private static SDLActivity mSingleton;
	/**
	 * Draw target for the game and the native window for createEGLSurface; it is disabled while a
	 * web page covers it.
	 */
	private static SDLSurface mSurface;
	
	/**
	 * Both are set in onCreate by substring tests on the package name, and together they choose
	 * one of four variants.
	 */
	private static boolean isSD3 = false;//SD3 or SD4?
	private static boolean isFree = false;//Paid or Free?
	
	// Handler for other tasks
	private static Handler handler;
	/**
	 * Codes for messages to handler, each handled on the UI thread; none is 0, the what value of a
	 * new Message, so an unset code falls to the default case.
	 */
	private static final int HANDLER_SHOW_DIALOG = 1;
	private static final int HANDLER_ADVERT_STOP = 11;
	private static final int HANDLER_ADVERT_REVERT = 13;
	private static final int HANDLER_ADVERT_START = 12;
	private static final int HANDLER_MOREGAMES_SHOW = 21;
	private static final int HANDLER_MOREGAMES_CLOSE = 22;
	private static final int HANDLER_MOREGAMES_CHECK_UPDATE = 23;
	private static final int HANDLER_LIKEIT_SHOW = 24;
	private static final int HANDLER_LIKEIT_CLOSE = 25;
	private static final int HANDLER_SHOW_EXIT_DIALOG = 31;
	private static final int HANDLER_SHOW_RATER = 41;
	
	// Views
	private static LinearLayout mAdvertLayout;
	/**
	 * Root layout; its children stack in the order onCreate adds them: surface at the bottom, then
	 * the dim view, the border, the more-games page and the like-it page.
	 */
	private static FrameLayout mGameLayout;
	/**
	 * Wrappers whose padding, computed in onCreate from the screen size, sets the size and
	 * position of each page inside the root layout.
	 */
	private static LinearLayout mLayoutForWebViewMG;
	private static LinearLayout mLayoutForWebViewMGBorder;
	private static LinearLayout mLayoutForWebViewLI;
	// Background fill view
	private static View mBackgroundView;// закрывашка вьюшки игры при открытом морегении
	/**
	 * Translucent view inside the border layout; it is shown and hidden with the more-games page
	 * so the page sits in a darker frame.
	 */
	private static View mBackgroundViewForMGBorder;
	
	/**
	 * Both pages start hidden; whether each isShown decides what the back key and showExitDialog
	 * do.
	 */
	private static WebView mWebViewMoreGames;
	private static WebView mWebViewLikeIt;
	
	private static AdView adMobView;
	
	// tap for tap
	private static com.tapfortap.AdView adTapForTapView;
	
	// GA
	private static GoogleAnalyticsTracker mGATracker;
	
	// show rater
	private static boolean mShowRater;
	/**
	 * Maps a music id from BASS_StreamCreateFile to its file name; the music calls look names up
	 * here, so an unknown id plays nothing and reports inactive.
	 */
	public static final Map<Integer, String> mMusicMap = new HashMap<Integer, String>();	
	public static final Map<Integer, String> mSampleMap = new HashMap<Integer, String>();
	/**
	 * Localized text loaded in onCreate and shown by showMessage when a page is asked for while
	 * offline.
	 */
	public static String NO_INTERNET_CONNECTION;
	
	// player name to display in keyboard
	public static String PLAYER;
	
	/**
	 * Localized strings loaded in onCreate.
	 */
	public static String PROGRESS_PUBLISHED;
	public static String PROGRESS_ERROR;
	public static String GOT_NEW_ACHIEVMENT;
	
	// check game cheated
	private static boolean mIsCheated;
	
	/**
	 * Reports the IS_CHEATED resource flag to the caller as 1 or 0.
	 */
	public static int isCheated(){
		return mIsCheated ? 1 : 0;
	}
	
	/**
	 * Until native code reports play has started, onPause finishes the activity instead of pausing
	 * it.
	 */
	public static void SetGameStarted(boolean is_started){
		mIsGameStarted = is_started;
		
		return;
	}
	
	static {
		// Runs once when the class is loaded, so the libraries are in place before any native
		// method declared below is called.
		Log.v(TAG, "loading *.so");
		System.loadLibrary("SDL");
		System.loadLibrary("main");
	}

	// Sound and music player
	private static Cocos2dxMusic backgroundMusicPlayer;
	/**
	 * Built in onCreate around backgroundMusicPlayer, which it receives in its constructor.
	 */
	private static Cocos2dxSound soundPlayer;
	
	/**
	 * True only for free variants; gates AdvertStop.
	 */
	private static boolean mUseAdvert;
	private static boolean mUseAppFlood;
	private static TinyPartners mTinyPartners;
	/**
	 * From the USE_GREE_PLATFORM resource; when set, the Gree methods check connectivity and
	 * onCreate calls GreeInit.
	 */
	private static boolean mUseGreePlatformSDK;

	/**
	 * Query tail for the more-games page: variant number and type, with onCreate adding the
	 * locale, for example 2&type=free&locale=en.
	 */
	private static String gameKeyForMoreGames;
	private static boolean mUseFlurry;
	private static boolean mUseGA;

	// Does SD4 game started or not
	private static boolean mIsGameStarted = false;

	/**
	 * Sends one event to each enabled tracker: GA gets all four fields, while Flurry gets one name
	 * made of category, action and label joined by spaces, such as "Buttons Clicks MoreGames",
	 * without the value. With GA on, onStart must have run first to create mGATracker.
	 */
	public static void trackEvent(String category, String action, String label, int value)
	{
		Log.v(TAG, "trackEvent");
		if(mUseGA) mGATracker.trackEvent(category, action, label, value);
		if(mUseFlurry)
		{
			Log.v(TAG, "Flurry log event " + category + " " + action + " " + label);
			FlurryAgent.logEvent(category + " " + action + " " + label);
		}
	}

	/**
	 * Only Flurry records progress: one "GameProgress" event carrying the mission and level as the
	 * Mission and Level parameters.
	 */
	public static void trackGameProgress(String mission,
			String level) {
		Log.v(TAG, "trackGameProgress");
		
		if(mUseFlurry)
		{
			Log.v(TAG, "Flurry log game progress mission " + mission + " level " + level);
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("Mission", mission);
			params.put("Level", level);
			
			FlurryAgent.logEvent("GameProgress", params);
		}
	}

	/**
	 * Null until the first onCreate.
	 */
	public static SDLActivity getInstance() {
		return mSingleton;
	}
	
	/**
	 * The page name becomes both a GA page view and a Flurry event name.
	 */
	public static void trackPageView(String page) {
		Log.v(TAG, "trackPageView");
		if(mUseGA) mGATracker.trackPageView(page);
		if(mUseFlurry)
		{
			Log.v(TAG, "Flurry trackPageView");
			FlurryAgent.logEvent(page);
		}
		
	}

	/**
	 * Posts a message so that handler starts a BackgroundTask from the UI thread rather than from
	 * the caller's thread.
	 */
	public static void CheckMoreGamesUpdate() {
		Message msg = new Message();
		msg.what = HANDLER_MOREGAMES_CHECK_UPDATE;
		handler.sendMessage(msg);
	}
	
	/**
	 * Posts HANDLER_ADVERT_STOP only for variants with adverts.
	 */
	public static void AdvertStop() {
		if(mUseAdvert)
		{
			Log.v(TAG, "Stop advert");
			Message msg = new Message();
			msg.what = HANDLER_ADVERT_STOP;
			handler.sendMessage(msg);
		}
	}
	
	public void GreeInit(){}
	
	/**
	 * Value of the DISABLE_KEYBOARD resource read in onCreate.
	 */
	public static boolean isKeyboardDisabled(){
		return mDisableKeyboard;
	}	
	
	public static void checkGameState(){
	}

	/**
	 * Safe to call from the native thread because it only posts a message; handler then logs the
	 * click and calls ShowWebViewInternal with the current connectivity.
	 */
	public static void ShowWebView(int type) {
		Message msg = new Message();
		if(type == MOREGAMES_VIEW) msg.what = HANDLER_MOREGAMES_SHOW;
		else if(type == LIKEIT_VIEW) msg.what = HANDLER_LIKEIT_SHOW;
		handler.sendMessage(msg);
	}
	
	/**
	 * Joins all lines with their line breaks dropped, so "a\nb" comes back as "ab", and closes the
	 * stream once it has been read to the end.
	 */
	public static String readStream(InputStream in) throws IOException {
	    StringBuilder sb = new StringBuilder();
	    BufferedReader r = new BufferedReader(new InputStreamReader(in),1000);
	    for (String line = r.readLine(); line != null; line =r.readLine()){
	        sb.append(line);
	    }
	    in.close();
	    return sb.toString();
	}
	
	/**
	 * Posts the close so that the view changes happen on the UI thread, in handler.
	 */
	public void CloseWebViewInternal(int type) {
		Message msg = new Message();
		if(type == MOREGAMES_VIEW) msg.what = HANDLER_MOREGAMES_CLOSE;
		else if(type == LIKEIT_VIEW) msg.what = HANDLER_LIKEIT_CLOSE;
		handler.sendMessage(msg);		
	}
	
	/**
	 * Runs on the UI thread from handler. Offline, only a message dialog appears. Otherwise both
	 * pages lose their history, cache and content before one loads, so a reopened page starts
	 * fresh. The game surface stays disabled until handler's close cases or onKeyUp enable it
	 * again.
	 */
	public static void ShowWebViewInternal(int type, boolean isOnline) {
		if(isOnline == false)
		{
			showMessage("", NO_INTERNET_CONNECTION);
		}
		else
		{
			mSurface.setEnabled(false);
			mWebViewMoreGames.clearHistory();
			mWebViewMoreGames.clearCache(true);
			mWebViewMoreGames.clearView();
			mWebViewLikeIt.clearHistory();
			mWebViewLikeIt.clearCache(true);
			mWebViewLikeIt.clearView();
			
			if(type == MOREGAMES_VIEW)
			{
				// Opening more games records a visit in preferences and calls native code with
				// false, so its update counter is not incremented.
				mWebViewMoreGames.loadUrl("https://www.game-studio.example/android_games/get_games.php?game=" + gameKeyForMoreGames);
				
				SharedPreferences preferences = getInstance().getSharedPreferences("AwemMoreGamesUpdate", Context.MODE_PRIVATE);
				SharedPreferences.Editor preferencesEditor = preferences.edit();
				preferencesEditor.putBoolean("isAlreadyVisited", true);
				preferencesEditor.apply();
				nativeMoreGamesUpdate(false);
				
				// SD4WebViewClient keeps studio links in this view, and initial scale 1 with a
				// wide viewport shows the page zoomed out to fit.
				mWebViewMoreGames.getSettings().setJavaScriptEnabled(true);
				mWebViewMoreGames.setWebViewClient(getInstance().new SD4WebViewClient());
				mWebViewMoreGames.setInitialScale(1);
				mWebViewMoreGames.getSettings().setBuiltInZoomControls(true);
				mWebViewMoreGames.getSettings().setUseWideViewPort(true);
				// Dims the game behind the page; the close paths hide all three views again.
				mBackgroundView.setVisibility(View.VISIBLE);
				mBackgroundViewForMGBorder.setVisibility(View.VISIBLE);
				mWebViewMoreGames.setVisibility(View.VISIBLE);
			} else{
				// The like-it page is sent the same desktop browser user agent that onCreate set,
				// and it keeps every link inside a plain WebViewClient.
				mWebViewLikeIt.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 5.1; rv:11.0) Gecko/20100101 Firefox/11.0");
				mWebViewLikeIt.loadUrl("http://www.facebook.com/pages/Example-Studio/100000000000000");
				mWebViewLikeIt.getSettings().setJavaScriptEnabled(true);
				mWebViewLikeIt.setWebViewClient(new WebViewClient());
				mWebViewLikeIt.setInitialScale(1);
				mWebViewLikeIt.getSettings().setBuiltInZoomControls(true);
				mWebViewLikeIt.getSettings().setUseWideViewPort(true);
				mBackgroundView.setVisibility(View.VISIBLE);
				mWebViewLikeIt.setVisibility(View.VISIBLE);
			}
			
			// Forces a redraw so the visibility changes show at once.
			mGameLayout.invalidate();
		}		
	}
	
	public static void GreeAuthorize(){
	}
	
	public static void GreeLogout(){
	}
	
	/**
	 * With the Gree flag set, the four Gree methods only query connectivity; the two show methods
	 * also tell the user when offline.
	 */
	public static void GreePublishScore(int score, int mission){
		
		if(mUseGreePlatformSDK){
			getInstance().isOnline();
		}
		
	}
	public static void GreeShowLeaderBoard()
	{
		if(mUseGreePlatformSDK){
			if (getInstance().isOnline() == false) {
				showMessage("", NO_INTERNET_CONNECTION);
			}
		}
		
	}
	public static void GreeShowAchievements()
	{
		if(mUseGreePlatformSDK){
			if (getInstance().isOnline() == false) {
				showMessage("", NO_INTERNET_CONNECTION);
			}
	    }
	}
	public static void GreeUpdateAchievements(int index)
	{
		if(mUseGreePlatformSDK){
			getInstance().isOnline();
		}
	}
	
    /**
     * Touch queue: each event takes three slots in both arrays, ids for device, pointer and action
     * and coordinates for x, y and pressure, so 128 events fill 384 slots. ms_event_counter counts
     * slots, not events, and is read and written only while holding the mSingleton lock.
     */
    static final int MAX_EVENTS_SIZE = 128;//макс. количество событий
    static int[] ms_event_ids = new int[MAX_EVENTS_SIZE*3];//массив событий
    static float[] ms_event_coord = new float[MAX_EVENTS_SIZE*3];
    static int ms_event_counter = 0;//счетчик событий


	/**
	 * The first call starts the native main thread through SDLMain; later calls, while the thread
	 * is still set, resume native code instead.
	 */
	public static void startApp(){
		if(mSDLThread == null)
		{
			Log.v(TAG, "Start new main thread");
			mSDLThread = new Thread(new SDLMain(), "SD4FThread");
			mSDLThread.start();
		}
		else
		{
			Log.v(TAG, "Resume main thread");
			nativeResume();
		}		
	}

	private static boolean isAdMobAvailable;

	/**
	 * Buffer returned by audioInit: short[] for 16-bit sound, byte[] for 8-bit.
	 */
	private static Object buf;

	public static void AdvertStart(boolean isNeedFullScreenMode) 
	{ 
	}
	
	public static void AdvertRevert() {
	}

	/**
	 * Chooses an EGL config only on the first call, asking for the ES 2 or ES 1 renderable bit
	 * from majorVersion (any other major version asks for 0). Later calls go straight to
	 * createEGLSurface and reuse the display, config and context, so a recreated window only needs
	 * a new surface. Returns false if no config matches or EGL throws.
	 */
	public static boolean initEGL(int majorVersion, int minorVersion) {
		if (mEGLDisplay == null) {
			Log.v(TAG, "Starting up OpenGL ES " + majorVersion + "."
					+ minorVersion);

			try {
				EGL10 egl = (EGL10) EGLContext.getEGL();

				EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

				int[] version = new int[2];
				egl.eglInitialize(dpy, version);

				int EGL_OPENGL_ES_BIT = 1;
				int EGL_OPENGL_ES2_BIT = 4;
				int renderableType = 0;
				if (majorVersion == 2) {
					renderableType = EGL_OPENGL_ES2_BIT;
				} else if (majorVersion == 1) {
					renderableType = EGL_OPENGL_ES_BIT;
				}
				// The attribute list ends with EGL_NONE, and only the first matching config is
				// taken.
				int[] configSpec = { EGL10.EGL_RENDERABLE_TYPE, renderableType,
						EGL10.EGL_NONE };
				EGLConfig[] configs = new EGLConfig[1];
				int[] num_config = new int[1];
				if (!egl.eglChooseConfig(dpy, configSpec, configs, 1,
						num_config) || num_config[0] == 0) {
					Log.e("SDL", "No EGL config available");
					return false;
				}
				EGLConfig config = configs[0];

				mEGLDisplay = dpy;
				mEGLConfig = config;
				mGLMajor = majorVersion;
				mGLMinor = minorVersion;

				return createEGLSurface();
			} catch (Exception e) {
				Log.v(TAG, e + "");
				for (StackTraceElement s : e.getStackTrace()) {
					Log.v(TAG, s.toString());
				}
				return false;
			}
		} else
			return createEGLSurface();
	}

	/**
	 * Passes mGLMajor as the client version, so initEGL must have stored it first; the context
	 * shares nothing with any other.
	 */
	public static boolean createEGLContext() {
		EGL10 egl = (EGL10) EGLContext.getEGL();
		int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
		int contextAttrs[] = new int[] { EGL_CONTEXT_CLIENT_VERSION,
				mGLMajor, EGL10.EGL_NONE };
		mEGLContext = egl.eglCreateContext(mEGLDisplay, mEGLConfig,
				EGL10.EGL_NO_CONTEXT, contextAttrs);
		Log.v(TAG, "createEGLContext - done");
		if (mEGLContext == EGL10.EGL_NO_CONTEXT) {
			Log.e(TAG, "Couldn't create context");
			return false;
		}
		return true;
	}

	/**
	 * Needs the display and config from initEGL. The context is made on first use and is made
	 * current with the new surface only when it is not current already. If that fails, the context
	 * is replaced once and tried again, and only a second failure returns false.
	 */
	public static boolean createEGLSurface() {
		if (mEGLDisplay != null && mEGLConfig != null) {
			Log.v(TAG, "Creating EGL Surface");
			EGL10 egl = (EGL10) EGLContext.getEGL();

			if (mEGLContext == null) {
				Log.v(TAG, "Creating new EGL context");
				createEGLContext();
			}
			Log.v(TAG, "Creating new EGL Surface");
			EGLSurface surface = egl.eglCreateWindowSurface(mEGLDisplay,
					mEGLConfig, mSurface, null);
			if (surface == EGL10.EGL_NO_SURFACE) {
				Log.e(TAG, "Couldn't create surface");
				return false;
			}

			if (egl.eglGetCurrentContext() != mEGLContext) {
				if (!egl.eglMakeCurrent(mEGLDisplay, surface, surface,
						mEGLContext)) {
					Log.e(TAG, "Old EGL Context doesnt work, trying with a new one");
					createEGLContext();
					if (!egl.eglMakeCurrent(mEGLDisplay, surface, surface,
							mEGLContext)) {
						Log.e(TAG, "Failed making EGL Context current");
						return false;
					}
				}
			}
			// Kept for flipEGL, which swaps this surface.
			mEGLSurface = surface;
			return true;
		}
		return false;
	}

	/**
	 * Waits for native and GL drawing, swaps, then hands queued touches to native code, so input
	 * arrives once per frame on the drawing thread. Exceptions are logged, not thrown.
	 */
	public static void flipEGL() {
		try {
			EGL10 egl = (EGL10) EGLContext.getEGL();

			egl.eglWaitNative(EGL10.EGL_CORE_NATIVE_ENGINE, null);

			egl.eglWaitGL();

			egl.eglSwapBuffers(mEGLDisplay, mEGLSurface);
            eventCallNative();//вызываем обработчик событий

		} catch (Exception e) {
			Log.v(TAG, "flipEGL(): " + e);
			for (StackTraceElement s : e.getStackTrace()) {
				Log.v(TAG, s.toString());
			}
		}
	}

	/**
	 * Returns an id that stays the same across launches: the cached uniqueID, else the value in
	 * preferences, else a new random UUID that is committed. Being synchronized, two first calls
	 * can't create two ids.
	 */
	public static synchronized String id(Context context) {
	    if (uniqueID == null) {
	        SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_UNIQUE_ID, Context.MODE_PRIVATE);
	        uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
	        if (uniqueID == null) {
	            uniqueID = UUID.randomUUID().toString();
	            SharedPreferences.Editor editor = sharedPrefs.edit();
	            editor.putString(PREF_UNIQUE_ID, uniqueID);
	            editor.commit();
	        }
	    }
	    return uniqueID;
	}
	
	/**
	 * Queues one touch under the mSingleton lock; with 128 events already waiting, the new one is
	 * dropped until eventCallNative empties the queue.
	 */
	public static void eventPut(int touch_device_id_in,int pointer_finger_id_in,
		int action_in, float x_in, float y_in, float pressure_in)
	{//новый тач просто размещаем в массиве событий
		synchronized (mSingleton)
		{
		if (ms_event_counter < MAX_EVENTS_SIZE * 3)
		{
			ms_event_ids[ms_event_counter    ] = touch_device_id_in;
			ms_event_ids[ms_event_counter + 1] = pointer_finger_id_in;
			ms_event_ids[ms_event_counter + 2] = action_in;
			ms_event_coord[ms_event_counter    ] = x_in;
			ms_event_coord[ms_event_counter + 1] = y_in;
			ms_event_coord[ms_event_counter + 2] = pressure_in;
			ms_event_counter+=3;
		}
		}
	}
	
	/**
	 * Hands queued touches to native code in arrival order under the same lock, then empties the
	 * queue, so eventPut waits while this runs.
	 */
	static void eventCallNative()//создаем нативные события в jni
	{
		synchronized (mSingleton)
		{
		for (int ii = 0 ; ii < ms_event_counter; ii+=3)
		{
			onNativeTouch(	ms_event_ids[ii],
							ms_event_ids[ii+1],
							ms_event_ids[ii+2],
							ms_event_coord[ii],
							ms_event_coord[ii+1],
							ms_event_coord[ii+2]);//вызываем нативный обработчик событий
		}
		ms_event_counter = 0;
		}
	}

	// Audio
	private static Thread mAudioThread;
	/**
	 * Created in audioInit and released in audioQuit.
	 */
	private static AudioTrack mAudioTrack;
	
	public static void UnlockFullGame(String Payment){
	}
	
	//////////////////////////////////////////////////////////////
	// BASS
	//////////////////////////////////////////////////////////////
	// Channel
	public static int BASS_ChannelSetAttribute(int channel, int attrib, float volume) { return 1; }
	
	// Sample
	public static int BASS_SampleLoad(String filename) { return isPaused ? 0 : soundPlayer.preloadEffect(filename);  }
	/**
	 * The BASS methods keep the native sound interface but route to the two players: sample ids
	 * come from soundPlayer, music ids from BASS_StreamCreateFile; the error code here is always
	 * 0.
	 */
	public static int BASS_ErrorGetCode() { return 0; }
	/**
	 * Stops the effect with that id and always returns 1.
	 */
	public static int BASS_SampleFree(int sample) { soundPlayer.stopEffect(sample); return 1; }
	/**
	 * Ends both players.
	 */
	public static void BASS_Stop() { soundPlayer.end(); backgroundMusicPlayer.end(); }
	public static void BASS_Free() { }
	
	// Channel + Stream + Music + Sample
	public static int BASS_ChannelIsActive(int channel_or_music_or_sample, int is_music)
	{
		// For music, a known id reports whether any background music is playing, not that stream
		// in particular; an unknown id reports 0.
		boolean res = false;
		// Music
		if(is_music != 0)
		{
			if(mMusicMap.get(channel_or_music_or_sample) != null)
				res = backgroundMusicPlayer.isBackgroundMusicPlaying();
		}
		else// Sample
		{
            res = soundPlayer.isActive(channel_or_music_or_sample);
		}
	
		return res ? 1 : 0;
	}
	
	public static int BASS_ChannelPlay(int channel_or_music_or_sample, int is_music)
	{	
		// While paused nothing starts and 0 is returned, so sounds asked for during a pause are
		// dropped rather than queued.
		if(isPaused) return 0;
		
		int res = 0;
		
		// Music
		if(is_music != 0)
		{
			String filename = mMusicMap.get(channel_or_music_or_sample);
			if(filename != null)
			{
				// Music always loops.
				backgroundMusicPlayer.playBackgroundMusic(filename, true);
				res = 1;
			}
			else
			{
				Log.v(TAG, "can't play channel = " + channel_or_music_or_sample + " is_music = " + is_music);
			}
		}
		else// Sample
		{
			res = soundPlayer.play(channel_or_music_or_sample, false);
		}
		
		return res;
	}
	
	public static int BASS_ChannelStop(int channel_or_music_or_sample, int is_music)
	{
		// Same pause gate: while paused, stop requests are ignored and 0 is returned.
		if(isPaused) return 0;
		
		boolean res = false;		
		// Music
		if(is_music != 0)
		{
			String filename = mMusicMap.get(channel_or_music_or_sample);
			if(filename != null)
			{
				backgroundMusicPlayer.stopBackgroundMusic(filename);
				res = true;
			}
		}
		else// Sample
		{
			res = soundPlayer.stopEffect(channel_or_music_or_sample);
		}
		
		return res ? 1 : 0;
	}
		
	public static void BASS_Pause() { }
	public static void BASS_Start() { }
	
	// Stream
	public static int BASS_StreamCreateFile(String filename)
	{
        // The file name's hash is the music id, so loading one file twice gives the same id and
        // the same map entry; the id is returned only if preloading worked, else 0.
        Integer music_id = filename.hashCode();
		mMusicMap.put(music_id, filename);

        boolean res = backgroundMusicPlayer.preloadBackgoundMusic(filename);
		
		return res ? music_id : 0;
	}
	
	// Music
	public static int BASS_MusicFree(int music_id)
	{
		// Removes the id's file name and stops that music, returning 1 either way.
		backgroundMusicPlayer.stopBackgroundMusic(mMusicMap.remove(music_id));

		return 1;
	}

	/////////////////////////////////////////////////////////////	
	// Musics & Sounds volume get / set
	/////////////////////////////////////////////////////////////
	public static float BASS_ChannelGetAttibute(int channel, int attrib)
	{
		// Always reports full volume whatever the channel or attribute.
		return 1.0f;
	}
	
	///////////////////////////////////////////////////////////////
	
	public static void setVolumeFromSystem() {
		// Scales the game volumes by the system music level. Example: system 10 of 15 gives 0.667;
		// with both game volumes at 50, effects get 0.333, and music 0.333 is cut to tenths, 3.33
		// to 3, giving 0.3.
		final AudioManager audio = (AudioManager) mSingleton.getSystemService(AUDIO_SERVICE);
		int vol = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		int max_vol = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		final float percent_vol = ((float) vol) / max_vol;
		
		float snd_volume = mSndVol / 100.f * percent_vol; 
		float mus_volume = mMusVol / 100.f * percent_vol;
		soundPlayer.setEffectsVolume(snd_volume);
		
		// The cast truncates rather than rounds, so 0.39 becomes 0.3.
		int _mus_volume = (int)(mus_volume * 10);
		mus_volume = _mus_volume / 10.f;
		
		backgroundMusicPlayer.setBackgroundVolume(mus_volume);
	}
	
	/**
	 * Stores the game's percentages, then reapplies them with the current system level.
	 */
	public static void setSoundAndMusicVolumFromGame(int mus_vol, int snd_vol){
		mMusVol = mus_vol;
		mSndVol = snd_vol;
		setVolumeFromSystem();
	}

	///////////////////////////////////////////////////////////////
	// Keyboard
	///////////////////////////////////////////////////////////////
	private static boolean mDisableKeyboard;
	/**
	 * Control being edited; hideSoftKeyboard sets it to null.
	 */
	public static String mControlId;
	/**
	 * Text shown in the keyboard, kept between calls and read back through getSoftKeyboardText.
	 */
	public static String mText = "";
	private static String EMPTY_STR = "";
	/**
	 * Text length limit; hideSoftKeyboard resets it to 8.
	 */
	public static int mMaxTextLength;
	
	/**
	 * When the resource disables the keyboard, none opens and the text becomes the player name
	 * string, which the game then reads back. Otherwise a null text clears mText and other text
	 * replaces it.
	 */
	public static void showSoftKeyboard(String controlId, int maxTextLength, String text)
	{
		if(isKeyboardDisabled())
		{
			mText = PLAYER;
		}
		else
		{
			SDLSurface.showSoftKeyboard();
			
			mControlId = controlId;
			mMaxTextLength = maxTextLength;
			
			if(text == null)
			{
				mText = EMPTY_STR;
			}
			else if(mText.equals(text) == false)
			{
				mText = text; 
			}
			
			System.gc();
		}
	}

	/**
	 * Clearing mControlId marks that no control is being edited.
	 */
	public static void hideSoftKeyboard()
	{
		SDLSurface.hideSoftKeyboard();
		
		mControlId = null;
		mMaxTextLength = 8;
	}	
	
	public static String getSoftKeyboardText()
	{
		return mText;
	}
	
	/**
	 * Posts the rating dialog only when the SHOW_RATER resource allows it and
	 * AppRater.app_launched returns true.
	 */
	public static void ShowRater()
	{
		if(mShowRater && AppRater.app_launched(mSingleton, APP_TITLE, PACKAGE_NAME))
		{
			Message msg = new Message();
			msg.what = HANDLER_SHOW_RATER;
			handler.sendMessage(msg);
		}		
	}

	public static void PostSignificantEventToRater() {
	}

	/**
	 * Shows the dialog directly with a null editor, unlike the HANDLER_SHOW_RATER path, which
	 * passes a preferences editor.
	 */
	public static void ShowRaterMessage()
	{
		AppRater.showRateDialog(mSingleton, null);
	}

	// include all native methods
	public static native void nativeInit();	
	
	/**
	 * Called with true when back is pressed with no page open, and with false from onPause.
	 */
	public static native void nativeShowPauseDialog(boolean isWantToExit);
	
	/**
	 * ShowWebViewInternal passes false here after recording the more-games visit.
	 */
	public static native void nativeMoreGamesUpdate(boolean needToIncrementUpdateCounter);
	
	public static native void nativeQuit();

	public static native void nativePause();
	
	public static native void nativeResume();
	
	public static native void nativeRunAudioThread();
	
	public static native void onNativeKeyDown(int keycode);
	public static native void onNativeKeyUp(int keycode);
	public static native void onNativeTouch(int touchDevId, int pointerFingerId, int action, float x,
											float y, float p);
	public static native void onNativeAccel(float x, float y, float z);
	public static native void onNativeResize(int x, int y, int format);

	public static native boolean passAssetManagerToNative(AssetManager assetManager);
	
	public static native void nativeUnlockGame();
	
	// Activity title
	static int COMMAND_CHANGE_TITLE = 1;
	
	/**
	 * Created when the activity is constructed and acts only on COMMAND_CHANGE_TITLE in arg1,
	 * setting the title from obj.
	 */
	Handler commandHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == COMMAND_CHANGE_TITLE) {
				SDLActivity.this.setTitle((String) msg.obj);
			}
		}
	};
	
	/**
	 * Puts the command in arg1 and the payload in obj, the fields that commandHandler reads.
	 */
	void sendCommand(int command, Object data) {
		Message msg = commandHandler.obtainMessage();
		msg.arg1 = command;
		msg.obj = data;
		commandHandler.sendMessage(msg);
	}
	
	public static void setActivityTitle(String title) {
		// Called from SDLMain() thread and can't directly affect the view
		mSingleton.sendCommand(COMMAND_CHANGE_TITLE, title);
	}
	
	//////////////////////////////////////////////////////////////
	
	private static int mGLMajor, mGLMinor;
		
	/**
	 * Skips the swap while paused, which also holds queued touches until play resumes.
	 */
	public static void flipBuffers() 
	{
		if(isPaused == false)
		{
			flipEGL();
		}
	}
	
	/**
	 * Order matters: variant fields are set before the statistics flag can override them,
	 * mSingleton is set before setVolumeFromSystem reads the audio service through it, and handler
	 * exists before setContentView, so native calls made after onCreate find everything in place.
	 */
	@Override
	@SuppressLint({ "HandlerLeak", "NewApi" })
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Reset on each creation because static fields outlive the previous activity.
		mIsGameStarted = false;
		
		super.onCreate(savedInstanceState);

		final Resources res = getResources();
		PACKAGE_NAME = getApplicationContext().getPackageName();

		// Substring tests; a package name containing both "sd3" and "free" gives the SD3F variant.
		if (PACKAGE_NAME.indexOf("sd3") != -1)
			isSD3 = true;
		else
			isSD3 = false;

		if (PACKAGE_NAME.indexOf("free") != -1)
			isFree = true;
		else
			isFree = false;
		
		NO_INTERNET_CONNECTION = getString(R.string.no_internet);	
		
		PROGRESS_PUBLISHED = getString(R.string.progress_published);
		PROGRESS_ERROR = getString(R.string.progress_error);
		GOT_NEW_ACHIEVMENT = getString(R.string.got_new_achievment);
		
		// SD3 variants report to GA and not to Flurry; only the free one enables adverts and reads
		// the AppFlood flag.
		if (isSD3 == true) {
			Log.v(TAG, "StarDefender 3");
			
			mUseGA = true;
			mUseFlurry = false;
			
			if (isFree == true) {
				TAG = "SD3F";
				APP_TITLE = getString(R.string.app_free_name_sd3);				
				gaKey = getString(R.string.ga_app_api_free_key_sd3);
				
				APPFLOOD_APPKEY = getString(R.string.sd3_free_APPFLOOD_APPKEY);
				APPFLOOD_SKEY = getString(R.string.sd3_free_APPFLOOD_SKEY);
				
				mUseAdvert = true;
				mUseAppFlood = res.getBoolean(R.bool.USE_APPFLOOD);								
				
				gameKeyForMoreGames = "1&type=free";
				
				FLURRY_APPLICATION_API_KEY = getString(R.string.flurry_app_free_api_key_sd3);				
				GA_APPLICATION_API_KEY = getString(R.string.ga_app_api_free_key_sd3);				
			} else {				
				TAG = "SD3";
				APP_TITLE = getString(R.string.app_full_name_sd3);
				gaKey = getString(R.string.ga_app_api_full_key_sd3);
				
				mUseAdvert = false;
				
				gameKeyForMoreGames = "1&type=paid";
				
				FLURRY_APPLICATION_API_KEY = getString(R.string.flurry_app_api_key_sd3);
				GA_APPLICATION_API_KEY = getString(R.string.ga_app_api_full_key_sd3);
			}			
		}
		
		// SD4 variants report to Flurry and not to GA; again only the free one enables adverts and
		// reads the AppFlood flag.
		if (isSD3 == false) {			
			mUseGA = false;
			mUseFlurry = true;
			
			if (isFree == true) {			
				TAG = "SD4F";
				APP_TITLE = getString(R.string.app_free_name_sd4);
				APPFLOOD_APPKEY = getString(R.string.sd4_free_APPFLOOD_APPKEY);
				APPFLOOD_SKEY = getString(R.string.sd4_free_APPFLOOD_SKEY);				
				gaKey = getString(R.string.ga_app_api_free_key_sd4);				
				
				mUseAdvert = true;
				mUseAppFlood = res.getBoolean(R.bool.USE_APPFLOOD);
				
				FLURRY_APPLICATION_API_KEY = getString(R.string.flurry_app_free_api_key_sd4);
				GA_APPLICATION_API_KEY = getString(R.string.ga_app_api_free_key_sd4);				
				gameKeyForMoreGames = "2&type=free";
			} else { 
				TAG = "SD4";
				APP_TITLE = getString(R.string.app_full_name_sd4);
				gaKey = getString(R.string.ga_app_api_full_key_sd4);				
				
				mUseAdvert = false;				
				
				gameKeyForMoreGames = "2&type=paid";
				
				FLURRY_APPLICATION_API_KEY = getString(R.string.flurry_app_api_key_sd4);
				GA_APPLICATION_API_KEY = getString(R.string.ga_app_api_full_key_sd4);
			}			
		}
		
		mUseStatistics = res.getBoolean(R.bool.USE_STATISTICS);
		
		// Applied after the variant choice, so this resource has the last word on both trackers.
		if(!mUseStatistics)
		{
			mUseGA = false;
			mUseFlurry = false;
		}
		
		// Appended after the variant key, for example 1&type=paid becomes 1&type=paid&locale=de.
		gameKeyForMoreGames += "&locale=" + Locale.getDefault().getLanguage();
		
		PLAYER = res.getString(R.string.Player);
		
		mIsCheated = res.getBoolean(R.bool.IS_CHEATED);
		
		mShowRater = res.getBoolean(R.bool.SHOW_RATER);
		
		mDisableKeyboard = res.getBoolean(R.bool.DISABLE_KEYBOARD);
		
		mUseGreePlatformSDK = res.getBoolean(R.bool.USE_GREE_PLATFORM);
	    
		isPaused = false;
		
		// Set here, before the partner promotion and setVolumeFromSystem below, both of which use
		// it.
		mSingleton = this;

		// Created only for free variants; the exit-dialog case in handler calls it only when
		// isFree.
		if (isFree) {
			mTinyPartners = new TinyPartners(this);
			mTinyPartners.autoPromo();
		}
		
		if (mUseAppFlood) {
			AppFloodCore.getInstance().init(this, APPFLOOD_APPKEY, APPFLOOD_SKEY, AppFlood.MARK_ALL);
		}

		DisplayMetrics metrics = getResources().getDisplayMetrics();		
		widthPixels = metrics.widthPixels;
        heightPixels = metrics.heightPixels;
        // Screen diagonal in inches. Example: 1280 by 800 at 160 dpi is 8 by 5 inches, so sqrt(89)
        // is about 9.4 and the large-screen padding applies.
        float wi = widthPixels/metrics.xdpi;
        float hi = heightPixels/metrics.ydpi;
        float realDisplay = FloatMath.sqrt(Math.abs(wi*wi + hi*hi));        
		
		// Makes the hardware volume keys change the music stream, which setVolumeFromSystem reads.
		setVolumeControlStream( AudioManager.STREAM_MUSIC );
		
		mSurface = new SDLSurface(getApplication());
		mAssetManager = getAssets();
		backgroundMusicPlayer = new Cocos2dxMusic(this);
		soundPlayer = new Cocos2dxSound(this, backgroundMusicPlayer);
		// Players must exist before volumes are applied to them.
		setVolumeFromSystem();
		
		///////////////////////////////////////////////////////////////
		// Message queue handler
		///////////////////////////////////////////////////////////////
		handler = new Handler() {
			// Created in onCreate on the UI thread, so every message posted by the static methods
			// is handled there; each new activity replaces the handler of the previous one.
			@Override
			@SuppressLint("SetJavaScriptEnabled")
			public void handleMessage(Message msg) {
				switch (msg.what) {					
					case HANDLER_MOREGAMES_SHOW:
						// Отправка события в статистику Flurry
						if(mUseFlurry)
						{
							Log.v(TAG, "Flurry MoreGames click");							
							FlurryAgent.logEvent("MoreGames click");
						}
						
						if(mUseGA)
						{
							mGATracker.trackEvent("Buttons", "Clicks", "MoreGames", 1);
						}
						// Connectivity is checked when the message is handled, not when it was
						// posted.
						ShowWebViewInternal(MOREGAMES_VIEW, isOnline());						
						break;
					case HANDLER_MOREGAMES_CHECK_UPDATE:
						// Started here so that the task begins on the UI thread.
						new BackgroundTask().execute();
						break;
					case HANDLER_LIKEIT_SHOW:
						// Отправка события в статистику Flurry
						if(mUseFlurry)
						{
							Log.v(TAG, "Flurry Facebook click");
							
							FlurryAgent.logEvent("Facebook click");
						}
						
						if(mUseGA)
						{
							mGATracker.trackEvent("Buttons", "Clicks", "Facebook", 1);
						}
						ShowWebViewInternal(LIKEIT_VIEW, isOnline());
						break;
					case HANDLER_LIKEIT_CLOSE:
						mWebViewLikeIt.setVisibility(View.GONE);
						mBackgroundView.setVisibility(View.GONE);
						mSurface.setEnabled(true);
						
						mGameLayout.invalidate();
						break;	
					// Hides the page, the border and the dim view together and gives input back to
					// the game surface.
					case HANDLER_MOREGAMES_CLOSE:
						mWebViewMoreGames.setVisibility(View.GONE);
						mBackgroundViewForMGBorder.setVisibility(View.GONE);
						mBackgroundView.setVisibility(View.GONE);
						mSurface.setEnabled(true);
						
						mGameLayout.invalidate();
						break;
					case HANDLER_SHOW_DIALOG:
						// The DialogMessage built by showMessage carries the title and text.
						showDialog(((DialogMessage) msg.obj).title,	((DialogMessage) msg.obj).message);
						break;
					case HANDLER_SHOW_EXIT_DIALOG:
						// a free app first offers a partner's game, whose dialog ends the game
						if (isFree && mTinyPartners.manualPromo())
							break;
						
						// Not cancelable: only yes, which finishes the activity, or no closes it.
						AlertDialog.Builder builder = new AlertDialog.Builder(mSingleton);
						builder.setMessage(R.string.exit_confirm)
								.setCancelable(false)
								.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										mSingleton.finish();
									}
								})
								.setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,	int id) {
											dialog.cancel();
										}
									});
					
						AlertDialog alert = builder.create();
						alert.show();
						break;
					case HANDLER_SHOW_RATER:
							// Passes an editor of the "apprater" preferences so AppRater can
							// record the user's choice.
							SharedPreferences sharedPrefs = mSingleton.getSharedPreferences("apprater", Context.MODE_PRIVATE);
				            SharedPreferences.Editor editor = sharedPrefs.edit();
				            AppRater.showRateDialog(mSingleton, editor);						
						break;
					default:
						break;
				}
			}
		};
		
		mGameLayout = new FrameLayout(getApplication());
		
		mBackgroundView = new View(getApplication());
		mBackgroundView.setVisibility( View.GONE );
		// Alpha 130 of 255 black dims the game while a page is open.
		mBackgroundView.setBackgroundColor(Color.argb(130, 0, 0, 0));
		mBackgroundView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,	ViewGroup.LayoutParams.FILL_PARENT));
		
		mBackgroundViewForMGBorder = new View(getApplication());
		mBackgroundViewForMGBorder.setVisibility( View.GONE );
		// Lighter dim, alpha 90, that frames the more-games page.
		mBackgroundViewForMGBorder.setBackgroundColor(Color.argb(90, 0, 0, 0));
		
		mLayoutForWebViewLI = new LinearLayout(getApplication());		
		mLayoutForWebViewLI.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		mLayoutForWebViewMG = new LinearLayout(getApplication());		
		mLayoutForWebViewMG.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));	
		
		mLayoutForWebViewMGBorder = new LinearLayout(getApplication());		
		mLayoutForWebViewMGBorder.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		mWebViewMoreGames = new WebView(this);
		mWebViewMoreGames.setVisibility(View.GONE);
		mWebViewMoreGames.setWebChromeClient(new WebChromeClient());
		mWebViewMoreGames.getSettings().setUserAgent(0);
		// Exposes the JavaScriptInterface to page scripts under the name Android; SD4WebViewClient
		// keeps only studio pages in this view.
		mWebViewMoreGames.addJavascriptInterface(new JavaScriptInterface(
				this), "Android");
		
		mWebViewLikeIt = new WebView(this);
		mWebViewLikeIt.setVisibility(View.GONE);
        mWebViewLikeIt.setWebChromeClient(new WebChromeClient());
        mWebViewLikeIt.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 5.1; rv:11.0) Gecko/20100101 Firefox/11.0");
        
        mWebViewMoreGames.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        mWebViewLikeIt.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
        // Below 7 inches the paddings are fixed. On larger screens narrower than 756 pixels the
        // more-games layouts keep 15 and 6, and wider screens center a 700-pixel page. Example:
        // 1280 by 800 gives border padding 290 and 32 and page padding 299 and 41, leaving a
        // 9-pixel border frame.
        if(realDisplay < 7.0f){
        	mLayoutForWebViewMG.setPadding(15, 15, 15, 15);
    		mLayoutForWebViewLI.setPadding(5, 5, 5, 5);
    		mLayoutForWebViewMGBorder.setPadding(6, 6, 6, 6);
        } else{
    		if(widthPixels < 756/*800 - 22 - 22*/){
    			mLayoutForWebViewMG.setPadding(15, 15, 15, 15);
    			mLayoutForWebViewMGBorder.setPadding(6, 6, 6, 6);
    		}else{
    			mLayoutForWebViewMG.setPadding(((widthPixels- 700)/2 + 9
    					), (int)(heightPixels * 0.04) + 9,
    					((widthPixels - 700)/2 + 9), (int)(heightPixels * 0.04) + 9);
    			mLayoutForWebViewMGBorder.setPadding(((widthPixels- 700)/2),(int)(heightPixels * 0.04),
    					((widthPixels- 700)/2),(int)(heightPixels * 0.04));
    		}
    		
    		// The like-it page keeps 4% margins on all sides, for example 51 and 32 pixels at 1280
    		// by 800.
    		mLayoutForWebViewLI.setPadding( (int)(widthPixels * 0.04), (int)(heightPixels * 0.04),
    				(int)(widthPixels * 0.04), (int)(heightPixels * 0.04));
        }
        
        // Added in stacking order, so each later view draws over the earlier ones.
        mGameLayout.addView(mSurface);
        
        mLayoutForWebViewMG.addView(mWebViewMoreGames);
        mLayoutForWebViewLI.addView(mWebViewLikeIt);
        mLayoutForWebViewMGBorder.addView(mBackgroundViewForMGBorder);
        
        mGameLayout.addView(mBackgroundView);
        mGameLayout.addView(mLayoutForWebViewMGBorder);
        mGameLayout.addView(mLayoutForWebViewMG);
        mGameLayout.addView(mLayoutForWebViewLI);        
		
		if(mUseGreePlatformSDK){
			GreeInit();
		}		
		
		setContentView(mGameLayout);		
	}

	// Storage
	public static boolean checkingMediaAvailability() {
		// Returns true only when external storage is mounted read-write; read-only or absent
		// storage returns false.
		Log.v(TAG, "inside java checkingMediaAvailability");
		
		boolean mExternalStorageAvailable;
		boolean mExternalStorageWriteable;
		String state = Environment.getExternalStorageState();
		
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
		
		if (mExternalStorageAvailable && mExternalStorageWriteable) {
			return true;
		}
		
		Log.e(TAG, "can't open media storage.");
		return false;
	}
	
	/**
	 * Creates the save folder Android/data/<variant package>/files with a .nomedia file, but
	 * returns the storage root, not the save folder. The folder name comes from the variant flags,
	 * not PACKAGE_NAME, and failures are only logged.
	 */
	public static Object getExternalStorageDirectory() {
		Log.v(TAG, "call: public static String getExternalStorageDirectory()");
		
		File file = Environment.getExternalStorageDirectory();
		String absolutePath = file.getAbsolutePath();
		Log.v(TAG, "path to game save files: " + absolutePath);
		
		String packageDir;
		if (isSD3) {
			packageDir = isFree ? "awem.libsdl.app.sd3.free" : "awem.libsdl.app.sd3";
		} else {
			packageDir = isFree ? "awem.libsdl.app.sd4.free" : "awem.libsdl.app.sd4";
		}
		String appDir = absolutePath + "/Android/data/" + packageDir + "/";
		
		String[] dirs = new String[] {
				absolutePath + "/Android/",
				absolutePath + "/Android/data/",
				appDir,
				appDir,
				appDir + "files/" };
		File fileNoMedia = new File(appDir + "files/.nomedia");
		
		for (String dir : dirs) {
			File f = new File(dir);
			// mkdirs creates missing parents, so later entries may already exist and are then
			// skipped.
			if (!f.exists() && !f.mkdirs()) {
				Log.v(TAG, "can't create dirs: " + f.getAbsolutePath());
			}
		}
		
		// keeps media scanners out of the save folder
		if (!fileNoMedia.exists()) {
			try {
				if (!fileNoMedia.createNewFile()) {
					Log.v(TAG, "can't create file: " + fileNoMedia.getName());
				}
			} catch (IOException e) {
				Log.v(TAG, "can't create file: " + fileNoMedia.getPath() + "\n" + e.getMessage());
			}
		}
		
		return absolutePath;
	}
	
	/**
	 * Returns the default locale's language code, such as "en".
	 */
	public static Object getCurrentLanguageCode() {
		Locale locale = Locale.getDefault();
		String lang = locale.getLanguage();
		Log.v(TAG, "Language - " + lang);
		return lang;
	}

	// Audio subroutines
	public static Object audioInit(int sampleRate, boolean is16Bit, boolean isStereo, int desiredFrames) {
		// Opens a streaming AudioTrack, starts the thread that feeds it, and returns the buffer
		// native code fills, with frames times channels elements. Example: stereo 16-bit gives
		// frameSize 4; a 4096-byte minimum becomes 1024 frames, so 512 wanted frames grow to 1024
		// and the buffer is short[2048].
		int channelConfig = isStereo ? AudioFormat.CHANNEL_CONFIGURATION_STEREO : AudioFormat.CHANNEL_CONFIGURATION_MONO;
		int audioFormat = is16Bit ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
		int frameSize = (isStereo ? 2 : 1) * (is16Bit ? 2 : 1);
		
		Log.v(TAG, "SD4 audio: wanted " + (isStereo ? "stereo" : "mono") + " " + (is16Bit ? "16-bit" : "8-bit")
				+ " " + (sampleRate / 1000f) + "kHz, " + desiredFrames + " frames buffer");
		
		// buffer size is at least the device minimum, rounded up to whole frames
		desiredFrames = Math.max(desiredFrames,
				(AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat) + frameSize - 1) / frameSize);
		
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, audioFormat,
				desiredFrames * frameSize, AudioTrack.MODE_STREAM);
		
		audioStartThread();
		
		Log.v(TAG, "SD4 audio: got " + ((mAudioTrack.getChannelCount() >= 2) ? "stereo" : "mono") + " "
				+ ((mAudioTrack.getAudioFormat() == AudioFormat.ENCODING_PCM_16BIT) ? "16-bit" : "8-bit") + " "
				+ (mAudioTrack.getSampleRate() / 1000f) + "kHz, " + desiredFrames + " frames buffer");
		
		if (is16Bit) {
			buf = new short[desiredFrames * (isStereo ? 2 : 1)];
		} else {
			buf = new byte[desiredFrames * (isStereo ? 2 : 1)];
		}
		return buf;
	}

	/**
	 * Starts playback and then hands the thread to nativeRunAudioThread until native code returns;
	 * audioQuit joins it.
	 */
	public static void audioStartThread() {
		mAudioThread = new Thread(new Runnable() {
			@Override
			public void run() {
				mAudioTrack.play();
				nativeRunAudioThread();
			}
		});

		mAudioThread.setPriority(Thread.MAX_PRIORITY);
		mAudioThread.start();
	}
	
	/**
	 * Writes until the whole buffer is taken: a partial write advances the offset, a zero write
	 * sleeps 1 ms and retries, and a negative result logs and drops the rest.
	 */
	public static void audioWriteShortBuffer(short[] buffer) {
		for (int i = 0; i < buffer.length;) {
			int result = mAudioTrack.write(buffer, i, buffer.length - i);
			if (result > 0) {
				i += result;
			} else if (result == 0) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
				}
			} else {
				Log.w(TAG, "SD4 audio: error return from write(short)");
				return;
			}
		}
	}
	
	/**
	 * Same write loop for 8-bit buffers.
	 */
	public static void audioWriteByteBuffer(byte[] buffer) {
		for (int i = 0; i < buffer.length;) {
			int result = mAudioTrack.write(buffer, i, buffer.length - i);
			if (result > 0) {
				i += result;
			} else if (result == 0) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
				}
			} else {
				Log.w(TAG, "SD4 audio: error return from write(short)");
				return;
			}
		}
	}
	
	/**
	 * Ends both players.
	 */
	public static void end() {
		backgroundMusicPlayer.end();
		soundPlayer.end();
	}
	
	public static void pauseBackgroundMusic() {
		backgroundMusicPlayer.pauseBackgroundMusic();
	}

	/**
	 * Ignored while paused, so music doesn't restart before onResume and window focus have both
	 * arrived.
	 */
	public static void resumeBackgroundMusic() {
		if(isPaused == false)
		{
			backgroundMusicPlayer.resumeBackgroundMusic();
		}
	}
	
	public static void rewindBackgroundMusic() {
		backgroundMusicPlayer.rewindBackgroundMusic();
	}
	
	public static boolean isBackgroundMusicPlaying() {
		return backgroundMusicPlayer.isBackgroundMusicPlaying();
	}
	
	public static float getBackgroundMusicVolume() {
		return backgroundMusicPlayer.getBackgroundVolume();
	}
	
	public static void setBackgroundMusicVolume(float volume) {
		backgroundMusicPlayer.setBackgroundVolume(volume);
	}
	
	public static int playEffect(String path, boolean isLoop) {
		return soundPlayer.playEffect(path, isLoop);
	}

	public static void stopEffect(int nSoundId) {
	}

	public static float getEffectsVolume() {
		return soundPlayer.getEffectsVolume();
	}
	
	public static void setEffectsVolume(float volume) {
		soundPlayer.setEffectsVolume(volume);
	}
	
	public static void preloadEffect(String path) {
		soundPlayer.preloadEffect(path);
	}
	
	public static void unloadEffect(String path) {
		soundPlayer.unloadEffect(path);
	}
		
	/**
	 * Uses the AssetManager stored in onCreate, so it must be called after it; a failure is only
	 * logged.
	 */
	public static void preInit() {
		Log.v(TAG, "call preInit");
		if(passAssetManagerToNative(mAssetManager) == false)
		{
			Log.e(TAG, "preInit: fail to passAssetManagerToNative(mAssetManager)");
		}
	}

	/**
	 * Dropped while paused.
	 */
	public static void playBackgroundMusic(String pszFilePath, boolean bLoop) {
		if(isPaused == false)
		{
			backgroundMusicPlayer.playBackgroundMusic(pszFilePath, bLoop);
		}
	}
		
	public static void stopBackgroundMusic() {
		backgroundMusicPlayer.stopBackgroundMusic();
	}
	
	/**
	 * Waits for the audio thread to finish before stopping and releasing the track it writes to;
	 * nulling both fields lets a later audioInit start over.
	 */
	public static void audioQuit() {
		if (mAudioThread != null) {
			try {
				mAudioThread.join();
			} catch (Exception e) {
				Log.v(TAG, "Problem stopping audio thread: " + e);
			}
			mAudioThread = null;
		}

		if (mAudioTrack != null) {
			mAudioTrack.stop();
			mAudioTrack.release();
			mAudioTrack = null;
		}
	}
	
	/**
	 * Callable from any thread: the dialog is built later on the UI thread by handler.
	 */
	public static void showMessage(String title, String message)
	{		
		Message msg = new Message();
		msg.what = SDLActivity.HANDLER_SHOW_DIALOG;
		msg.obj = new DialogMessage(title, message);
		handler.sendMessage(msg);    	
	}
	
	/**
	 * Not cancelable by back; the Ok button only dismisses it.
	 */
	private void showDialog(String title, String message)
	{		
	    Dialog dialog = new AlertDialog.Builder(this)
	        .setTitle(title)
	    	.setMessage(message)
	    	.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int whichButton) {
                    }  
            }).create();

	    dialog.setCancelable(false);
	    dialog.show();
	}
	
	/**
	 * Both must be true to clear isPaused; whichever of onResume or focus arrives second does it.
	 */
	static boolean mHasFocus = false;
	static boolean mHasResumed = false;	
	
	/**
	 * Checks Wi-Fi, then mobile, then the active network, and returns true at the first one
	 * connected; false when none is.
	 */
	public boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    
	    NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    if (wifiInfo != null && wifiInfo.isConnected()) {
	        return true;
	    }
	    
	    NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    if (mobileInfo != null && mobileInfo.isConnected()) {
	        return true;
	    }
	    
	    final NetworkInfo activeInfo = cm.getActiveNetworkInfo();
	    if (activeInfo != null && activeInfo.isConnected()) {
	        return true;
	    }
	    
	    return false;
	}	
		
	/**
	 * Tracker sessions start here, so mGATracker exists only after the first onStart.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		if(mUseFlurry)
		{
			Log.v(TAG, "FlurryAgent.onStartSession(this, FLURRY_APPLICATION_API_KEY);");
			
			FlurryAgent.onStartSession(this, FLURRY_APPLICATION_API_KEY);
		}
		
		if(mUseGA)
		{
			mGATracker = GoogleAnalyticsTracker.getInstance();
			mGATracker.startNewSession(GA_APPLICATION_API_KEY, 20, this);
		}		
	}

	/**
	 * Ends tracker sessions, then tells native code to quit and waits for its thread; nulling the
	 * thread makes the next startApp start a fresh one.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(mUseGA)
		{
			mGATracker.trackPageView("End game");
	        mGATracker.dispatch();
	        mGATracker.stopSession();
		}
		
		if(mUseFlurry)
		{
			FlurryAgent.onEndSession(this);
		}
		
		if (mUseAppFlood) {
			AppFloodCore.getInstance().release();
		}

		nativeQuit();
		
		if (mSDLThread != null) {
			try {
				mSDLThread.join();
				Log.v(TAG, "Stopping thread");
			} catch (Exception e) {
				Log.v(TAG, "Problem stopping thread: " + e);
			}
			mSDLThread = null;
		}
	}

	/**
	 * Finishes the activity if play hasn't started, marks it paused, pauses music and asks native
	 * code for its pause menu; clearing mHasResumed means a later onResume plus window focus is
	 * needed to end the pause.
	 */
	@Override
	protected void onPause() { 
		// finish the activity if the game has not been started yet
		if(mIsGameStarted == false)
		{
			mSingleton.finish();
		}
		
		isPaused = true;
		mHasResumed = false;
		
		// PAUSE button or home
		pauseBackgroundMusic();
		
		// display menu here
		nativeShowPauseDialog(false);

		super.onPause();
	}

	/**
	 * Clears the pause only if focus is already held; otherwise onWindowFocusChanged does it.
	 */
	@Override
	protected void onResume() {
		mHasResumed = true;

		// resume only once the window also has focus
		if(mHasFocus)
		{
			isPaused = false;
			resumeBackgroundMusic();
		}
		super.onResume();
	}

	/**
	 * Regaining focus after a resume also rereads the system volume before music resumes.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		mHasFocus = hasFocus;
		if (hasFocus && mHasResumed) {
			isPaused = false;
			
			setVolumeFromSystem();
			
			resumeBackgroundMusic();
		}
	}
	
	/**
	 * Back closes or steps back in the open page, more games first, then like-it; with neither
	 * open, native code shows its pause dialog with the exit flag. Other keys go to the default
	 * handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean is_used = true;
		
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(mWebViewMoreGames.isShown()){
				// With history, a page on the studio host is closed; any other page, or one whose
				// address URL can't read, is replaced by the reloaded list with history wiped.
				if(mWebViewMoreGames.canGoBack()){
					URL url = null;
					try {
						url = new URL(mWebViewMoreGames.getUrl());
					} catch (MalformedURLException e) {
						// an address that URL can't read counts as another page below
					}
					
					if(url != null && url.getHost().equalsIgnoreCase("www.game-studio.example"))
					{
						mWebViewMoreGames.setVisibility(View.GONE);
						mBackgroundViewForMGBorder.setVisibility(View.GONE);
						mBackgroundView.setVisibility(View.GONE);
						mSurface.setEnabled(true);
						
						mGameLayout.invalidate();
					}
					else
					{
						// clear page and go back to the more games list
						mWebViewMoreGames.clearView();
						mWebViewMoreGames.loadUrl("https://www.game-studio.example/android_games/get_games.php?game=" + gameKeyForMoreGames);
						mWebViewMoreGames.clearCache(true);
						mWebViewMoreGames.clearHistory();						
					}					
				}
				else
				{		
					mWebViewMoreGames.setVisibility(View.GONE);
					mBackgroundViewForMGBorder.setVisibility(View.GONE);
					mBackgroundView.setVisibility(View.GONE);
					mSurface.setEnabled(true);
					
					mGameLayout.invalidate();
				}
			}
			else if(mWebViewLikeIt.isShown())
			{
				// The like-it page first steps back through its own history and closes only when
				// none is left.
				if(mWebViewLikeIt.canGoBack()){
					mWebViewLikeIt.goBack();
				}
				else{
					mWebViewLikeIt.setVisibility(View.GONE);
					mBackgroundView.setVisibility(View.GONE);
					mSurface.setEnabled(true);
					
					mGameLayout.invalidate();
				}
			}
			else
			{
				nativeShowPauseDialog(true);
			}						
		} else {
			is_used = super.onKeyUp(keyCode, event);
		}
		
		return is_used;		
	}
	
	/**
	 * Only https pages on the studio host load in the more-games view; any other link goes to
	 * another app through an ACTION_VIEW intent and the load here is cancelled.
	 */
	class SD4WebViewClient extends WebViewClient
	{
		public SD4WebViewClient() {
		}
		
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean override;
			
			Uri uri = Uri.parse(url);
			// Only https pages on the studio host stay in the view, with its JavaScriptInterface
			if("https".equalsIgnoreCase(uri.getScheme()) && "www.game-studio.example".equals(uri.getHost()))
			{
				override = false;
			}
			else
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				override = true;
			}
			
	        return override;
	    }
	}
	
	/**
	 * Does nothing while either page is shown, so the exit prompt never covers an open page.
	 */
	public static void showExitDialog()
	{
		if(mWebViewMoreGames.isShown() == false && mWebViewLikeIt.isShown() == false)
		{
			Message msg = new Message();
			msg.what = SDLActivity.HANDLER_SHOW_EXIT_DIALOG;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Also tells native code to quit, so the exit dialog's yes and onPause before play starts both
	 * stop the game.
	 */
	@Override
	public void finish() 
	{		
		nativeQuit();	
		
		super.finish();
	}

	/**
	 * EGL state shared by initEGL, createEGLContext, createEGLSurface and flipEGL; being static,
	 * it carries over to a recreated window.
	 */
	private static EGLContext mEGLContext;
	private static EGLSurface mEGLSurface;
	private static EGLDisplay mEGLDisplay;
	private static EGLConfig mEGLConfig;
	private static AssetManager mAssetManager;
	
	/**
	 * Used as both the preferences file name and the key under which id stores the generated id.
	 */
	private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static String uniqueID = null;
}
