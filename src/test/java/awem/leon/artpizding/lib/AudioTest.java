/*
 * Drives the game's audio calls through SDLActivity's statics and checks what the music and effect
 * players do. The checks cover music that loops or plays once, pause and stop, effects that count
 * as active for their measured 1200 ms unless they loop, effects played before their load ends,
 * volumes scaled by the system stream volume, and release by end(). start() runs before each test:
 * it makes every music track 5000 ms long, keeps the last music player in `player`, launches the
 * activity and registers the effect length. Loads end and clocks move only when the main looper is
 * idled.
 */
package awem.leon.artpizding.lib;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static awem.libsdl.app.sd3.SDLActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import awem.libsdl.app.AppTestBase;

import java.io.FileDescriptor;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

/**
 * Music (5 s long) and effects (1.2 s) as the game drives them: static calls on the running SD3
 * activity. The host's players don't decode, so the APK's one asset stands for a sound file.
 */
@Config(shadows = AudioTest.Pool.class)
public class AudioTest extends AppTestBase {
	/**
	 * MISSING names no asset, so every call on it is expected to come back empty or silent.
	 */
	static final String FILE = "300x250_sabretooth.jpg", MISSING = "missing.ogg";

	/**
	 * SoundPool as on a device without its native part: a load ends on the main looper (failing
	 * while `failing` is set), a sample plays once loaded; volumes and release are seen.
	 */
	@Implements(SoundPool.class)
	public static class Pool extends ShadowSoundPool {
		/**
		 * Static and never reset, so sound ids keep growing across tests and pools, and a sample
		 * loaded again always gets a new id.
		 */
		static int ids;
		/**
		 * Static: start() clears failing before each test, and the test that reads released clears
		 * it first.
		 */
		static boolean failing, released;
		/**
		 * The left volume of the last play or setVolume call, from any pool.
		 */
		static float volume;
		@RealObject SoundPool pool;
		SoundPool.OnLoadCompleteListener listener;
		/**
		 * Per shadow, so a pool made after end() starts with no sample loaded.
		 */
		final Set<Integer> loaded = new HashSet<>();

		@Implementation
		protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener l) {
			listener = l;
		}

		@Implementation
		protected int _load(FileDescriptor fd, long offset, long length, int priority) {
			// The status is taken when the load is asked for, so changing failing later does not
			// change this load's result.
			int id = ++ids, status = failing ? 1 : 0;
			// The id is returned at once and the completion is posted. Until the main looper runs,
			// the sample can't be played, and a play in that window has to wait.
			new Handler(Looper.getMainLooper()).post(() -> {
				if (status == 0)
					loaded.add(id);
				listener.onLoadComplete(pool, id, status);
			});
			return id;
		}

		@Implementation
		protected int _play(int id, float left, float right, int priority, int loop, float rate, int p) {
			volume = left;
			// The stream id equals the sample id; 0 means no stream, which is the answer for a
			// sample that is still loading.
			return loaded.contains(id) ? id : 0;
		}

		@Implementation
		protected void _setVolume(int stream, float left, float right) {
			volume = left;
		}

		@Implementation
		protected void native_release() {
			released = true;
		}
	}

	MediaPlayer player; // the music player made last

	@Before
	public void start() throws Exception {
		// Every data source reports 5000 ms with no preparation delay, so prepare returns at once
		// and a track played once ends after 5 s of looper time.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		// Each MediaPlayer made replaces player, including the fresh one made after end().
		ShadowMediaPlayer.setCreateListener((p, s) -> {
			player = p;
			// a call in the wrong state fails as on a device
			s.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		});
		Pool.failing = false;
		// Keys a descriptor by its offset, so the descriptor opened here and the one opened when
		// an effect is preloaded map to the same key. It has to be set before toDataSource below
		// uses it.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		launch();
		// This comes after launch() because the assets come from the running activity. The 1200
		// registered here is the length every effect of FILE measures.
		AssetFileDescriptor fd = app.get().getAssets().openFd(FILE);
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(fd.getFileDescriptor(),
				fd.getStartOffset(), fd.getLength()), METADATA_KEY_DURATION, "1200");
		fd.close();
	}

	static void idleFor(long ms) {
		// Moves the main looper's clock on by ms, running whatever falls due; the shadow players'
		// positions and SystemClock.uptimeMillis follow that clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void musicLoopsUntilStoppedAndFreed() {
		// The tests pass 1 as the second channel argument for music ids and 0 for effect ids.
		int id = BASS_StreamCreateFile(FILE);
		assertNotEquals(0, id);
		assertEquals(1, BASS_ChannelPlay(id, 1));
		// 12000 ms against a 5000 ms track: only looping can keep it active.
		idleFor(12000); // over two lengths
		assertEquals(1, BASS_ChannelIsActive(id, 1));
		assertTrue(isBackgroundMusicPlaying());
		assertEquals(1, BASS_ChannelStop(id, 1));
		assertEquals(0, BASS_ChannelIsActive(id, 1));
		// Played again so that freeing is seen to stop a playing channel; after that the id plays
		// no more.
		BASS_ChannelPlay(id, 1);
		assertEquals(1, BASS_MusicFree(id));
		assertFalse(isBackgroundMusicPlaying());
		assertEquals(0, BASS_ChannelIsActive(id, 1));
		assertEquals(0, BASS_ChannelPlay(id, 1));
	}

	@Test
	public void pauseResumesWhereItWasRewindAndStop() {
		playBackgroundMusic(FILE, false);
		idleFor(3000);
		pauseBackgroundMusic();
		// No time passes for the track while it is paused, so its position stays at 3000.
		idleFor(6000);
		assertFalse(isBackgroundMusicPlaying());
		resumeBackgroundMusic();
		idleFor(1000);
		assertTrue(isBackgroundMusicPlaying());
		// 3000 ms before the pause plus 1000 ms after the resume.
		assertEquals(4000, player.getCurrentPosition());
		idleFor(1000); // 5 s played: a track played once ends
		assertFalse(isBackgroundMusicPlaying());
		// A track that ran to its end plays from 0 again.
		rewindBackgroundMusic();
		assertTrue(isBackgroundMusicPlaying());
		pauseBackgroundMusic();
		stopBackgroundMusic();
		resumeBackgroundMusic(); // stopped, no longer paused: stays silent
		assertFalse(isBackgroundMusicPlaying());
		// Unlike resume, rewind starts a stopped track.
		rewindBackgroundMusic();
		assertTrue(isBackgroundMusicPlaying());
	}

	@Test
	public void pausedActivityStartsNoMusic() {
		app.windowFocusChanged(true);
		int id = BASS_StreamCreateFile(FILE);
		BASS_ChannelPlay(id, 1);
		// While the activity is paused, the music is silent. Channel plays, new music, resumes and
		// sample loads all give 0 or stay silent.
		app.pause();
		assertFalse(isBackgroundMusicPlaying());
		assertEquals(0, BASS_ChannelPlay(id, 1));
		playBackgroundMusic(FILE, true);
		resumeBackgroundMusic();
		assertFalse(isBackgroundMusicPlaying());
		assertEquals(0, BASS_SampleLoad(FILE));
		app.resume(); // with focus: the music goes on
		assertTrue(isBackgroundMusicPlaying());
	}

	@Test
	public void effectIsActiveForItsDuration() {
		int id = BASS_SampleLoad(FILE);
		assertNotEquals(0, id);
		// Lets the posted load end; before any play the effect is inactive.
		idle();
		assertEquals(0, BASS_ChannelIsActive(id, 0));
		assertEquals(id, BASS_ChannelPlay(id, 0));
		// 1100 < 1200 ms, so it is still active; at 1300 ms it is over.
		idleFor(1100);
		assertEquals(1, BASS_ChannelIsActive(id, 0));
		idleFor(200);
		assertEquals(0, BASS_ChannelIsActive(id, 0));
		BASS_ChannelPlay(id, 0);
		assertEquals(1, BASS_SampleFree(id));
		assertEquals(0, BASS_ChannelIsActive(id, 0));
	}

	@Test
	public void effectsByPathLoopStopAndUnload() {
		preloadEffect(FILE);
		idle();
		int id = playEffect(FILE, true);
		assertEquals(id, BASS_SampleLoad(FILE)); // loaded once per path
		idleFor(5000);
		assertEquals(1, BASS_ChannelIsActive(id, 0)); // a looping effect plays on
		assertEquals(1, BASS_ChannelStop(id, 0));
		assertEquals(0, BASS_ChannelIsActive(id, 0));
		assertEquals(0, BASS_ChannelStop(id, 0)); // nothing left to stop
		playEffect(FILE, false);
		unloadEffect(FILE);
		assertEquals(0, BASS_ChannelIsActive(id, 0));
		assertEquals(0, BASS_ChannelPlay(id, 0));
		// Not idled: the new sample is still loading, so the play waits and already counts as
		// active. Its id is new because ids never repeat.
		int again = playEffect(FILE, false);
		assertNotEquals(id, again);
		assertEquals(1, BASS_ChannelIsActive(again, 0));
	}

	@Test
	public void effectPlayedWhileLoadingWaitsFailedLoadIsDropped() {
		int id = BASS_SampleLoad(FILE);
		assertEquals(id, BASS_ChannelPlay(id, 0)); // not loaded yet: it waits
		assertEquals(1, BASS_ChannelIsActive(id, 0));
		idle(); // loaded: it starts
		idleFor(1100);
		assertEquals(1, BASS_ChannelIsActive(id, 0));
		idleFor(200);
		assertEquals(0, BASS_ChannelIsActive(id, 0));
		unloadEffect(FILE);
		Pool.failing = true;
		// The load request still returns an id. The failure arrives only when the looper runs, and
		// then the effect is dropped.
		int bad = playEffect(FILE, false);
		idle();
		assertEquals(0, BASS_ChannelIsActive(bad, 0));
		assertEquals(0, BASS_ChannelPlay(bad, 0));
		Pool.failing = false;
		int again = BASS_SampleLoad(FILE); // loaded anew
		assertNotEquals(bad, again);
		idle();
		assertEquals(again, BASS_ChannelPlay(again, 0));
		assertEquals(1, BASS_ChannelIsActive(again, 0));
	}

	@Test
	public void volumeFromGameSystemAndKeys() {
		ShadowAudioManager audio = shadowOf((AudioManager) app.get().getSystemService(Context.AUDIO_SERVICE));
		audio.setStreamMaxVolume(15);
		audio.setStreamVolume(11);
		playBackgroundMusic(FILE, true);
		preloadEffect(FILE);
		idle();
		playEffect(FILE, true);
		setSoundAndMusicVolumFromGame(50, 80);
		// music 0.5 * 11/15 = 0.37 is rounded down to tenths, effects are not rounded
		assertEquals(0.3f, getBackgroundMusicVolume(), 0);
		assertEquals(0.3f, shadowOf(player).getLeftVolume(), 0);
		// 0.8 * 11 / 15 is about 0.587, passed on without rounding.
		assertEquals(0.8f * 11 / 15, Pool.volume, 1e-6);
		audio.setStreamVolume(15);
		// With the stream at 15 of 15, a volume key brings both back to the game's levels: music
		// 0.5, effects 0.8.
		surface(app.get()).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0);
		assertEquals(0.8f, Pool.volume, 1e-6);
		end(); // new players get the volumes
		playBackgroundMusic(FILE, true);
		assertEquals(0.5f, shadowOf(player).getRightVolume(), 0);
		BASS_SampleLoad(FILE);
		idle();
		// Cleared so that the next value seen can only come from the new play.
		Pool.volume = 0;
		playEffect(FILE, false);
		assertEquals(0.8f, Pool.volume, 1e-6);
		setSoundAndMusicVolumFromGame(50, 50); // the game's defaults, for later tests
	}

	@Test
	public void endReleasesBothPlayers() {
		playBackgroundMusic(FILE, true);
		MediaPlayer music = player;
		int id = playEffect(FILE, true);
		// The looping effect was played before its load ended; idle lets it start.
		idle();
		Pool.released = false;
		end();
		assertFalse(isBackgroundMusicPlaying());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
		assertTrue(Pool.released);
		assertEquals(0, BASS_ChannelIsActive(id, 0));
		// Not idled, so the sample is still loading and the play below returns its id and waits.
		int again = BASS_SampleLoad(FILE); // in a new pool
		assertNotEquals(0, again);
		assertEquals(again, BASS_ChannelPlay(again, 0));
		assertEquals(1, BASS_ChannelPlay(BASS_StreamCreateFile(FILE), 1));
		assertTrue(isBackgroundMusicPlaying());
	}

	@Test
	public void missingFileIsHarmless() {
		assertEquals(0, BASS_StreamCreateFile(MISSING));
		playBackgroundMusic(MISSING, true);
		assertFalse(isBackgroundMusicPlaying());
		assertEquals(0, BASS_SampleLoad(MISSING));
		preloadEffect(MISSING);
		assertEquals(0, playEffect(MISSING, false));
		unloadEffect(MISSING);
		// Id 0, which every failed call above returned, plays nothing and is never active.
		assertEquals(0, BASS_ChannelPlay(0, 0));
		assertEquals(0, BASS_ChannelIsActive(0, 0));
	}
}
