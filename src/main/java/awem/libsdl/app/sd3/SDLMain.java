/*
 * Runnable that calls SDLActivity.preInit, then nativeInit, on whichever thread runs it.
 */
package awem.libsdl.app.sd3;

class SDLMain implements Runnable {
    @Override
    public void run() {
        SDLActivity.preInit();
        SDLActivity.nativeInit();
    }
}
