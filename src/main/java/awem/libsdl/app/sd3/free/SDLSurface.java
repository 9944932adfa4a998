/*
 * SurfaceView for the free build, forwarding surface lifecycle, key and touch input to static
 * hooks on SDLActivityFree. Destroying the surface pauses native code. Each size change maps the
 * Android pixel format to an SDL format code, reports width and height, then calls startApp.
 * Key-up events edit the shared SDLActivityFree.mText buffer. Touches send the acting pointer's
 * position to eventPut. The sensor and keyboard methods are empty.
 */
package awem.libsdl.app.sd3.free;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
SDL Surface view
 */
public class SDLSurface extends SurfaceView implements SurfaceHolder.Callback,
		View.OnKeyListener, View.OnTouchListener, SensorEventListener  {

	// Startup    
    public SDLSurface(Context context) {
        super(context);
        // Registering as the holder callback is what delivers the surfaceCreated, surfaceChanged
        // and surfaceDestroyed calls here.
        getHolder().addCallback(this); 
    
        setFocusable(true);
        setFocusableInTouchMode(true);
	setLongClickable(false);
        // Focus lets hardware key events reach the onKey listener.
        requestFocus();
        setOnKeyListener(this); 
        setOnTouchListener(this);   
    }

	private static String TAG = "SD/SuF";

	// Called when we have a valid drawing surface
    public void surfaceCreated(SurfaceHolder holder) {
    	Log.v(TAG, "surfaceCreated()");
    	holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
    }

    // Called when we lose the surface
    public void surfaceDestroyed(SurfaceHolder holder) {
    	Log.v(TAG, "surfaceDestroyed()");
        // Pause the C code
        SDLActivityFree.nativePause();
    }

    // Called when surface changes size
    public void surfaceChanged(SurfaceHolder holder, int front_buffer_pixel_format, int width, int height) {
    	Log.v(TAG, "surfaceChanged()");
    	
        // Falls back to the same SDL format as RGB_565
        int _pixel_format = 0x85151002;
		// Formats without an assignment (A_8, LA_88, L_8, unknown) keep the RGB_565 default.
		switch (front_buffer_pixel_format) {
		case PixelFormat.A_8:
			Log.v(TAG, "pixel format A_8");
			break;
		case PixelFormat.LA_88:
			Log.v(TAG, "pixel format LA_88");
			break;
		case PixelFormat.L_8:
			Log.v(TAG, "pixel format L_8");
			break;
		case PixelFormat.RGBA_4444:
			Log.v(TAG, "pixel format RGBA_4444");
			_pixel_format = 0x85421002;
			break;
		case PixelFormat.RGBA_5551:
			Log.v(TAG, "pixel format RGBA_5551");
			_pixel_format = 0x85441002;
			break;
		case PixelFormat.RGBA_8888:
			Log.v(TAG, "pixel format RGBA_8888");
			_pixel_format = 0x86462004;
			break;
		case PixelFormat.RGBX_8888:
			Log.v(TAG, "pixel format RGBX_8888");
			_pixel_format = 0x86262004;
			break;
		case PixelFormat.RGB_332:
			Log.v(TAG, "pixel format RGB_332");
			_pixel_format = 0x84110801;
			break;
		case PixelFormat.RGB_565:
			Log.v(TAG, "pixel format RGB_565");
			_pixel_format = 0x85151002;
			break;
		case PixelFormat.RGB_888:
			Log.v(TAG, "pixel format RGB_888");
			_pixel_format = 0x86161804;
			break;
		default:
			Log.v(TAG, "pixel format unknown " + front_buffer_pixel_format);
		}
        
        // The size goes to native code before startApp, and both run on every surface change.
        SDLActivityFree.onNativeResize(width, height, _pixel_format);
        SDLActivityFree.startApp();
    }

    // Unused - application is responsible for drawing Surface itself
    public void onDraw(Canvas c) {}

    // Key events
    public boolean onKey(View v, int keyCode, KeyEvent event) {
    	// Holds whatever the view's onKeyDown or onKeyUp returned, which becomes this listener's
    	// result.
    	boolean down;
    	
    	if (event.getAction() == KeyEvent.ACTION_DOWN) {
    		down = v.onKeyDown(keyCode, event);
    	}
    	else if (event.getAction() == KeyEvent.ACTION_UP) {
    		down = v.onKeyUp(keyCode, event);
    		// Read once before the switch, so the deletion and append checks both use the pre-edit
    		// length.
    		int len = SDLActivityFree.mText.length();
    	    switch(keyCode) {
    		case KeyEvent.KEYCODE_VOLUME_DOWN:
    		case KeyEvent.KEYCODE_VOLUME_UP:
    			SDLActivityFree.setVolumeFromSystem();
    			break;
    	    case KeyEvent.KEYCODE_ENTER:
    	    	// The keyboard is hidden on Enter only if input is enabled and the buffer is
    	    	// non-empty.
    	    	if(SDLActivityFree.isKeyboardDisabled() == false && len >= 1) {
    	    		SDLActivityFree.hideSoftKeyboard();
    	    	}
    	    	break;
    	    case KeyEvent.KEYCODE_MENU:
    	    case KeyEvent.KEYCODE_BACK:
    	    	break;
    	    case KeyEvent.KEYCODE_DEL:
    	    	// Example: "hi" (len 2) becomes "h". An empty buffer is left alone, avoiding
    	    	// substring(0, -1) throwing.
    	    	if(SDLActivityFree.isKeyboardDisabled() == false && len >= 1) 
    	    		SDLActivityFree.mText = SDLActivityFree.mText.substring(0, len-1);
    	    	break;
    	    default:
        	    // Appends only while fewer characters are held than the game's limit.
        	    if(len < SDLActivityFree.mMaxTextLength && event.isPrintingKey())
        	    {
    	    		// Character.toChars yields one or two UTF-16 chars for the key's code point.
    	    		SDLActivityFree.mText += new String(Character.toChars(event.getUnicodeChar()));
        	    }
    	    } 
    	}
    	else {
        	// Actions other than down and up count as handled and only request garbage collection.
        	down = true;
    		System.gc();
    		Runtime.getRuntime().gc();
    	}
    	return down;

    }
    
    // Touch events
    public boolean onTouch(View v, MotionEvent event) {
        final int touchDevId = event.getDeviceId();
        // For a move event the action index is 0, so only the first pointer is reported.
        int actionPointerIndex = event.getActionIndex();
        int pointerFingerId = event.getPointerId(actionPointerIndex);
        // The masked action strips the pointer index bits, leaving a plain ACTION_* value for
        // native code.
        int action = event.getActionMasked();
        float x = event.getX(actionPointerIndex);
        float y = event.getY(actionPointerIndex);
        float p = 1.0f; // pressure is not reported

        SDLActivityFree.eventPut(touchDevId, pointerFingerId, action, x, y, p);
        // Consuming every touch keeps the rest of each gesture coming to this view.
        return true;
    }
    
    
    public static void showSoftKeyboard() {
    	// Keyboard is handled by SDLActivityFree
    }

    
    public static void hideSoftKeyboard() {
    	// Keyboard is handled by SDLActivityFree
    }
    
    // Sensor events
	public void enableSensor(int sensortype, boolean enabled) {
	}
	
	 
	/**
	 * The sensor callbacks do nothing, and this class registers no sensor listener.
	 */
	public void onSensorChanged(SensorEvent event) {
	}

	public void onAccuracyChanged(Sensor sensor, int i) {
	}

}
