package awem.libsdl.app.sd4.free;

import awem.libsdl.app.sd4.SDLActivity;

/**
 * The more-games page's window.Android: close() closes that page.
 */
public class JavaScriptInterface {
	SDLActivity context;

	public JavaScriptInterface(SDLActivity c) {
		context = c;
	}

	public void close() {
		context.CloseWebViewInternal(SDLActivity.MOREGAMES_VIEW);
	}
}
