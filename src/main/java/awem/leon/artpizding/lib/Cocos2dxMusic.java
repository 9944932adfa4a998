package awem.leon.artpizding.lib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Background music: one MediaPlayer at a time, playing a file from the APK's assets.
 * Called from the game's thread and from the activity's, so every member is synchronized.
 */
public class Cocos2dxMusic {
	private static final String TAG = "Cocos2dxMusic";

	private final Context mContext;
	private MediaPlayer mPlayer;
	private String mCurrentPath;
	private boolean mIsPaused;
	private float mVolume = 1.0f;

	public Cocos2dxMusic(Context context) {
		mContext = context;
	}

	/** Makes the player for path (unless it is the current one); false when the file can't be played. */
	public synchronized boolean preloadBackgoundMusic(String path) {
		return open(path);
	}

	/** Plays path from the start, looping or once. */
	public synchronized void playBackgroundMusic(String path, boolean loop) {
		if (!open(path))
			return;
		mPlayer.setLooping(loop);
		restart();
	}

	public synchronized void stopBackgroundMusic() {
		if (mPlayer != null)
			mPlayer.stop();
		// A stopped player is not paused: a later resume must not start it again.
		mIsPaused = false;
	}

	/** Stops the music only while path (null for none) is the current one. */
	public synchronized void stopBackgroundMusic(String path) {
		if (path != null && path.equals(mCurrentPath))
			stopBackgroundMusic();
	}

	public synchronized void pauseBackgroundMusic() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
			mIsPaused = true;
		}
	}

	/** Resumes only what pauseBackgroundMusic paused. */
	public synchronized void resumeBackgroundMusic() {
		if (mPlayer != null && mIsPaused) {
			mPlayer.start();
			mIsPaused = false;
		}
	}

	/** Plays the current music again from the start. */
	public synchronized void rewindBackgroundMusic() {
		if (mPlayer != null)
			restart();
	}

	public synchronized boolean isBackgroundMusicPlaying() {
		return mPlayer != null && mPlayer.isPlaying();
	}

	public synchronized float getBackgroundVolume() {
		return mVolume;
	}

	public synchronized void setBackgroundVolume(float volume) {
		mVolume = Math.max(0.0f, Math.min(1.0f, volume));
		if (mPlayer != null)
			mPlayer.setVolume(mVolume, mVolume);
	}

	/** Releases the player; the volume is kept for the next one. */
	public synchronized void end() {
		if (mPlayer != null)
			mPlayer.release();
		mPlayer = null;
		mCurrentPath = null;
		mIsPaused = false;
	}

	/** Makes path the current music, replacing the player when the path differs. */
	private boolean open(String path) {
		if (mPlayer != null && path != null && path.equals(mCurrentPath))
			return true;
		end();
		mPlayer = createPlayer(path);
		if (mPlayer == null)
			return false;
		mCurrentPath = path;
		return true;
	}

	/** The player in the Stopped state is prepared again before it starts (MediaPlayer's rule). */
	private void restart() {
		try {
			mPlayer.stop();
			mPlayer.prepare();
			mPlayer.seekTo(0);
			mPlayer.start();
			mIsPaused = false;
		} catch (Exception e) {
			Log.e(TAG, "can't play " + mCurrentPath, e);
			// A player that failed here is in its Error state: let it go.
			end();
		}
	}

	private MediaPlayer createPlayer(String path) {
		AssetFileDescriptor fd = null;
		MediaPlayer player = null;
		try {
			fd = mContext.getAssets().openFd(path);
			player = new MediaPlayer();
			player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			player.prepare();
			player.setVolume(mVolume, mVolume);
			return player;
		} catch (Exception e) {
			Log.e(TAG, "can't load music " + path, e);
			if (player != null)
				player.release();
			return null;
		} finally {
			if (fd != null) {
				try {
					fd.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
