/*
 * Closes the more-games web view on whichever activity built it, free or full.
 */
package awem.libsdl.app.sd3.free;

import awem.libsdl.app.sd3.SDLActivity;

public class JavaScriptInterface {
	SDLActivityFree contextFree;
	SDLActivity contextFull;
	
	public JavaScriptInterface(SDLActivityFree c) {
		contextFree = c;
		contextFull = null;
	}

	public JavaScriptInterface(SDLActivity c) {
		contextFree = null;
		contextFull = c;
	}

	/**
	 * Only one field is non-null after construction, so exactly one CloseWebViewInternal call
	 * runs.
	 */
	public void close() {
		if (contextFree != null)
			contextFree.CloseWebViewInternal(SDLActivity.MOREGAMES_VIEW);
		if (contextFull != null)
			contextFull.CloseWebViewInternal(SDLActivity.MOREGAMES_VIEW);
	}
}
