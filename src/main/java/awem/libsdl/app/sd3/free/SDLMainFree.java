package awem.libsdl.app.sd3.free;

class SDLMainFree implements Runnable {
    @Override
    public void run() {
        // preInit must finish before nativeInit, both on this thread.
        SDLActivityFree.preInit();
        SDLActivityFree.nativeInit();
    }
}
