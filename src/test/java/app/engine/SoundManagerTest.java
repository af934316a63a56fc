package app.engine;

import static org.junit.Assert.assertEquals;

import android.media.AudioFormat;

import com.garmelio.R;

import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		long end = System.currentTimeMillis() + 2000;
		while (sound.tracks[1].getSampleRate() != 22050 && System.currentTimeMillis() < end) {
			LockSupport.parkNanos(10 * 1000000L);
		}
		assertEquals(22050, sound.tracks[1].getSampleRate());

		sound.playSound(R.raw.garmelio_title);
		SoundManager.SoundData music = sound.soundCache.get(R.raw.garmelio_title);
		assertEquals(AudioFormat.ENCODING_PCM_8BIT, music.encoding);
		assertEquals(8000, music.sampleRate);
	}
}
