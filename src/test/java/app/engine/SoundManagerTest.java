/*
 * Exercises SoundManager under Robolectric's AudioTrack shadow: a played raw WAV is cached with
 * the sample rate, channel setup and encoding read from its header, its channel's track takes that
 * rate, and a paused track state resumed by resumePaused writes the clip from its saved point.
 */
package app.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.media.AudioFormat;

import com.garmelio.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {
	@Test
	public void aWavLoadsWithItsHeaderAndPlaysOnAChannel() {
		SoundManager sound = new SoundManager(RuntimeEnvironment.getApplication());
		sound.playSound(R.raw.common_select);
		SoundManager.SoundData effect = sound.soundCache.get(R.raw.common_select);
		assertEquals(22050, effect.sampleRate);
		assertEquals(AudioFormat.CHANNEL_CONFIGURATION_MONO, effect.channels);
		assertEquals(AudioFormat.ENCODING_PCM_16BIT, effect.encoding);
		// Playback starts on another thread, so the test polls track 1 for up to two seconds.
		long end = System.currentTimeMillis() + 2000;
		while (sound.tracks[1].getSampleRate() != 22050 && System.currentTimeMillis() < end) {
			LockSupport.parkNanos(10 * 1000000L);
		}
		assertEquals(22050, sound.tracks[1].getSampleRate());

		// The second resource is an 8-bit clip at 8000 Hz.
		sound.playSound(R.raw.garmelio_title);
		SoundManager.SoundData music = sound.soundCache.get(R.raw.garmelio_title);
		assertEquals(AudioFormat.ENCODING_PCM_8BIT, music.encoding);
		assertEquals(8000, music.sampleRate);
	}

	@Test
	public void aResumedSoundPlaysOnFromWhereItPausedAndItsChannelPlaysTheNextSound() throws Exception {
		final SoundManager sound = new SoundManager(RuntimeEnvironment.getApplication());
		final List<byte[]> written = Collections.synchronizedList(new ArrayList<byte[]>());
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.add(data));
		sound.playSound(R.raw.common_select);
		// Waiting for channel 1's player thread lets the first playback finish before its writes
		// are discarded.
		sound.players[1].thread.join();
		written.clear();
		// Fakes a paused sound on channel 1 and makes that channel the next one.
		sound.trackStates[1] = sound.new TrackState(1, true, R.raw.common_select, 1000, 0, 0);
		sound.nextTrack = 1;
		// Runs on its own thread, joined for at most five seconds, so a hang fails the assertion
		// below instead of stalling the test.
		Thread game = new Thread(() -> {
			sound.resumePaused();
			sound.playSound(R.raw.common_select);
		});
		game.start();
		game.join(5000);
		assertFalse(game.isAlive());
		byte[] wav = sound.soundCache.get(R.raw.common_select).bytes;
		// The first write must skip the 44-byte WAV header and 2000 more bytes, that is 1000
		// samples of this 16-bit mono clip.
		assertArrayEquals(Arrays.copyOfRange(wav, 44 + 2000, wav.length), written.get(0));
	}
}
