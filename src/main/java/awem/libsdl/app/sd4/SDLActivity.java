/*
 * Hosts a native SDL game on Android as one Activity whose static members are the entry points
 * used by native code, which the file's own comments call Java functions called from C. onCreate
 * reads the variant from the package name and picks keys and flags, then builds a frame layout
 * that holds the game surface and two hidden web overlays. Work on the UI is posted to a Handler
 * that runs on the main thread. The static methods cover EGL setup and buffer swaps, music and
 * effects through the Cocos2dx players behind the BASS_* methods, batching of touch events,
 * soft-keyboard text and PCM audio on its own thread. Most of them need onCreate to have set
 * mSingleton, the players, the views and the handler first.
 */
package awem.libsdl.app.sd4;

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
import awem.libsdl.app.sd4.free.AppRater;
import awem.libsdl.app.sd4.free.DialogMessage;
import awem.libsdl.app.sd4.free.JavaScriptInterface;
import awem.libsdl.app.sd4.free.TinyPartners;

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
 * Every field is static, so the process has one shared state. mSingleton points at the instance
 * most recently created, and static methods reach instance APIs through it.
 */
@SuppressLint("UseSparseArrays")
public class SDLActivity extends Activity{
	
	/**
	 * Set in onCreate to SD3, SD3F, SD4 or SD4F. It stays null until then, which includes the log
	 * call in the static initializer below.
	 */
	public  static String TAG;

	/**
	 * Values for Message.what on the static handler. handleMessage has cases for the dialog,
	 * rater, more-games, like-it and exit codes, and every other value reaches its default branch.
	 */
	private static final int HANDLER_SHOW_DIALOG = 1;
	private static final int HANDLER_MOREGAMES_SHOW = 21;
	private static final int HANDLER_MOREGAMES_CLOSE = 22;
	private static final int HANDLER_MOREGAMES_CHECK_UPDATE = 23;
	private static final int HANDLER_LIKEIT_SHOW = 24;
	private static final int HANDLER_LIKEIT_CLOSE = 25;
	private static final int HANDLER_ADVERT_STOP = 11;
	private static final int HANDLER_ADVERT_START = 12;
	private static final int HANDLER_ADVERT_REVERT = 13;
	private static final int HANDLER_SHOW_RATER = 41;
	private static final int HANDLER_SHOW_EXIT_DIALOG = 31;
	
	private static final int HANDLER_APPFLOOD_FULLSCREEN_SHOW   = 51;
	private static final int HANDLER_APPFLOOD_PANEL_SHOW        = 52;
	private static final int HANDLER_APPFLOOD_LIST_SHOW	        = 53;

	/**
	 * Type selectors for ShowWebView and CloseWebViewInternal. ShowWebViewInternal treats any
	 * value other than MOREGAMES_VIEW as the like-it page.
	 */
	public static final int MOREGAMES_VIEW = 1;
	public static final int LIKEIT_VIEW = 2;
	
     private static boolean isAdMobAvailable;
     private static boolean isAdMobUsed;

     /**
      * Both players are created in onCreate and shared by every music, effect and BASS_* method.
      * The sound player is built with a reference to the music player.
      */
     private static Cocos2dxMusic backgroundMusicPlayer;
     private static Cocos2dxSound soundPlayer;
     
		// Main components
	private static SDLActivity mSingleton;
	private static SDLSurface mSurface;
	/**
	 * Set through SetGameStarted. While it is false, onPause finishes the activity instead of only
	 * pausing it.
	 */
	private static boolean mIsGameStarted;
	/**
	 * Read from the DISABLE_KEYBOARD resource. When it is true, showSoftKeyboard shows no keyboard
	 * and sets mText to PLAYER.
	 */
	private static boolean mDisableKeyboard;
		// This is what SDL runs in. It invokes SDL_main(), eventually
	private static Thread mSDLThread;
		// Audio
	private static Thread mAudioThread;
	/**
	 * Created in audioInit with the stream buffer size it computes, then released and cleared in
	 * audioQuit.
	 */
	private static AudioTrack mAudioTrack;
	/**
	 * The sample buffer that audioInit returns. It is a short[] for 16-bit output and a byte[] for
	 * 8-bit output, and its length is desiredFrames times the channel count.
	 */
	private static Object buf;
	

		// EGL private objects
	private static EGLContext  mEGLContext;
	/**
	 * Display and config are set once by the first initEGL. The context and surface can be
	 * replaced later by createEGLSurface and createEGLContext.
	 */
	private static EGLSurface  mEGLSurface;
	private static EGLDisplay  mEGLDisplay;
	private static EGLConfig   mEGLConfig;
	/**
	 * The major version from initEGL becomes the client version requested in createEGLContext.
	 */
	private static int mGLMajor, mGLMinor;

	/**
	 * Read from the IS_CHEATED resource and reported by isCheated as 1 or 0.
	 */
	private static boolean mIsCheated;
	private static boolean mShowRater;
//Google Analyitics
	private static GoogleAnalyticsTracker mGATracker;
	//Flurry
	private static boolean mUseGA;
	private static boolean mUseFlurry;
	
	/**
	 * When the USE_STATISTICS resource is false, onCreate turns off both GA and Flurry, whatever
	 * the variant chose.
	 */
	private static boolean mUseStatistics;
	
	/**
	 * Localized texts loaded in onCreate. NO_INTERNET_CONNECTION is shown whenever an online
	 * feature finds no connection.
	 */
	public static String PROGRESS_PUBLISHED;
	public static String PROGRESS_ERROR;
	public static String GOT_NEW_ACHIEVMENT;
	public static String NO_INTERNET_CONNECTION;
	
		// Load the .so
	static {
			// Runs when the class initializes, before any instance exists, and loads SDL first and
			// then main, in that order.
			Log.v(TAG,"loading *.so");
		System.loadLibrary("SDL");
		System.loadLibrary("main");
		
		}

	/**
	 * Sends the event to whichever trackers onCreate enabled. Flurry gets the three strings joined
	 * by spaces and does not get value, so ("Buttons","Clicks","MoreGames",1) is logged as
	 * "Buttons Clicks MoreGames". mGATracker is only assigned in onStart.
	 */
	public static void trackEvent(String category, String action, String label, int value){
		Log.v(TAG, "trackEvent");
		if (mUseGA) {
			mGATracker.trackEvent(category, action, label, value);
		}
		if (mUseFlurry) {
			Log.v(TAG, "Flurry log event " + category + " " + action + " " + label);
			FlurryAgent.logEvent(category + " " + action + " " + label);
		}
	}

	/**
	 * Only Flurry records progress, as a GameProgress event that carries a map with the Mission
	 * and Level entries.
	 */
	public static void trackGameProgress(String mission, String level){
		Log.v(TAG, "trackGameProgress");
		if (mUseFlurry) {
			Log.v(TAG, "Flurry log game progress mission " + mission + " level " + level);
			Map<String, String> progress = new HashMap<String, String>();
			progress.put("Mission", mission);
			progress.put("Level", level);
			FlurryAgent.logEvent("GameProgress", progress);
		}
	}

	public static void SetGameStarted(boolean isStarted){
		mIsGameStarted = isStarted;
	}

	public static SDLActivity getInstance(){
		return mSingleton;
	}

	/**
	 * Reports the resource flag as an int, 1 or 0, instead of a boolean.
	 */
	public static int isCheated(){
		return mIsCheated ? 1 : 0;
	}

	/**
	 * With Flurry, the page name itself is logged as the event name.
	 */
	public static void trackPageView(String page){
		Log.v(TAG, "trackPageView");
		if (mUseGA) {
			mGATracker.trackPageView(page);
		}
		if (mUseFlurry) {
			Log.v(TAG, "Flurry trackPageView");
			FlurryAgent.logEvent(page);
		}
	}

	/**
	 * Posts to the main-thread handler, so the web views are only touched on the UI thread, and
	 * the handler reads isOnline at that point. A type that is neither constant leaves what at 0,
	 * which reaches the handler's default branch.
	 */
	public static void ShowWebView(int type){
		Message msg = new Message();
		if(type == MOREGAMES_VIEW){
			msg.what = HANDLER_MOREGAMES_SHOW;
		}else if(type == LIKEIT_VIEW){
			msg.what = HANDLER_LIKEIT_SHOW;
		}
		handler.sendMessage(msg);
	}

	/**
	 * The first call starts SDLMain on a new thread named SD4FThread. Later calls, while the
	 * thread field is still set, call nativeResume instead. onDestroy clears the field after
	 * joining the thread, so the next call starts a fresh one.
	 */
	public static void startApp(){
		if(mSDLThread == null){
			Log.v(TAG, "Start new main thread");
			mSDLThread = new Thread(new SDLMain(), "SD4FThread");
			mSDLThread.start();
		}else{
			Log.v(TAG, "Resume main thread");
			nativeResume();
		}
	}

		// Setup
	@SuppressLint({ "HandlerLeak", "NewApi" })
	protected void onCreate(Bundle savedInstanceState) {
		// Cleared before anything else, so an early onPause finishes the activity until the game
		// reports that it has started.
		mIsGameStarted = false;
		super.onCreate(savedInstanceState);
		Resources res = getResources();

		// The variant comes from substrings of the package name. For example,
		// awem.libsdl.app.sd4.free gives isSD3 false and isFree true, which selects the SD4F
		// settings.
		PACKAGE_NAME = getApplicationContext().getPackageName();

		if(PACKAGE_NAME.indexOf("sd3") != -1)
			isSD3 = true;
		else
			isSD3 = false;
		
		if(PACKAGE_NAME.indexOf("free") != -1)
			isFree = true;
		else
			isFree = false;
		
		NO_INTERNET_CONNECTION = getString(R.string.no_internet);
		PROGRESS_PUBLISHED = getString(R.string.progress_published);
		 PROGRESS_ERROR = getString(R.string.progress_error);
		 GOT_NEW_ACHIEVMENT = getString(R.string.got_new_achievment);
		 
		 
		 // SD3 builds use GA and not Flurry, and non-SD3 builds do the reverse. Only the free
		 // branches assign mUseAppFlood, so paid builds keep its default of false.
		 if(isSD3){
			 Log.v(TAG,"StarDefender 3");
			 
			 	mUseGA = true;
				mUseFlurry = false;

				
				if(isFree){
					TAG = "SD3F";
					APP_TITLE = getString(R.string.app_free_name_sd3);
					gaKey = getString(R.string.ga_app_api_free_key_sd3);
					APPFLOOD_APPKEY = getString(R.string.sd3_free_APPFLOOD_APPKEY);
					APPFLOOD_SKEY = getString(R.string.sd3_free_APPFLOOD_SKEY);					
					mUseAdvert = true;
					mUseAppFlood = res.getBoolean(R.bool.USE_APPFLOOD);
					// The more-games key is the game number and the type. For example,
					// "1&type=free" gets a locale suffix added further down.
					gameKeyForMoreGames = "1&type=free";
					FLURRY_APPLICATION_API_KEY = getString(R.string.flurry_app_free_api_key_sd3);
					GA_APPLICATION_API_KEY = getString(R.string.ga_app_api_free_key_sd3);
				}else{
					TAG = "SD3";
					APP_TITLE = getString(R.string.app_full_name_sd3);
					gaKey = getString(R.string.ga_app_api_full_key_sd3);
					mUseAdvert = false;
					gameKeyForMoreGames = "1&type=paid";
					FLURRY_APPLICATION_API_KEY = getString(R.string.flurry_app_api_key_sd3);
					GA_APPLICATION_API_KEY = getString(R.string.ga_app_api_full_key_sd3);
				}
		 }
		if(!isSD3){

				mUseGA = false;
				mUseFlurry = true;
				if(isFree){
					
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
				}else{
					TAG = "SD4";
					APP_TITLE = getString(R.string.app_full_name_sd4);
					gaKey = getString(R.string.ga_app_api_full_key_sd4);
					mUseAdvert = false;
					gameKeyForMoreGames = "2&type=paid";								
					FLURRY_APPLICATION_API_KEY = getString(R.string.flurry_app_api_key_sd4);
					GA_APPLICATION_API_KEY = getString(R.string.ga_app_api_full_key_sd4);
				}
			
		}
		

		
		// Applied after the variant branches so that it can override the tracker flags they set.
		mUseStatistics = res.getBoolean(R.bool.USE_STATISTICS);
		
		if(!mUseStatistics){
			mUseGA = false;
			mUseFlurry = false;			
		}	
		// For example, an SD4 free build on an English device ends up with
		// "2&type=free&locale=en".
		gameKeyForMoreGames += "&locale=" + Locale.getDefault().getLanguage();

			PLAYER = res.getString(R.string.Player);
			
		mIsCheated = res.getBoolean(R.bool.IS_CHEATED);			
		mShowRater = res.getBoolean(R.bool.SHOW_RATER);						
		mDisableKeyboard = res.getBoolean(R.bool.DISABLE_KEYBOARD);			
		mUseGreePlatformSDK = res.getBoolean(R.bool.USE_GREE_PLATFORM);

		isPaused = false;
		// Must happen before setVolumeFromSystem below, which reads the audio service through
		// mSingleton. The static helpers all depend on it as well.
		mSingleton = this;

		// TinyPartners exists only in free builds. The exit-dialog case checks isFree before using
		// it, so paid builds never touch the null field.
		if(isFree){
			mTinyPartners = new TinyPartners(this);
			mTinyPartners.autoPromo();
		}
		if(mUseAppFlood){
			AppFloodCore.getInstance().init(this, APPFLOOD_APPKEY, APPFLOOD_SKEY, AppFlood.MARK_ALL);
		}

			// So we can call stuff from static callbacks
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
    	
    	// The pixel sizes are kept in static fields for the padding rules below.
    	widthPixels = metrics.widthPixels;
    	heightPixels = metrics.heightPixels;

        // The physical diagonal in inches. For example, 1280x800 at 213 dpi gives about 6.0 by
        // 3.76 inches, so realDisplay is about 7.08.
        float realWidth = widthPixels / metrics.xdpi;
        float realHeight = heightPixels / metrics.ydpi;
        
        
        float realDisplay = FloatMath.sqrt(realWidth * realWidth + realHeight * realHeight);

	    // Routes the hardware volume keys to the music stream, which is the stream the AudioTrack
	    // and the volume math use.
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);

			// Set up the surface
		mSurface = new SDLSurface(getApplication());
		
			// Get filesystem info for apk access
		mAssetManager = getAssets();
		   
        backgroundMusicPlayer = new Cocos2dxMusic(this);
        soundPlayer = new Cocos2dxSound(this, backgroundMusicPlayer);
        

        // Needs both players, created just above, and mSingleton.
        setVolumeFromSystem();
			// Messages
		handler = new Handler () {
			@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
			public void handleMessage (Message msg) {
		        switch (msg.what) {
		        	 case HANDLER_SHOW_DIALOG:
		        		 showDialog(((DialogMessage)msg.obj).title, ((DialogMessage)msg.obj).message);
		        		 break;        		          	 
		             // Passes an editor on the private "apprater" preferences so that AppRater can
		             // record its state.
		             case HANDLER_SHOW_RATER:
		            	 SharedPreferences prefs = mSingleton.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		            	 SharedPreferences.Editor editor = prefs.edit();
		            	 AppRater.showRateDialog(mSingleton, editor);
		            	 break;
		             // The click is logged to the enabled trackers before the overlay opens, even
		             // if the device then turns out to be offline.
		             case HANDLER_MOREGAMES_SHOW:
		            	 if (mUseFlurry) {
		            		Log.v(TAG, "Flurry MoreGames click");
		    		        FlurryAgent.logEvent("MoreGames click");
		             	}
		            	 if (mUseGA) {
		            		 mGATracker.trackEvent("Buttons", "Clicks", "MoreGames", 1);
		            	 }
		            	 ShowWebViewInternal(MOREGAMES_VIEW, isOnline());		            	 
		            	 break;
		             // Hides the dim layer and the border along with the page, then enables the
		             // surface again so it takes input.
		             case HANDLER_MOREGAMES_CLOSE:
		            	 mWebViewMoreGames.setVisibility(View.GONE);
		            	 mBackgroundViewForMGBorder.setVisibility(View.GONE);
			         	 mBackgroundView.setVisibility(View.GONE);
			         	 mSurface.setEnabled(true);
			         	 mGameLayout.invalidate();
		            	 break;
		             case HANDLER_MOREGAMES_CHECK_UPDATE:
		            	   // Each post creates a new BackgroundTask rather than reusing one.
		            	   new BackgroundTask().execute();
		            	 break;
		            
		             case HANDLER_LIKEIT_SHOW:		            	 
		            	 if (mUseFlurry) {
		            		Log.v(TAG, "Flurry Facebook click");
		    		        FlurryAgent.logEvent("Facebook click");
		             	}
		            	 if (mUseGA) {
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
		             case HANDLER_SHOW_EXIT_DIALOG:
		            	 // A free app first offers a partner's game, whose dialog ends the game.
		            	 if(isFree && mTinyPartners.manualPromo())
		            		 break;
		            	 // The dialog can only be closed with its buttons. Yes calls finish, and
		            	 // the override of finish runs nativeQuit before the activity ends.
		            	 AlertDialog.Builder builder = new AlertDialog.Builder(mSingleton);
		            	 builder.setMessage(R.string.exit_confirm)
		            	        .setCancelable(false)
		            	        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		            	        	public void onClick(DialogInterface dialog, int id) {		            	        		
		            	        		mSingleton.finish();
		            	        	}
		            	        })
		            	        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		            	        	public void onClick(DialogInterface dialog, int id) {
		            	        		dialog.cancel();
		            	        	}
		            	        });
		            	 AlertDialog alert = builder.create();
		            	 alert.show();
		            	 break;	
		             default:
		            	 break;
		        }
		    }
		};

		// The order of addView below sets the stacking: the surface at the bottom, then the dim
		// background, the more-games border, the more-games page, and the like-it page on top.
		mGameLayout = new FrameLayout(getApplication());	

		mBackgroundView = new View(getApplication());
		mBackgroundView.setVisibility(View.GONE);
		// An alpha of 130 out of 255 dims the game by about 51 percent while an overlay is open.
		mBackgroundView.setBackgroundColor(Color.argb(130, 0, 0, 0));
		mBackgroundView.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		mBackgroundViewForMGBorder = new View(getApplication());
		mBackgroundViewForMGBorder.setVisibility(View.GONE);
		// An alpha of 90 makes the border layer a lighter shade, about 35 percent black, drawn
		// behind the more-games page.
		mBackgroundViewForMGBorder.setBackgroundColor(Color.argb(90, 0, 0, 0));
			
		mLayoutForWebViewLI = new LinearLayout(getApplication());
		mLayoutForWebViewLI.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		mLayoutForWebViewMG = new LinearLayout(getApplication());
		mLayoutForWebViewMG.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		mLayoutForWebViewMGBorder = new LinearLayout(getApplication());
		mLayoutForWebViewMGBorder.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		mWebViewMoreGames = new WebView(this);
		mWebViewMoreGames.setVisibility(View.GONE);
		mWebViewMoreGames.setWebChromeClient(new WebChromeClient());                
		mWebViewMoreGames.getSettings().setUserAgent(0);
		// The JavaScriptInterface is exposed as "Android" only to pages in the more-games view,
		// not to the like-it view.
		mWebViewMoreGames.addJavascriptInterface(new JavaScriptInterface(this), "Android");
		
	 
		mWebViewLikeIt = new WebView(this);                                
		mWebViewLikeIt.setVisibility(View.GONE);
		mWebViewLikeIt.setWebChromeClient(new WebChromeClient());  
		
		// The like-it view identifies itself with a desktop browser user agent.
		// ShowWebViewInternal sets the same string again before each load.
		mWebViewLikeIt.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 5.1; rv:11.0) Gecko/20100101 Firefox/11.0");
		
		mWebViewMoreGames.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
		        LinearLayout.LayoutParams.MATCH_PARENT));
		mWebViewLikeIt.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
		        LinearLayout.LayoutParams.MATCH_PARENT));
		
		// Screens under 7 inches get fixed paddings. Larger screens narrower than 756 px get the
		// same more-games paddings, and wider ones centre a 700 px column. For 1280x800, the page
		// gets (1280-700)/2+9 = 299 sideways and 32+9 = 41 vertically, and the border gets 290 and
		// 32, so the border shows 9 px around the page.
		if(realDisplay < 7.0f){
			mLayoutForWebViewMG.setPadding(15, 15, 15, 15);	
			mLayoutForWebViewLI.setPadding(5, 5, 5, 5);
			mLayoutForWebViewMGBorder.setPadding(6, 6, 6, 6);
		}else{			
			if(widthPixels < 756){		
				mLayoutForWebViewMG.setPadding(15, 15, 15, 15);	
				mLayoutForWebViewMGBorder.setPadding(6, 6, 6, 6);
			}else{	
				mLayoutForWebViewMG.setPadding((widthPixels - 700)/2 + 9, (int) (heightPixels*0.04) + 9, (widthPixels - 700)/2 + 9, (int) (heightPixels*0.04) + 9);
				mLayoutForWebViewMGBorder.setPadding((widthPixels - 700)/2 , (int) (heightPixels*0.04), (widthPixels - 700)/2, (int) (heightPixels*0.04));
			}
			// On large screens the like-it page keeps 4 percent margins, for example 51 by 32 on
			// 1280x800.
			mLayoutForWebViewLI.setPadding((int) (widthPixels*0.04), (int) (heightPixels*0.04), (int) (widthPixels*0.04), (int) (heightPixels*0.04));			
		}
		

				
		mGameLayout.addView(mSurface);
		mLayoutForWebViewMG.addView(mWebViewMoreGames);
		mLayoutForWebViewLI.addView(mWebViewLikeIt);
		mLayoutForWebViewMGBorder.addView(mBackgroundViewForMGBorder);
		
		mGameLayout.addView(mBackgroundView);		
		mGameLayout.addView(mLayoutForWebViewMGBorder);
		mGameLayout.addView(mLayoutForWebViewMG);
		mGameLayout.addView(mLayoutForWebViewLI);
		
		  if(mUseGreePlatformSDK) {
				GreeInit();
		   }
		// The layout is set last, after every child has been added.
		setContentView(mGameLayout);	
	}
	
		
		// Events

	
	@Override
	protected void onStart() {
	    super.onStart();
	    // Sessions start in onStart and end in onDestroy. The GA tracker is fetched here, so
	    // trackEvent and trackPageView can only use GA after the first onStart.
	    if(mUseFlurry){
	    	Log.v(TAG, "FlurryAgent.onStartSession(this, FLURRY_APPLICATION_API_KEY); - " + FLURRY_APPLICATION_API_KEY);
	    	FlurryAgent.onStartSession(this, FLURRY_APPLICATION_API_KEY);
	    }
	    if(mUseGA){
	    	mGATracker = GoogleAnalyticsTracker.getInstance();
	    	mGATracker.startNewSession(GA_APPLICATION_API_KEY, 20, this);
	    }
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The trackers and AppFlood close first. nativeQuit then runs before the join, and join
		// waits until the SDL thread returns.
		if(mUseGA){
		 	mGATracker.trackPageView("End game");
		 	mGATracker.dispatch();
		 	mGATracker.stopSession();
		}
		
		if(mUseFlurry){
			FlurryAgent.onEndSession(this);
		}
		if(mUseAppFlood){
			AppFloodCore.getInstance().release();
		}
		nativeQuit();
		
		 if(mSDLThread != null) {
	        	try {
					mSDLThread.join();
					Log.v(TAG, "Stopping thread");
				} catch(Exception e) {
					Log.v(TAG, "Problem stopping thread: " + e);
				}
				// Cleared so that a later startApp starts a new thread instead of calling
				// nativeResume.
				mSDLThread = null;
		 }
	}
	
	@Override
	protected void onPause() {
		// Until SetGameStarted(true), leaving the activity ends it.
		if(!mIsGameStarted){
			mSingleton.finish();
		}
		
		// isPaused makes flipBuffers, playBackgroundMusic, resumeBackgroundMusic and the BASS
		// play, stop and load calls do nothing until focus and resume are both back.
		isPaused = true;
		mHasResumed = false;
		
		pauseBackgroundMusic();
        // The pause path passes false, while the Back key with no overlay passes true.
        nativeShowPauseDialog(false);
        super.onPause();
	}

	@Override
	protected void onResume() {
		// The game only unpauses when the activity is resumed and the window has focus. Whichever
		// of these happens second, this method or onWindowFocusChanged, clears isPaused and
		// restarts the music.
		mHasResumed = true;		
		if(mHasFocus){
			isPaused = false;
			resumeBackgroundMusic();
		}
		
	    super.onResume();
	}
	
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	// The focus path also reads the system volume again, in case it changed while the window
    	// had no focus.
    	mHasFocus = hasFocus;
    	if(mHasFocus && mHasResumed){
    		isPaused = false;
    		setVolumeFromSystem();
    		resumeBackgroundMusic();
    	}
    }

    @Override
    public void finish() {
    	
        // Runs before super.finish. onDestroy also calls nativeQuit, so one shutdown can call it
        // twice.
        nativeQuit();
		
	        super.finish();
	}


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) { 
    	
    	 // Back is always consumed. It closes or navigates the overlay that is shown, checking
    	 // more-games first and like-it second, and without an overlay it asks native code for the
    	 // pause dialog.
    	 if (keyCode == KeyEvent.KEYCODE_BACK) {
    		
    		if(mWebViewMoreGames.isShown()){		
    			// With no history, Back closes the more-games overlay straight away.
    			if(mWebViewMoreGames.canGoBack()){
	    			URL url = null;
					try {
						url = new URL(mWebViewMoreGames.getUrl());
					} catch (MalformedURLException e) {
					}
					// On Back, a page on the studio host closes the overlay. Any other page, or an
					// address that URL can't read, reloads the listing and clears history, so the
					// next Back closes the overlay.
					if (url != null && url.getHost().equalsIgnoreCase("www.studio.example")){
						mWebViewMoreGames.setVisibility(View.GONE);
						mBackgroundViewForMGBorder.setVisibility(View.GONE);
			         	mBackgroundView.setVisibility(View.GONE);
			         	mSurface.setEnabled(true);
			         	mGameLayout.invalidate();
					}
					else{
						// The listing is reloaded and the history cleared, so canGoBack turns
						// false and the next Back takes the branch that closes the overlay.
						mWebViewMoreGames.clearView();
						mWebViewMoreGames.loadUrl("https://www.studio.example/android_games/get_games.php?game=" + gameKeyForMoreGames);
						mWebViewMoreGames.clearCache(true);
						mWebViewMoreGames.clearHistory();
					}
	    		}else{
	    			mWebViewMoreGames.setVisibility(View.GONE);
	    			mBackgroundViewForMGBorder.setVisibility(View.GONE);
		         	mBackgroundView.setVisibility(View.GONE);
		         	mSurface.setEnabled(true);
		         	mGameLayout.invalidate();
	    		}
    		}else{
    			if(mWebViewLikeIt.isShown()){
	    			// The like-it page uses normal history and closes only when there is nothing
	    			// to go back to.
	    			if(mWebViewLikeIt.canGoBack())
	    				mWebViewLikeIt.goBack();
	    			else{	
	    				mWebViewLikeIt.setVisibility(View.GONE);
	    				mBackgroundView.setVisibility(View.GONE);
	    				mSurface.setEnabled(true);
	    				mGameLayout.invalidate();	    				
	    			}
    			}else{    				
    		    	nativeShowPauseDialog(true);	    			
    			}
    		}
    	  return true;
    	 }
        return super.onKeyUp(keyCode, event);
    }
	
    /**
     * Joins the lines without their line breaks, so "a\nb" becomes "ab". The reader uses a buffer
     * of 1000 characters.
     */
    public static String readStream(InputStream in) throws IOException {
      StringBuilder sb = new StringBuilder();
      BufferedReader r = new BufferedReader(new InputStreamReader(in), 1000);
      for (String line = r.readLine(); line != null; line = r.readLine()) {
          sb.append(line);
      }
      in.close();
      return sb.toString();
    }
    
    /**
     * The handler starts a BackgroundTask on the UI thread.
     */
    public  static void CheckMoreGamesUpdate(){
    	Message msg = new Message();
		msg.what = HANDLER_MOREGAMES_CHECK_UPDATE;
		handler.sendMessage(msg);
    }
    
    /**
     * Same rule as ShowWebView: types other than MOREGAMES_VIEW and LIKEIT_VIEW post a message that
     * nothing handles.
     */
    public void CloseWebViewInternal(int type){
    	Message msg = new Message();
    	if(type == MOREGAMES_VIEW){
    		msg.what = HANDLER_MOREGAMES_CLOSE;
    	}else{
    	    if(type == LIKEIT_VIEW){
    	    	msg.what = HANDLER_LIKEIT_CLOSE;
    	    }
    	}
		handler.sendMessage(msg);
    }
    
    @SuppressLint("NewApi")
	public static void ShowWebViewInternal(int type, boolean isOnline){
		if(!isOnline){
			showMessage("", NO_INTERNET_CONNECTION);
		}else{
			mSurface.setEnabled(false);
		
			mWebViewMoreGames.clearHistory(); 
			mWebViewMoreGames.clearCache(true); 
			mWebViewMoreGames.clearView();												
			
			mWebViewLikeIt.clearHistory(); 
			mWebViewLikeIt.clearCache(true); 
			mWebViewLikeIt.clearView();
	    	if(type == MOREGAMES_VIEW){		    		
					mWebViewMoreGames.loadUrl("https://www.studio.example/android_games/get_games.php?game=" + gameKeyForMoreGames);					
					// Records in the "AwemMoreGamesUpdate" preferences that the listing has been
					// opened. apply writes in the background, and nativeMoreGamesUpdate(false) is
					// then told about the visit.
					SharedPreferences prefs = mSingleton.getSharedPreferences("AwemMoreGamesUpdate", Context.MODE_PRIVATE);
		            SharedPreferences.Editor editor = prefs.edit();
		            editor.putBoolean("isAlreadyVisited", true);
		            editor.apply();
		            nativeMoreGamesUpdate(false);
					mWebViewMoreGames.getSettings().setJavaScriptEnabled(true);
					// SD4WebViewClient is an inner class, so it is created through mSingleton from
					// this static method.
					mWebViewMoreGames.setWebViewClient(mSingleton.new SD4WebViewClient());
					mWebViewMoreGames.setInitialScale(1);
					mWebViewMoreGames.getSettings().setBuiltInZoomControls(true);			
					mWebViewMoreGames.getSettings().setUseWideViewPort(true);        	
	 
					mBackgroundView.setVisibility(View.VISIBLE);
					mBackgroundViewForMGBorder.setVisibility(View.VISIBLE);
					mWebViewMoreGames.setVisibility(View.VISIBLE);
					
	    	}else{
						mWebViewLikeIt.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 5.1; rv:11.0) Gecko/20100101 Firefox/11.0");
						mWebViewLikeIt.loadUrl("http://www.facebook.com/pages/Example-Games/100000000000000");
						mWebViewLikeIt.getSettings().setJavaScriptEnabled(true);
						// A plain WebViewClient keeps every link inside the like-it view.
						mWebViewLikeIt.setWebViewClient(new WebViewClient());
						mWebViewLikeIt.setInitialScale(1);
						mWebViewLikeIt.getSettings().setBuiltInZoomControls(true);							
						mWebViewLikeIt.getSettings().setUseWideViewPort(true); 
						
						mBackgroundView.setVisibility(View.VISIBLE);
						mWebViewLikeIt.setVisibility(View.VISIBLE);
	    	}
			// Redraws the frame layout after the visibility changes.
			mGameLayout.invalidate();
		}
	}	
	
	
// Keeps the studio's own pages inside the WebView and opens every other link externally
class SD4WebViewClient extends WebViewClient {
        public SD4WebViewClient() {
            super();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
       	
        	Uri uri = Uri.parse(url);
        	if ("https".equalsIgnoreCase(uri.getScheme()) && "www.studio.example".equals(uri.getHost())) {
        		return false;
        	}
            Intent intent = new
            Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            return true;

        }

}  
    /**
     * Checks Wi-Fi, then mobile, then the active network, and returns true as soon as one of them
     * is connected. It returns false only when all three are missing or disconnected.
     */
    public boolean isOnline() {
        boolean result = true;
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);        
        NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ( netInfo == null || !netInfo.isConnected()) {
        	netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);	   
        	if ( netInfo == null || !netInfo.isConnected()) {
        		netInfo = cm.getActiveNetworkInfo();
        		if ( netInfo == null || !netInfo.isConnected()) {
        			result = false;
        		}
        	}
        }
        return result;
    }    
    
        
        private void advertPrepare(){
    		
        }
        
        /**
         * The same string names both the preferences file and the key inside it.
         */
        private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    	private static String uniqueID = null;
    	
    	/**
    	 * Caches the id after the first call. It reuses a stored id, or else stores a new random
    	 * UUID with a synchronous commit. Being synchronized, two threads cannot create two
    	 * different ids.
    	 */
    	public synchronized static String id(Context context) {
    	    if (uniqueID == null) {
    	        SharedPreferences sharedPrefs = context.getSharedPreferences(
    	                PREF_UNIQUE_ID, Context.MODE_PRIVATE);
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
    	
    	public static boolean isKeyboardDisabled(){
    		return mDisableKeyboard;
    	}
    	
    	public static void checkGameState(){

    	}
    	
		private static Handler handler;

    	private static AssetManager mAssetManager;
    	public static String PLAYER;
    	/**
    	 * The queue holds up to 128 touch events in 3 slots each, 384 in total. ms_event_ids holds
    	 * device, finger and action, and ms_event_coord holds x, y and pressure at the same
    	 * offsets.
    	 */
    	static final int MAX_EVENTS_SIZE = 128;   	
    	static int[] ms_event_ids = new int[MAX_EVENTS_SIZE*3];
    	static float[] ms_event_coord = new float[MAX_EVENTS_SIZE*3];
        static int ms_event_counter = 0;
        /**
         * Both flags must be true before onResume or onWindowFocusChanged clear isPaused.
         */
        static boolean mHasFocus = false;
        static boolean mHasResumed = false; 
        private static boolean isPaused;
        
        /**
         * Game volumes are percentages. setVolumeFromSystem divides them by 100 and scales them by
         * the system music volume.
         */
        private static int mMusVol = 50;
    	private static int mSndVol = 50;
    	
    	private static boolean isSD3;
    	private static boolean isFree;
    	public  static String APP_TITLE;
    	public  static String PACKAGE_NAME;

    	private static String gaKey;
    	public  static String APPFLOOD_APPKEY;
    	public  static String APPFLOOD_SKEY;
			
    	/**
    	 * Built in onCreate from the variant key and the locale, and appended to the more-games
    	 * listing query.
    	 */
    	private static String gameKeyForMoreGames;
		
    	/**
    	 * Implemented in the libraries loaded by the static initializer.
    	 */
    	public static native void onNativeAccel(float x, float y, float z);
        public static native void onNativeKeyDown(int keycode);
        public static native void onNativeKeyUp(int keycode);
        public static native void onNativeTouch(int touchDevId, int pointerFingerId,
                                                int action, float x, 
                                                float y, float p);
        public static native void onNativeResize(int x, int y, int format);
        public static native void nativeInit();
        public static native void nativeQuit();	
        public static native void nativeResume();
        public static native void nativePause();
        public static native void nativeRunAudioThread();
        public static native boolean passAssetManagerToNative(AssetManager mgr);
        public static native void nativeShowPauseDialog(boolean show);
        public static native void nativeUnlockGame();
        public static native void nativeMoreGamesUpdate(boolean update);


        /////////////////////////////////////// 
        ///////////////Gree/////////////////   
        ////////////////////////////////////////
    	


        private static boolean mUseGreePlatformSDK;
        public static void GreeAuthorize() { }
        public static void GreeLogout() { }   
        public void GreeInit() { }
    
    	public static void GreePublishScore(int score, int mission){
     	
    		if (mUseGreePlatformSDK && mSingleton.isOnline())
    		{			 
    		}
    	
    	}
 
    	/**
    	 * Without a connection, the player is told there is no internet.
    	 */
    	public static void GreeShowLeaderBoard(){
    		if (mUseGreePlatformSDK){
    			if(!mSingleton.isOnline()){
    				showMessage("", NO_INTERNET_CONNECTION);
    			}
    		}
    	}
    	
     	public static void GreeShowAchievements(){
    		if (mUseGreePlatformSDK){
    			if(!mSingleton.isOnline()){
    				showMessage("", NO_INTERNET_CONNECTION);
    			}
    		}
    	}
     	public static void GreeUpdateAchievements(int id){
    		if (mUseGreePlatformSDK && mSingleton.isOnline()){
    		}	
    	}
    	
    	/**
    	 * Static so that static methods, called from any thread, can reach the views. They are
    	 * created in onCreate and changed only through handler posts or on the UI thread.
    	 */
    	private static WebView mWebViewLikeIt;
    	private static WebView mWebViewMoreGames;
    	private static View mBackgroundView;
    	private static View mBackgroundViewForMGBorder;
    		
		private static FrameLayout mGameLayout;
		private static LinearLayout mLayoutForWebViewLI;
		private static LinearLayout mLayoutForWebViewMG;
		private static LinearLayout mLayoutForWebViewMGBorder;
		private static int widthPixels;
		private static int heightPixels;
		private static String EMPTY_STR = "";

		/**
		 * Maps each id returned by BASS_StreamCreateFile, which is the file name's hashCode, to
		 * its path for the BASS_* music calls.
		 */
		public static final Map<Integer, String> mMusicMap = new HashMap<Integer, String>();
		public static final Map<Integer, String> mSampleMap = new HashMap<Integer, String>();
 		

    	/////////////////////////////////////// 
        ///////////////Advert////////////////   
        ///////////////////////////////////////
    	private static boolean mUseAdvert;
    	/**
    	 * Soft-keyboard state shared with SDLSurface: the id of the control being edited and the
    	 * current text.
    	 */
    	public static String mControlId;
		public static String mText = "";
		/**
		 * Set from the USE_APPFLOOD resource, and only in free variants.
		 */
		private static boolean mUseAppFlood = false;
		private static TinyPartners mTinyPartners;

		
	    private static LinearLayout mAdvertLayout;
	    private static com.tapfortap.AdView adTapForTapView;
	    private static AdView adMobView;
	    public static String FLURRY_APPLICATION_API_KEY;
		public static String GA_APPLICATION_API_KEY;
		
	    /**
	     * Posts only in free builds, where mUseAdvert is true.
	     */
	    public static void AdvertStop(){
	    	  if(mUseAdvert){
	    		  Log.v(TAG, "Stop advert");
	    		  
	    		  Message msg = new Message();
	    		  msg.what = HANDLER_ADVERT_STOP;	    		  
	    		  handler.sendMessage(msg);
	    	  }
	    }
	    
	    public static void AdvertStart(boolean isNeedFullScreenMode){
	    }
	    
	    public static void AdvertRevert(){
	    }
	    			
	    /**
	     * The game percentage is scaled by the music stream level. For example, at volume 10 of 15
	     * with both settings at 50, effects get 0.333. Music is cut down to one decimal: 0.333*10
	     * = 3.33, truncated to 3, gives 0.3.
	     */
	    public static void setVolumeFromSystem(){
	    	  AudioManager audio = (AudioManager)mSingleton.getSystemService(Context.AUDIO_SERVICE);   	  
	    	  // get the device's max music volume    
	    	  int currentMusicVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
	    	  int maxMusicVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	    	  float volume = (float)currentMusicVolume/maxMusicVolume;
	    	   	 
	    	  float snd_volume = (mSndVol/100.0f)*volume;
	    	  float mus_volume = (mMusVol/100.0f)*volume;
	    	  
	    	  soundPlayer.setEffectsVolume(snd_volume);
	    	  
	    	  int _mus_volume = (int)(mus_volume*10.0f);
	    	  mus_volume = _mus_volume/10.0f;
	    	  backgroundMusicPlayer.setBackgroundVolume(mus_volume);
	    }
	    
	    /**
	     * Stores the game's percentages and applies them at once against the current system
	     * volume.
	     */
	    public static void setSoundAndMusicVolumFromGame(int mus_vol, int snd_vol){
	    	mMusVol = mus_vol;
	    	mSndVol = snd_vol;
	    	setVolumeFromSystem();
	    }
    	
// Shows a non-cancelable dialog with an "Ok" button
        private void showDialog(String title, String message) {
        	
        	// Cannot be cancelled. The Ok listener does nothing, and the click alone closes the
        	// dialog.
        	Dialog dialog;
        	 dialog = new AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("Ok",new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) 
				{
				}
			})
            .create();

			dialog.setCancelable(false);
			dialog.show();
    	
        }

	    /**
	     * Posts only when the SHOW_RATER resource is set and AppRater.app_launched returns true
	     * for this launch.
	     */
	    public static void ShowRater(){
	    	if(mShowRater){    		
	    		if(AppRater.app_launched(mSingleton, APP_TITLE, PACKAGE_NAME)){
	    			Message msg = new Message();
	    			msg.what = HANDLER_SHOW_RATER;
	    			handler.sendMessage(msg);
	    		}
	    	}
    	}
	 
	////////////////////////////////////////////////////////////
	/////////////////////Cocos2d android/////////////////////////////////	
	/////////////////////////////////////////////////////////
	    
	    public static void showExitDialog(){
	    	// The exit dialog is not posted while either overlay is on screen. isShown also takes
	    	// the visibility of parent views into account.
	    	if(!mWebViewMoreGames.isShown() && !mWebViewLikeIt.isShown()){
	    		Message msg = new Message();
	    		msg.what = HANDLER_SHOW_EXIT_DIALOG;
	    		handler.sendMessage(msg);
	    	}
	    }
	    
	       // Command codes sent from other threads (mainly the GL thread) to the main thread
	       static int       COMMAND_CHANGE_TITLE = 1;
	       /**
	        * Takes a pooled message from commandHandler and puts the command code in arg1 and the
	        * payload in obj.
	        */
	       void sendCommand(int command, Object data)
	       {
	      	 	Message msg = commandHandler.obtainMessage();
	        	  msg.arg1 = command;
	        	  msg.obj = data;
	        	  commandHandler.sendMessage(msg);
	       }

	       /**
	        * Can be called from any thread because the title is set later by commandHandler.
	        */
	       public static void setActivityTitle(String title) {
	          	// Send a message to the Activity, asking it to set the title
	       	SDLActivity.mSingleton.sendCommand(SDLActivity.COMMAND_CHANGE_TITLE, title);
	       }

		   //Handler that received message sent by sendCommand
	       Handler commandHandler = new Handler() {
	          	@Override
	    		public void handleMessage(Message msg) {
	           		if(msg.arg1 == COMMAND_CHANGE_TITLE)
	              	{
	           			setTitle((String)msg.obj);  // 'msg.obj' is the title
	               	}
	               }
	           };

		public static boolean createGLContext(int majorVersion, int minorVersion) {
		        return initEGL(majorVersion, minorVersion);
		}
		/**
		 * While paused, nothing is swapped. Because flipEGL also flushes touch events, touches
		 * stay queued until drawing resumes or the queue is full.
		 */
		public static void flipBuffers() {
			if(!isPaused)
				flipEGL();
		}
		
		public static void preInit() {
	          Log.v(SDLActivity.TAG, "call preInit");
	        	// A failure is only logged and preInit continues.
	        	if(!passAssetManagerToNative(mAssetManager)){
       				Log.e(SDLActivity.TAG, "preInit: fail to passAssetManagerToNative(mAssetManager)");	        		
	        	}
	    }
		public static void playBackgroundMusic(String filep, boolean loop)
		{
			// Requests made while paused are dropped, not queued.
			if(!isPaused)
				backgroundMusicPlayer.playBackgroundMusic(filep, loop);
		}
		public static void stopBackgroundMusic()
		{
			backgroundMusicPlayer.stopBackgroundMusic();
		}
		public static void pauseBackgroundMusic()
		{
			backgroundMusicPlayer.pauseBackgroundMusic();
		}
		public static void resumeBackgroundMusic()
		{
			// Ignored while paused, so a resume call from the game cannot restart music behind a
			// paused activity.
			if(!isPaused)
				backgroundMusicPlayer.resumeBackgroundMusic();
		}
		public static void rewindBackgroundMusic()
		{
			backgroundMusicPlayer.rewindBackgroundMusic();
		}
		public static boolean isBackgroundMusicPlaying()
		{
			return backgroundMusicPlayer.isBackgroundMusicPlaying();
		}
		public static float getBackgroundMusicVolume()
		{
			return backgroundMusicPlayer.getBackgroundVolume();
		}

		public static void setBackgroundMusicVolume(float volume)
		{
			backgroundMusicPlayer.setBackgroundVolume(volume);
		}
		public static int playEffect(String filep, boolean loop)
		{
			return soundPlayer.playEffect(filep, loop);
		}
		public static void stopEffect(int pSoundId )
		{
		}
		public static float getEffectsVolume()
		{
			return soundPlayer.getEffectsVolume();
		}

		public static void setEffectsVolume(float volume)
		{
			soundPlayer.setEffectsVolume(volume);
		}
		public static void preloadEffect(String filep)
		{
			soundPlayer.preloadEffect(filep);
		}
		public static void unloadEffect(String path)
		{
			soundPlayer.unloadEffect(path);
		}
		public static void end()
		{
			backgroundMusicPlayer.end();
			soundPlayer.end();
		}
		
		@SuppressLint("UseSparseArrays")
		public static void UnlockFullGame(String Payment){
	    }
		
		public static int BASS_ChannelSetAttribute(int channel, int type, float position){
			return 1;
		}
		
		public static int BASS_SampleLoad(String fileName) {
			// Returns 0 while paused. Otherwise it returns the id from preloadEffect.
			return isPaused ? 0 : soundPlayer.preloadEffect(fileName);
		}

		  public static int BASS_ErrorGetCode()
		  {
		    return 0;
		  }
		  
		  /**
		   * Stops the effect and reports 1 whatever stopEffect returns.
		   */
		  public static int BASS_SampleFree(int sample_or_channel)
		  {
		    soundPlayer.stopEffect(sample_or_channel);
		    return 1;
		  }
		  
		  /**
		   * Ends both players. BASS_Free does nothing.
		   */
		  public static void BASS_Stop()
		  {
		    soundPlayer.end();
		    backgroundMusicPlayer.end();
		  }
		  
		  public static void BASS_Free() {}
		  
		  /**
		   * For music, any known id reports whether some background music is playing, not whether
		   * that id's file is. An unknown id reports 0. Samples ask the sound player about that
		   * id.
		   */
		  public static int BASS_ChannelIsActive(int channel_or_music_or_sample, int is_music){
			  boolean res = false; 
			  if(is_music != 0){
				  String path = mMusicMap.get(channel_or_music_or_sample);
				  if(path != null){
					res = backgroundMusicPlayer.isBackgroundMusicPlaying();
				  }
			  }else
					  res = soundPlayer.isActive(channel_or_music_or_sample);
			return res ? 1 : 0;
		  }
		  
		  /**
		   * Music always loops and samples play once. Returns 0 while paused or when a music id is
		   * unknown.
		   */
		  public static int BASS_ChannelPlay(int channel_or_music_or_sample, int is_music){
			  int res = 0;
			  if(!isPaused){
				  if(is_music != 0){
					  String path = mMusicMap.get(channel_or_music_or_sample);
					  if(path != null){
						backgroundMusicPlayer.playBackgroundMusic(path, true);
						res = 1;
					  }
					  else
						  Log.v(SDLActivity.TAG, "can't play channel = " + channel_or_music_or_sample + " is_music = " + is_music);
				  }else
					res = soundPlayer.play(channel_or_music_or_sample, false);
			  }
			return res;
		  }
		  
		  /**
		   * Returns 1 only when a known music id or a stopped effect matched, and 0 while paused.
		   */
		  public static int BASS_ChannelStop(int channel_or_music_or_sample, int is_music){
			  int res = 0;
			  if(!isPaused){
				  boolean set = false;
				  if(is_music != 0){
					  String path = mMusicMap.get(channel_or_music_or_sample);
					  if(path != null){
						backgroundMusicPlayer.stopBackgroundMusic(path);
						set = true;
					  }
				  }else
						set = soundPlayer.stopEffect(channel_or_music_or_sample);
				  if(set)
					  res = 1;
			  }
			return res;
		  }
		  
		public static int BASS_StreamCreateFile(String fileName) {
			// Ids come from hashCode, so opening the same file name again gives the same id and
			// replaces its map entry with the same path.
			Integer music_id = fileName.hashCode();
			mMusicMap.put(music_id, fileName);
			boolean result = backgroundMusicPlayer.preloadBackgoundMusic(fileName);
			return result ? music_id : 0;
		}
		
		/**
		 * Removes the id and stops its music if that is the current background music.
		 */
		public static int BASS_MusicFree(int channel_or_music_or_sample){
			// remove returns null for an unknown id, and that null is what is passed to
			// stopBackgroundMusic.
			backgroundMusicPlayer.stopBackgroundMusic(mMusicMap.remove(channel_or_music_or_sample));
			return 1;
		}
		
		public static float BASS_ChannelGetAttibute(int channel, int type){
			return 1.0f;
		}
		
		public static void BASS_Pause(){
			
		}
		
		public static void BASS_Start(){
			
		}	
		
	
	public static void showSoftKeyboard(String controlId, int maxTextLength, String aText) {
		// With the keyboard disabled, nothing is shown and the text becomes PLAYER, whatever aText
		// is.
		if (isKeyboardDisabled())
		{
			mText = PLAYER;
		}
		else
		{
			SDLSurface.showSoftKeyboard();
			mControlId = controlId;
			mMaxTextLength = maxTextLength;
			// A null text becomes the empty string. Otherwise mText takes aText only when the two
			// differ.
			if (aText == null) 
			{
				mText = EMPTY_STR;
			}
			else 
			{
				if (!mText.equals(aText))
				{
					mText = aText;
				}
			}
			System.gc();
		}
	}
	/**
	 * Clears the control id and sets the length limit back to 8.
	 */
	public static void hideSoftKeyboard() {
		SDLSurface.hideSoftKeyboard();
		mControlId = null;
		mMaxTextLength = 8;
	}

	public static String getSoftKeyboardText() {
		return mText;
	}
	public static int mMaxTextLength;
	
	/**
	 * Safe to call from any thread, since the dialog is shown by the handler on the UI thread.
	 */
	public static void showMessage(String title, String message){
		Message msg = new Message();
		msg.what = HANDLER_SHOW_DIALOG;
		msg.obj = new DialogMessage(title, message);
		handler.sendMessage(msg);
	}
	public static void PostSignificantEventToRater(){

	}
 
	public static void ShowRaterMessage(){

		AppRater.showRateDialog(mSingleton, null);
	
	}
	
	/**
	 * Returns true only for MEDIA_MOUNTED. Read-only media counts as unavailable, because both
	 * flags must be true.
	 */
	public static boolean checkingMediaAvailability()
	{
		Log.v (TAG, "inside java checkingMediaAvailability");
		String state = android.os.Environment.getExternalStorageState();
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		if (android.os.Environment.MEDIA_MOUNTED.equals(state)) 
		{
			// We can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} 
		else if (android.os.Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} 
		else 
		{
			// We can neither read nor write
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
		if (!mExternalStorageAvailable || !mExternalStorageWriteable) 
		{
			Log.e (TAG, "can't open media storage.");
			return false;
		}
		return true;
	}
	
	
	/**
	 * Creates the variant's data folder and its files folder under external storage, plus a
	 * .nomedia file that tells the Android media scanner to skip it. It returns the storage root
	 * as a String, not the files folder.
	 */
	public static Object getExternalStorageDirectory()
	{
		Log.v (TAG, "call: public static String getExternalStorageDirectory()");
		File pathToInternalMemory = Environment.getExternalStorageDirectory();
		String path = pathToInternalMemory.getAbsolutePath();
		Log.v (TAG, "path to game save files: " + path);
		String[] dir_paths = new String[5];
		
		dir_paths[0] = path + "/Android/";
		dir_paths[1] = path + "/Android/data/";
		File fileNoMedia = null;
		if(isSD3){
			
			if(isFree){
				dir_paths[2] = path + "/Android/data/awem.libsdl.app.sd3.free/";
				dir_paths[3] = path + "/Android/data/awem.libsdl.app.sd3.free/";
				dir_paths[4] = path + "/Android/data/awem.libsdl.app.sd3.free/files/";
				fileNoMedia = new File(path + "/Android/data/awem.libsdl.app.sd3.free/files/.nomedia");
			}else{
				dir_paths[2] = path + "/Android/data/awem.libsdl.app.sd3/";
				dir_paths[3] = path + "/Android/data/awem.libsdl.app.sd3/";
				dir_paths[4] = path + "/Android/data/awem.libsdl.app.sd3/files/";
				fileNoMedia = new File(path + "/Android/data/awem.libsdl.app.sd3/files/.nomedia");
			}
		}else{
			if(isFree){
				dir_paths[2] = path + "/Android/data/awem.libsdl.app.sd4.free/";
				dir_paths[3] = path + "/Android/data/awem.libsdl.app.sd4.free/";
				dir_paths[4] = path + "/Android/data/awem.libsdl.app.sd4.free/files/";
				fileNoMedia = new File(path + "/Android/data/awem.libsdl.app.sd4.free/files/.nomedia");
			}else{
				dir_paths[2] = path + "/Android/data/awem.libsdl.app.sd4/";
				dir_paths[3] = path + "/Android/data/awem.libsdl.app.sd4/";
				dir_paths[4] = path + "/Android/data/awem.libsdl.app.sd4/files/";
				fileNoMedia = new File(path + "/Android/data/awem.libsdl.app.sd4/files/.nomedia");
			}
		}
		
		// mkdirs also creates missing parents, so a failure at one level is only logged and the
		// loop goes on.
		for (int i = 0; i < dir_paths.length; i++) 
        {
			String sd_path = dir_paths[i];
			File sd_dir = new File(sd_path);
			if (!sd_dir.exists()) 
			{
				if(!sd_dir.mkdirs())
					Log.v (TAG, "can't create dirs: " + sd_dir.getAbsolutePath());
			}
        }
		if(!fileNoMedia.exists()){		
			try {
				if (!fileNoMedia.createNewFile()) {
					Log.v (TAG, "can't create file: " + fileNoMedia.getName());
				}
			} catch (IOException e) {
				Log.v (TAG, "can't create file: " + fileNoMedia.getPath() + "\n" + e.getMessage());
			}		
		}
		return path;
	}

	/**
	 * Returns the default locale's language code, for example "en".
	 */
	public static Object getCurrentLanguageCode()
	{
		Locale locale = Locale.getDefault();
		String name = locale.getLanguage();
		Log.v (TAG, "Language - " + name);
		return name;
	}
		// Java functions called from C

        public static boolean createEGLSurface() {
            if (mEGLDisplay != null && mEGLConfig != null) {
                Log.v(TAG, "Creating EGL Surface");
                EGL10 egl = (EGL10)EGLContext.getEGL();
                if (mEGLContext == null) {
                	Log.v(TAG, "Creating new EGL context");
                	createEGLContext();
                }
                
                Log.v(TAG, "Creating new EGL Surface");
    			EGLSurface surface = egl.eglCreateWindowSurface(mEGLDisplay, mEGLConfig, 
                        mSurface, null);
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
                // Stored only after a successful bind, so flipEGL keeps swapping the old surface
                // if this one fails.
                mEGLSurface = surface;
                return true;
            } else {
                return false;
            }
		}
        
        /**
         * The client version attribute is set to mGLMajor, so a major version of 2 requests an
         * OpenGL ES 2 context. It is created with no shared context.
         */
        public static boolean createEGLContext() {
            EGL10 egl = (EGL10)EGLContext.getEGL();
            int EGL_CONTEXT_CLIENT_VERSION=0x3098;
            int contextAttrs[] = new int[] { EGL_CONTEXT_CLIENT_VERSION, mGLMajor, EGL10.EGL_NONE };
            mEGLContext = egl.eglCreateContext(mEGLDisplay, mEGLConfig, EGL10.EGL_NO_CONTEXT, contextAttrs);
            Log.v(TAG, "createEGLContext - done");
            if (mEGLContext == EGL10.EGL_NO_CONTEXT) {
                Log.e(TAG, "Couldn't create context");
                return false;
            }
            return true;
        }
    	/**
    	 * The first call initializes EGL, takes the first config that matches the renderable type,
    	 * and stores the display, config and version. Every later call only creates a surface. Any
    	 * exception is logged and gives false.
    	 */
    	public static boolean initEGL(int majorVersion, int minorVersion) {
            if (mEGLDisplay == null) {
                Log.v(TAG, "Starting up OpenGL ES " + majorVersion + "." + minorVersion);

                try {
     	    		EGL10 egl = (EGL10)EGLContext.getEGL();
     	    
    	    		EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

    		        int[] version = new int[2];
        	       	 	egl.eglInitialize(dpy, version);

        	       	 	int EGL_OPENGL_ES_BIT=1;
        	       	 	int EGL_OPENGL_ES2_BIT=4;
        	       	 	int renderableType = 0;
        	       	 	// Major version 2 selects the ES2 bit (4) and 1 selects the ES bit (1).
        	       	 	// Any other value leaves the type at 0.
        	       	 	if (majorVersion == 2) 
        	       	 	{
          	       	  		renderableType = EGL_OPENGL_ES2_BIT;
        	       	 	} 
        	       	 	else if (majorVersion == 1) 
        	       	 	{
          	       	  		renderableType = EGL_OPENGL_ES_BIT;
        	       	 	}
        	       	 	int[] configSpec = {                        
                             EGL10.EGL_RENDERABLE_TYPE, renderableType,
                             EGL10.EGL_NONE
        	       	 	};

        	       	 	EGLConfig[] configs = new EGLConfig[1];
        	       	 	int[] num_config = new int[1];
        	       	 	if (!egl.eglChooseConfig(dpy, configSpec, configs, 1, num_config) || num_config[0] == 0) 
        	       	 	{
        	       	 		Log.e("SDL", "No EGL config available");
        	       	 		return false;
        	       	 	}
        	       	 	EGLConfig config = configs[0];

    	       	 	mEGLDisplay  = dpy;
    	       	 	mEGLConfig   = config;
       	 	
         		mGLMajor = majorVersion;
         		mGLMinor = minorVersion;
         		
         		return createEGLSurface();
                	
                } catch(Exception e) {
                	Log.v(TAG, e + "");
                	for (StackTraceElement s : e.getStackTrace()) {
                		Log.v(TAG, s.toString());
                	}
                	return false;
                }
                
            } else {
            	return createEGLSurface();
            }
        }

        /**
         * Waits for native rendering and then for GL before swapping, then sends the queued
         * touches to native code. This makes touch delivery happen once per frame on the thread
         * that swaps.
         */
        public static void flipEGL() {
                try {
                	EGL10 egl = (EGL10)EGLContext.getEGL();
                                        	
                        egl.eglWaitNative(EGL10.EGL_CORE_NATIVE_ENGINE, null);

                        egl.eglWaitGL();

                        egl.eglSwapBuffers(mEGLDisplay, mEGLSurface);
                        
                        eventCallNative();                        

                } catch(Exception e) {
                        Log.v(TAG, "flipEGL(): " + e);
                    for (StackTraceElement s : e.getStackTrace()) {
                            Log.v(TAG, s.toString());
                    }
                }
        }
        // Queues a touch event; the queue is flushed to native code after each buffer swap
        static void eventPut(int touchDevId, int pointerFingerId, int action, float x, float y, float p) {
        	synchronized (mSingleton) {
				if(ms_event_counter < MAX_EVENTS_SIZE * 3){
					ms_event_ids[ms_event_counter] = touchDevId;
					ms_event_ids[ms_event_counter+1] = pointerFingerId;
					ms_event_ids[ms_event_counter+2] = action;
					ms_event_coord[ms_event_counter] = x;
					ms_event_coord[ms_event_counter+1] = y;
					ms_event_coord[ms_event_counter+2] = p;
					ms_event_counter += 3;
				}
        	}
        }
        /**
         * Replays the events in arrival order, three slots at a time, then resets the counter
         * while still holding the lock.
         */
        static void eventCallNative() {
        	synchronized (mSingleton) {
        		int x = 0;
        		while(x < ms_event_counter){
        			onNativeTouch(ms_event_ids[x],ms_event_ids[x+1],ms_event_ids[x+2],ms_event_coord[x],ms_event_coord[x+1],ms_event_coord[x+2]);
        			x+=3;
        		}
        		ms_event_counter = 0;
        	}
        }
        /**
         * Raises desiredFrames to at least the platform minimum, rounded up to whole frames. For
         * example, for stereo 16-bit (4 bytes per frame) with 1024 frames requested and a minimum
         * of 7104 bytes, (7104+3)/4 = 1776 frames. The buffer then holds 1776*2 = 3552 shorts.
         */
        public static Object audioInit(int sampleRate, boolean is16Bit, boolean isStereo,                             int desiredFrames) {
                int channelConfig = isStereo ?
                                    AudioFormat.CHANNEL_CONFIGURATION_STEREO :
                                    AudioFormat.CHANNEL_CONFIGURATION_MONO;

                int audioFormat = is16Bit ?
                                  AudioFormat.ENCODING_PCM_16BIT :
                                  AudioFormat.ENCODING_PCM_8BIT;

                int frameSize = (isStereo ? 2 : 1) * (is16Bit ? 2 : 1);

                Log.v (TAG,"SD4 audio: wanted "
                                     + (isStereo ? "stereo" : "mono")
                                     + " " + (is16Bit ? "16-bit" : "8-bit")
                                     + " " + (sampleRate / 1000f)
                                     + "kHz, " + desiredFrames + " frames buffer");


                desiredFrames = Math.max(desiredFrames,
                                (AudioTrack.getMinBufferSize(sampleRate, channelConfig,
                                                audioFormat) + frameSize - 1) / frameSize);

                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                                sampleRate,
                                channelConfig,
                                audioFormat,
                                desiredFrames * frameSize,
                                AudioTrack.MODE_STREAM);

                // The track starts playing on the audio thread before the sample buffer below
                // exists and is returned.
                audioStartThread();

                Log.v (TAG, "SD4 audio: got "
                                       + (mAudioTrack.getChannelCount() >= 2 ? "stereo" : "mono")
                                       + " " + (mAudioTrack.getAudioFormat() == AudioFormat.ENCODING_PCM_16BIT ? "16-bit" : "8-bit")
                                       + " " + (mAudioTrack.getSampleRate() / 1000f)
                                       + "kHz, " + desiredFrames + " frames buffer");

                if (is16Bit) {
                        buf=new short[desiredFrames * (isStereo ? 2 : 1)];
                } else {
                        buf=new byte[desiredFrames * (isStereo ? 2 : 1)];
                }
                return buf;
        }

        public static void audioStartThread() {
                // Starts the track on the new thread and then hands that thread to
                // nativeRunAudioThread at maximum priority. audioQuit joins it.
                mAudioThread = new Thread(new Runnable() {
                        public void run() {
                                mAudioTrack.play();
                                nativeRunAudioThread();
                        }
                });

                mAudioThread.setPriority(Thread.MAX_PRIORITY);
                mAudioThread.start();
        }

        /**
         * Loops until the whole buffer is written. A partial write advances the offset, a write of
         * 0 sleeps 1 ms and tries again, and a negative result logs and drops the rest of the
         * buffer.
         */
        public static void audioWriteShortBuffer(short[] buffer) {
                for (int i = 0; i < buffer.length; ) {
                        int result = mAudioTrack.write(buffer, i, buffer.length - i);
                        if (result > 0) {
                                i += result;
                        } else if (result == 0) {
                                try {
                                        Thread.sleep(1);
                                } catch(InterruptedException e) {
                                }
                        } else {
                                Log.w(TAG, "SD4 audio: error return from write(short)");
                                return;
                        }
                }
        }

        /**
         * Same loop as the short version, for 8-bit buffers.
         */
        public static void audioWriteByteBuffer(byte[] buffer) {
                for (int i = 0; i < buffer.length; ) {
                        int result = mAudioTrack.write(buffer, i, buffer.length - i);
                        if (result > 0) {
                                i += result;
                        } else if (result == 0) {
                                try {
                                        Thread.sleep(1);
                                } catch(InterruptedException e) {
                                }
                        } else {
                                Log.w(TAG, "SD4 audio: error return from write(short)");
                                return;
                        }
                }
        }


        /**
         * join waits until nativeRunAudioThread returns. Only after that is the track stopped and
         * released, and both fields are cleared so audioInit can build new ones.
         */
        public static void audioQuit() {
                if (mAudioThread != null) {
                        try {
                                mAudioThread.join();
                        } catch(Exception e) {
                                Log.v(TAG, "Problem stopping audio thread: " + e);
                        }
                        mAudioThread = null;
                }

                if (mAudioTrack!= null) {
                        mAudioTrack.stop();
                        mAudioTrack.release();
                        mAudioTrack = null;
                }
        }
}
