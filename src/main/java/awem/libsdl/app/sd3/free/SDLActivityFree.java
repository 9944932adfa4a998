package awem.libsdl.app.sd3.free;

import awem.libsdl.app.sd3.SDLActivity;

/**
 * The free app's activity. SDLActivity reads the free variant from the package name, so this is
 * the same activity under the free app's name.
 */
public class SDLActivityFree extends SDLActivity {
}
