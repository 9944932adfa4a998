/*
 * Drawing surface that relays surface lifecycle, key and touch input to static members of
 * SDLActivity. A surface change reports the size and a pixel-format code to the native side and
 * then starts the app, while losing the surface pauses it. Key releases edit the shared text
 * buffer SDLActivity.mText, and each touch action forwards one pointer's position. Sensor, drawing
 * and soft-keyboard hooks have empty bodies.
 */
package awem.libsdl.app.sd4;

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

public class SDLSurface extends SurfaceView implements SurfaceHolder.Callback, 
		View.OnKeyListener, View.OnTouchListener, SensorEventListener  {

	private static String TAG = "SD/SuF";
    // Startup    
    public SDLSurface(Context context) {
        super(context);
                
        // Without this registration, surfaceCreated, surfaceChanged and surfaceDestroyed would
        // never be called.
        getHolder().addCallback(this); 
    
        setFocusable(true);
        setFocusableInTouchMode(true);
        setLongClickable(false);
        // The view must hold focus, including in touch mode, for key events to reach the listener
        // set below.
        requestFocus();
        setOnKeyListener(this);
        setOnTouchListener(this);   
    }

    // Called when we have a valid drawing surface
    public void surfaceCreated(SurfaceHolder holder) {
    	Log.v(TAG, "surfaceCreated()");
        holder.setType( SurfaceHolder.SURFACE_TYPE_GPU );
    }

    // Called when we lose the surface
    public void surfaceDestroyed(SurfaceHolder holder) {
    	Log.v(TAG, "surfaceDestroyed()");
        SDLActivity.nativePause();
    }

	public static void showSoftKeyboard() {
    }
    
    public static void hideSoftKeyboard() {
    }

    // Key events
	public boolean onKey(View  v, int keyCode, KeyEvent event) {
        // Holds the view's own handling result for down and up actions, and true for any other
        // action.
        boolean retValue = false;
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
        	retValue = v.onKeyDown(keyCode, event);
        }
        else if (event.getAction() == KeyEvent.ACTION_UP) {
        	retValue = v.onKeyUp(keyCode, event);
        	
        	  // Read once before the switch, and both the delete and default branches measure
        	  // against it. For delete, "abc" (len 3) becomes "ab", and an empty buffer is left
        	  // unchanged.
        	  int len = SDLActivity.mText.length();
              
              switch (keyCode) {
              case KeyEvent.KEYCODE_MENU:
            	  break;
              case KeyEvent.KEYCODE_BACK:
            	  break;             
              case KeyEvent.KEYCODE_ENTER:
        		  // Enter hides the keyboard only while the keyboard is enabled and the buffer
        		  // holds at least one character.
        		  if ((!SDLActivity.isKeyboardDisabled()) && SDLActivity.mText.length() >= 1) {
        			SDLActivity.hideSoftKeyboard();
        		  }
                  break;
              case KeyEvent.KEYCODE_DEL:
            	  if ((!SDLActivity.isKeyboardDisabled()) && len >= 1) {
            		SDLActivity.mText = SDLActivity.mText.substring(0, len-1);
            	  }
            	  break;
              case KeyEvent.KEYCODE_VOLUME_UP:
              case KeyEvent.KEYCODE_VOLUME_DOWN:
            	  Log.v(TAG, "setVolumeFromSystem from SDLSurface.onKey");
            	  SDLActivity.setVolumeFromSystem();
            	  break;
              default:
            	  // Input is capped at the game's limit; later keys are ignored. toChars also
            	  // handles characters beyond the 16-bit range.
            	  if(len < SDLActivity.mMaxTextLength && event.isPrintingKey()) {
            		SDLActivity.mText += new String(Character.toChars(event.getUnicodeChar()));
            	  }
            	  break;
              } 
        }
        else {
        	// Any action other than down or up, such as a multiple-key action, is reported as
        	// handled and requests a garbage collection.
        	retValue = true;
        	System.gc();
    		Runtime.getRuntime().gc();
        }

        return retValue;
    }

    // Touch events
	public boolean onTouch(View v, MotionEvent event) {
        {
            // Only the pointer at the action index is forwarded. For move events Android reports
            // index 0, so only the first pointer's position is sent.
            final int touchDevId = event.getDeviceId();
            // touchId, pointerId, action, x, y, pressure
            int actionPointerIndex = event.getActionIndex(); // Event pointer ID
            int pointerFingerId = event.getPointerId(actionPointerIndex);
            int action = event.getActionMasked();

            float x = event.getX(actionPointerIndex);
            float y = event.getY(actionPointerIndex);
            // Pressure is fixed at 1.0 rather than read from the event.
            float p = 1.0f;
            SDLActivity.eventPut(touchDevId, pointerFingerId, action, x, y, p);                            
        }
        return true;
    }

    // Sensor events
    public void enableSensor(int sensortype, boolean enabled) {
    	
    }

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
        Log.v(TAG, "surfaceChanged()");
        // A_8, LA_88, L_8 and any unrecognized format only log and keep this starting value, which
        // equals the RGB_565 case's code.
        int pixel_format = 0x85151002; // RGB_565 format by default
        switch (format) {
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
            pixel_format = 0x85421002;
            break;
        case PixelFormat.RGBA_5551:
            Log.v(TAG, "pixel format RGBA_5551");
            pixel_format = 0x85441002;
            break;
        case PixelFormat.RGBA_8888:
            Log.v(TAG, "pixel format RGBA_8888");
            pixel_format = 0x86462004;
            break;
        case PixelFormat.RGBX_8888:
            Log.v(TAG, "pixel format RGBX_8888");
            pixel_format = 0x86262004;
            break;
        case PixelFormat.RGB_332:
            Log.v(TAG, "pixel format RGB_332");
            pixel_format = 0x84110801;
            break;
        case PixelFormat.RGB_565:
            Log.v(TAG, "pixel format RGB_565");
            pixel_format = 0x85151002;
            break;
        case PixelFormat.RGB_888:
            Log.v(TAG, "pixel format RGB_888");
            pixel_format = 0x86161804;
            break;
        default:
            Log.v(TAG, "pixel format unknown " + format);
            break;
        }
		// The resize is reported before startApp, and both run on every surface change, not only
		// the first.
		SDLActivity.onNativeResize( width, height, pixel_format );
        Log.v(TAG, "SDLActivity.startApp()");
    	SDLActivity.startApp();
    }
    
    @Override
    public void onDraw(Canvas canvas) {
    }

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
  
	@Override
	public void onSensorChanged(SensorEvent event) {
	}  
}
