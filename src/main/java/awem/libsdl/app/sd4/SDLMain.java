/*
 * Runnable that calls SDLActivity.preInit and then nativeInit on whichever thread runs it.
 */
package awem.libsdl.app.sd4;

class SDLMain implements Runnable {
	@Override
	public void run() {
		SDLActivity.preInit();
		SDLActivity.nativeInit();
	}
}
