package awem.leon.artpizding.lib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.SoundPool;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Sound effects from the APK's assets, played with a SoundPool. The game knows an effect by the
 * sound id that preloadEffect returns; each effect remembers the stream it last started.
 * SoundPool can't tell whether a stream still plays, so a stream counts as active while it loops,
 * or until its start time plus the effect's duration (measured when preloaded, 0 when unknown);
 * stop, unload and end end it. Called from the game's thread and from the activity's, so every
 * member is synchronized.
 */
public class Cocos2dxSound {
	private static final String TAG = "Cocos2dxSound";
	private static final int MAX_STREAMS = 5;

	private static class Effect {
		final String path;
		final int soundId;
		final long duration;
		boolean loaded;		// SoundPool has said the sample is ready
		boolean pending;	// played before it was ready: starts when it is
		boolean loop;
		int streamId;		// the stream last started, 0 for none
		long startTime;

		Effect(String path, int soundId, long duration) {
			this.path = path;
			this.soundId = soundId;
			this.duration = duration;
		}
	}

	private final Context mContext;
	private SoundPool mSoundPool;
	private final Map<String, Effect> mEffectsByPath = new HashMap<String, Effect>();
	private final Map<Integer, Effect> mEffectsById = new HashMap<Integer, Effect>();
	// The streams started last: SoundPool plays no more than MAX_STREAMS at once, so these hold
	// every stream that may still be playing.
	private final ArrayDeque<Integer> mRecentStreams = new ArrayDeque<Integer>();
	private float mVolume = 1.0f;

	/** The music player is not needed here. */
	public Cocos2dxSound(Context context, Cocos2dxMusic music) {
		mContext = context;
	}

	/** Loads the effect once per path; returns its sound id, 0 when it can't be loaded. */
	public synchronized int preloadEffect(String path) {
		Effect effect = mEffectsByPath.get(path);
		if (effect != null)
			return effect.soundId;

		AssetFileDescriptor fd = null;
		try {
			fd = mContext.getAssets().openFd(path);
			// Measured before SoundPool reads the same file in the background.
			long duration = duration(fd);
			int soundId = pool().load(fd, 1);
			if (soundId == 0) {
				Log.e(TAG, "can't load effect " + path);
				return 0;
			}
			effect = new Effect(path, soundId, duration);
			mEffectsByPath.put(path, effect);
			mEffectsById.put(soundId, effect);
			return soundId;
		} catch (Exception e) {
			Log.e(TAG, "can't load effect " + path, e);
			return 0;
		} finally {
			if (fd != null) {
				try {
					fd.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public synchronized void unloadEffect(String path) {
		Effect effect = mEffectsByPath.remove(path);
		if (effect == null)
			return;
		mEffectsById.remove(effect.soundId);
		stop(effect);
		mSoundPool.unload(effect.soundId);
	}

	/** Preloads the effect if needed and plays it; returns its sound id, 0 when it failed. */
	public synchronized int playEffect(String path, boolean loop) {
		int soundId = preloadEffect(path);
		return soundId == 0 ? 0 : play(soundId, loop);
	}

	/** Plays a preloaded effect; returns soundId, 0 when it failed. */
	public synchronized int play(int soundId, boolean loop) {
		Effect effect = mEffectsById.get(soundId);
		if (effect == null)
			return 0;
		if (!start(effect, loop)) {
			if (effect.loaded) {
				Log.e(TAG, "can't play effect " + effect.path);
				return 0;
			}
			// SoundPool is still loading it: it starts when it is ready.
			effect.streamId = 0;
			effect.loop = loop;
			effect.pending = true;
		}
		return soundId;
	}

	/** Stops the stream last started for soundId; false when there is none. */
	public synchronized boolean stopEffect(int soundId) {
		Effect effect = mEffectsById.get(soundId);
		return effect != null && stop(effect);
	}

	public synchronized boolean isActive(int soundId) {
		Effect effect = mEffectsById.get(soundId);
		if (effect == null)
			return false;
		if (effect.pending)
			return true;
		if (effect.streamId == 0)
			return false;
		return effect.loop || SystemClock.uptimeMillis() < effect.startTime + effect.duration;
	}

	public synchronized float getEffectsVolume() {
		return mVolume;
	}

	public synchronized void setEffectsVolume(float volume) {
		mVolume = Math.max(0.0f, Math.min(1.0f, volume));
		if (mSoundPool != null) {
			for (int streamId : mRecentStreams)
				mSoundPool.setVolume(streamId, mVolume, mVolume);
		}
	}

	/** Releases the pool and its effects; a later call starts a fresh pool. */
	public synchronized void end() {
		if (mSoundPool != null)
			mSoundPool.release();
		mSoundPool = null;
		mEffectsByPath.clear();
		mEffectsById.clear();
		mRecentStreams.clear();
	}

	private boolean start(Effect effect, boolean loop) {
		int streamId = mSoundPool.play(effect.soundId, mVolume, mVolume, 1, loop ? -1 : 0, 1.0f);
		if (streamId == 0)
			return false;
		effect.streamId = streamId;
		effect.loop = loop;
		effect.startTime = SystemClock.uptimeMillis();
		effect.pending = false;
		mRecentStreams.addLast(streamId);
		if (mRecentStreams.size() > MAX_STREAMS)
			mRecentStreams.removeFirst();
		return true;
	}

	private boolean stop(Effect effect) {
		if (effect.pending) {
			effect.pending = false;
			return true;
		}
		if (effect.streamId == 0)
			return false;
		mSoundPool.stop(effect.streamId);
		effect.streamId = 0;
		return true;
	}

	private synchronized void onLoaded(SoundPool pool, int soundId, int status) {
		Effect effect = mEffectsById.get(soundId);
		if (pool != mSoundPool || effect == null)
			return; // ended or unloaded meanwhile
		if (status != 0) {
			Log.e(TAG, "can't load effect " + effect.path + ", status " + status);
			unloadEffect(effect.path);
			return;
		}
		effect.loaded = true;
		if (effect.pending && !start(effect, effect.loop)) {
			Log.e(TAG, "can't play effect " + effect.path);
			effect.pending = false;
		}
	}

	@SuppressWarnings("deprecation")
	private SoundPool pool() {
		if (mSoundPool == null) {
			mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
			mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool pool, int soundId, int status) {
					onLoaded(pool, soundId, status);
				}
			});
		}
		return mSoundPool;
	}

	/** The asset's length in milliseconds, 0 when unknown. */
	private static long duration(AssetFileDescriptor fd) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return ms == null ? 0 : Long.parseLong(ms);
		} catch (Exception e) {
			Log.w(TAG, "no duration for effect", e);
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
	}
}
