package app.engine;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * sound player.
 * 
 * Game sounds are played back on individual playback threads.
 * Background music is played back with media player. 
 * A sound cache is used to avoid multiple data loading. 
 */

public class SoundManager {
	/**
	 * playback thread
	 * implements looping playback, 
	 * current playback position tracking
	 * data caching
	 *
	 */
	public  class PlaybackThread implements Runnable{
		/**
		 * A reusable worker for one channel. Each play or setLoopCount call starts a new Thread
		 * that runs this same object.
		 */
		int soundId;
		Context context;
		SoundData  data;
		public int state;	//0-stop, 1-play
		public int trackIndex=0;
		SoundManager owner;
		int readOffset;
		int writeOffset;
		int dataLength;
		int loopCount;
		Thread thread;
		InputStream stream;
		DataInputStream dataStream;
		AudioTrack audioTrack;
		int bufferSize=AudioTrack.getMinBufferSize(44100,
				AudioFormat.CHANNEL_CONFIGURATION_STEREO,
				AudioFormat.ENCODING_PCM_16BIT);
		int delayMs=0;
		boolean finished=false;
		float trackVolume;
		
		/**
		 * Apply current sound volume level 
		 */
		public void applyVolume(){
			synchronized (this ) {
				trackVolume=getVolume();
				audioTrack.setStereoVolume(trackVolume, trackVolume);			
			}
		}

		/**
		 * setLoopCount
		 * 
		 * @param loopCount
		 */
		public void setLoopCount(int loopCount){
			// This only restarts the thread when state is still 1, so after resumePaused has set
			// state, it continues the saved sound.
			if (state!=1) return;
			this.loopCount=loopCount;
			thread=null;
			thread=new Thread(this);
			thread.start();
		}

		/**
		 * Play back sound until required loop count completed.
		 * @param audioTrack
		 * @param soundId
		 * @param loopCount
		 */
		public void play(Context context,AudioTrack audioTrack,int soundId,int loopCount){

			// This waits for any earlier run on this channel to finish before starting another
			// one. A second thread writing to the same track at the same time is then never
			// started from here. The wait is outside the lock, which that run takes first.
			if (thread!=null && thread.getState()!=Thread.State.TERMINATED )
			{
				Log.d("play","sound!!!!"+thread.getState());
				try {

					thread.join();
				}
				catch (InterruptedException e) {			
					Logger.getLogger(SoundManager.class.getName()).log(Level.SEVERE, null, e);
				}
			}
			synchronized (this) {
				this.audioTrack=audioTrack;
				this.soundId=soundId;
				this.context=context;
				writeOffset=0;
				readOffset=0;
				this.loopCount=loopCount;
				finished=false;
				if (!loadData()) return;
				thread=null;
				thread=new Thread(this);
				thread.start();

			}
		}
		/**
		 * Load sound if not in cache
		 * then decode it and place decoded data to cache.
		 * @return
		 */
		public boolean loadData(){
			// Decoded sounds are cached by resource id, so each raw resource is read and parsed
			// only once for the lifetime of the cache.
			synchronized (this) {
				data=null;
				if (soundCache.containsKey(soundId)){
				    data= soundCache.get(soundId);
					dataLength=data.bytes.length;
					return true;
				}
				try {

					stream=context.getResources().openRawResource(soundId);
					dataLength=stream.available();
					data=new SoundData(dataLength);
					new DataInputStream(stream).readFully(data.bytes);
					stream.close();
					// These offsets are canonical WAV header fields: bits per sample at 34,
					// channel count at 22 and sample rate at 24. Any value other than 8 bits is
					// treated as 16-bit, and any value other than 1 channel as stereo.
					if (WavUtil.readShort(data.bytes, 34)==8){
						data.encoding=AudioFormat.ENCODING_PCM_8BIT;
					}else{
						data.encoding=AudioFormat.ENCODING_PCM_16BIT;
					}
					if (WavUtil.readShort(data.bytes, 22)==1){
						data.channels=AudioFormat.CHANNEL_CONFIGURATION_MONO;
					}else{
						data.channels=AudioFormat.CHANNEL_CONFIGURATION_STEREO;
					}
					data.sampleRate=WavUtil.readInt(data.bytes, 24);
					soundCache.put(soundId, data);
					return true;
				} catch (IOException e) {
					Logger.getLogger(SoundManager.class.getName()).log(Level.SEVERE, null, e);
				}
				return false;
			}
		}

		/**
		 * Reset playback engine state
		 */
		public void reset(){
			if (audioTrack!=null && audioTrack.getState()==AudioTrack.STATE_INITIALIZED) audioTrack.stop();		
			loopCount=0;
			delayMs=0;
			state=0;
			synchronized (this) {		
				data=null;		
				stream=null;
				dataStream=null;
			}
	
	
		}

		@Override
		protected void finalize() throws Throwable {

			super.finalize();
			Log.d("track End", "final");
		}
		private boolean stalled;

		/**
		 * The track made in the constructor is released and replaced with one matching the sound's
		 * own rate, channels and encoding. The new one is then stored back into the owner's table.
		 */
		@Override
		public void run() {
			state=1;
			synchronized (this) {
				if (data==null) return;				
				int minBufferSize;
				minBufferSize=AudioTrack.getMinBufferSize(data.sampleRate,
							data.channels,
							data.encoding);
				// A negative result from getMinBufferSize means the format is not supported, so
				// nothing plays.
				if (minBufferSize<1) { reset(); return; }
				if(audioTrack!=null && audioTrack.getState()==AudioTrack.STATE_INITIALIZED) audioTrack.release();			
				audioTrack=null;
				audioTrack= new AudioTrack(AudioManager.STREAM_MUSIC,data.sampleRate,data.channels,data.encoding,minBufferSize,
					AudioTrack.MODE_STREAM);
				owner.tracks[trackIndex]=null;
				owner.tracks[trackIndex]= audioTrack;
				applyVolume();
				if (audioTrack.getState()==AudioTrack.STATE_UNINITIALIZED) { audioTrack.release(); reset(); return; }
				try {
					stalled=false;

					audioTrack.play();
					// Each pass writes the whole sample after its 44-byte header. A loopCount of 0
					// stops after one pass, a positive count counts down, and a negative count
					// repeats until state leaves 1.
					while (true)
					{
						if (data!=null && audioTrack.getPlayState()==AudioTrack.PLAYSTATE_PLAYING ){
							// When resuming, writeOffset holds a saved playback head position in
							// frames. It is doubled into a byte offset into the samples after the
							// header.
							if (writeOffset!=0) { // partial play
								audioTrack.write(data.bytes,44+writeOffset*2 , dataLength-44-writeOffset*2);
								writeOffset=0;
							}else {
								// normal play
								audioTrack.write(data.bytes, 44, dataLength-44);
							}
							if (loopCount!=0 && delayMs>0)  Thread.sleep(delayMs);
							if (loopCount>0) loopCount--;
						}else if (loopCount!=0 && data!=null && audioTrack.getPlayState()!=AudioTrack.PLAYSTATE_PLAYING ){
							// error condition
							Thread.yield();
							System.out.println(audioTrack.getState()+" error play "+audioTrack.getPlayState());		

						}
						Thread.sleep(100);
						// A head still at 0 after 100 ms while playing counts as a stall. The
						// track is flushed, and if it stays at 0 the stall is flagged.
						if ((audioTrack.getPlaybackHeadPosition()==0) && audioTrack.getPlayState()==AudioTrack.PLAYSTATE_PLAYING ){
							Thread.yield();
							audioTrack.flush();
							if  (audioTrack.getPlaybackHeadPosition()==0){
								System.out.println("thread error");	
								stalled=true;
							}
						}
						
						if (loopCount==0 || state!=1 ) break;
					} 
				}catch (Exception e) {
					loopCount=0;
					Logger.getLogger(SoundManager.class.getName()).log(Level.SEVERE, null, e);
				}
				// Afterwards the track is stopped and the buffers are dropped, but the decoded
				// data stays in soundCache.
				reset();
			}
		}
	};
	/**
	 * wav container for decoding information
	 *
	 */
	class SoundData {
		int channels;
		int encoding;
		int sampleRate; 
		byte[] bytes;
		public SoundData(int length){
			this.bytes= new byte[length];
			channels=0;
			encoding=0;
			sampleRate=0;
		}		
	};
	/**
	 * Sound playback state tracking
	 *
	 */
	class TrackState{
		/**
		 * A snapshot of one channel, written by saveTrackStates and read back by resumePaused.
		 */
		public TrackState(int trackIndex,boolean busy, int soundId,int position,int loopCount,int delayMs) {
			this.trackIndex=trackIndex;
			this.busy=busy; 
			this.soundId=soundId; 
			this.position=position; 
			this.loopCount=loopCount; 
			this.delayMs=delayMs; 
		}
		public void saveState(PlaybackThread thread,AudioTrack audioTrack ){
			if (audioTrack==null || thread==null ){
				busy=false; 
				soundId=0; 
				position=0; 
				loopCount=0; 
				delayMs=0; 
				return;
			}
			if (thread.state==1){
				busy=true; 
				soundId=thread.soundId; 
				if (audioTrack.getState()==AudioTrack.STATE_INITIALIZED) 
					position=audioTrack.getPlaybackHeadPosition();
				else
					position=0;
				loopCount=thread.loopCount; 
				delayMs=thread.delayMs; 
			}else{
				busy=false; 
				soundId=0; 
				position=0; 
				loopCount=0; 
				delayMs=0; 
			}
		}
		int trackIndex;
		boolean busy; 
		int soundId;
		int position;
		int loopCount;
		int delayMs;
	}
	int nextTrack=0;
	Context context;
	AudioTrack[] tracks;
	AudioManager audioManager;
	MediaPlayer music;
	PlaybackThread[] players;
	public boolean soundEnabled;
	public boolean effectsEnabled;
	int musicId;
	boolean musicPaused=false;
	float volume=1.0f;
	TrackState[] trackStates;
	Vibrator vibrator;
	HashMap<Integer, SoundData>  soundCache;
	int maxVolume=1;
	/**
	 * Five channels in total. playSound never uses channel 0.
	 */
	int trackCount=5;
	/**
	 * Initialize all audio playback channels.
	 * @param context
	 */
	public SoundManager(Context context){
		tracks=new AudioTrack[trackCount];
		players=new PlaybackThread[trackCount];
		soundEnabled=true;
		effectsEnabled=true;
		trackStates=new TrackState[trackCount];
		this.context=context;	
		soundCache=new HashMap<Integer, SoundData>();			
		this.audioManager=(AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
		final int minBufferSize=AudioTrack.getMinBufferSize(44100,
				AudioFormat.CHANNEL_CONFIGURATION_STEREO,
				AudioFormat.ENCODING_PCM_16BIT);

		for (int k=0; k<trackCount;k++ )
		{
			tracks[k]= new AudioTrack(AudioManager.STREAM_MUSIC,44100,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT,minBufferSize,
					AudioTrack.MODE_STREAM);
			players[k]=new PlaybackThread();
			players[k].trackIndex=k;	
			players[k].owner=this;
			trackStates[k]=new TrackState(k,false, 0,0,0,0);
		}
		vibrator=(Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);		
		volume=1.0f;
		maxVolume=audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Sound volume control
	 * Valid values 0.0 -1.0
	 * 
	 * @param value
	 * @return Current sound volume 
	 */
	public float setVolume(float value){
		if (value<0){
			value=0;
		}else if (value>1f){
			value=1f;
		}

		volume=value;
		if (volume==0){
			soundEnabled=false;
		}else{
			soundEnabled=true;
		}
		return value;
	}

	/**
	 * Get current sound volume 
	 * @return
	 */
	public float getVolume(){
		return volume;
	}	

	/**
	 * Pause all playback threads
	 */
	public void pauseAll(){
		for (int i=0; i<trackCount;i++ ){
			stopTrack( i) ;
		}
		pauseMusic();
	}

	/**
	 * Resume all sounds 
	 */
	public void resumePaused(){
		for (int i=0; i<trackCount;i++ ){
			stopTrack( i) ;
			synchronized (players[i]) {
				if (trackStates[i].busy ){
					players[i].state=1;
					players[i].soundId=trackStates[i].soundId;
					players[i].loadData();
					players[i].writeOffset=trackStates[i].position;
					players[i].setLoopCount(trackStates[i].loopCount);
				}	
			}
		}
		if (music!=null && musicPaused){
			music.start();
			musicPaused=false;
		}

	}	

	/**
	 * Prepare sound data to play. 
	 * @param resId
	 */
	public void playMusic(int resId){
		if (music!=null ) {
			if (musicId==resId) return; 
			music.stop();
			music.release();
			music=null;
		}
		musicId=resId;
		music= MediaPlayer.create(context, resId);
	}

	/**
	 * Start background music playback.
	 * @param loop
	 */
	public void startMusic(boolean loop){

		if (!soundEnabled) return;
		if (music==null) return;
		music.setLooping(loop);
		if (music.isPlaying() ) return;
		music.setVolume(getVolume(),getVolume());
		music.start();
	}	
	/**
	 * Stop background music playback.
	 * Release all resources.
	 */
	public void stopMusic(){

		musicPaused=false;
		if (music==null) return;
		music.stop();
		music.release();
		music=null;
		musicId=-1;
	}
	/**
	 * Pause background music playback.
	 */	
	public void pauseMusic(){

		if (music==null) return;
		boolean playing=false;
		if (music.isPlaying()){
			music.pause();	
			playing=true;
		}
		// A second pause keeps the mark of the first, so resumePaused still starts the music.
		musicPaused=musicPaused || playing;
	}
	/**
	 * Play sound. Next available channel is used.
	 * @param soundId
	 */
	public void playSound(int soundId){
		if ( !soundEnabled) return;
		if (nextTrack<1) nextTrack=1;
        if (tracks[nextTrack].getPlayState()!=AudioTrack.PLAYSTATE_STOPPED)  stopTrack( nextTrack);
		players[nextTrack].play(context,tracks[nextTrack],soundId,0);
		nextTrack++;
		nextTrack%=trackCount;
	}
	/**
	 * Sounds on/off
	 * @param enabled
	 */
	public void setEffectsEnabled(boolean enabled){
		this.effectsEnabled=enabled;
	}
	/**
	 * Stop playback on the given channel
	 */
	public void stopTrack(int track){
		if (players[track].audioTrack!=null &&  players[track].audioTrack.getState()==AudioTrack.STATE_INITIALIZED){
			players[track].audioTrack.stop();
		}
		players[track].loopCount=0;
		players[track].state=0;
	}

	/**
	 * Stop all sounds.
	 */
	public void stopAll(){
		for (int i=0; i<trackCount;i++ ){
			stopTrack( i) ;
		}
		stopMusic();
	}

	@Override 
	protected void finalize() throws Throwable {
		super.finalize();		
		if (soundCache!=null) soundCache.clear(); 
		soundCache=null;
		if (music!=null){
			music.release();
		}
		music=null;
		if (audioManager!=null){ 
			audioManager.unloadSoundEffects();
		}
		audioManager=null;		
		if (tracks!=null){

			for (int i=0; i<trackCount;i++ ) {
				tracks[i]=null;
			}
		}
		tracks=null;
	}


	/**
	 * Save current state of audio tracks 
	 */
	public void saveTrackStates(){
		for (int i=0; i<trackCount;i++ ){
			trackStates[i].saveState(players[i],players[i].audioTrack);
		}	

	}
	/**
	 * This drops every channel and the cache. The manager cannot play anything after this call.
	 */
	public void release() {
		if (soundCache!=null) soundCache.clear(); 
		soundCache=null;
		if (music!=null){
			music.release();
		}
		music=null;
		if (audioManager!=null){ 
			audioManager.unloadSoundEffects();
		}
		audioManager=null;		
		if (vibrator!=null) {
			try {
				vibrator.cancel();
			}
			catch (Exception e) {
			}

		}
		vibrator=null;	

		for (int i=0; i<trackCount;i++ ) {
			if (players[i]!=null) players[i].reset();
			if (tracks[i]!=null) tracks[i].release();
			tracks[i]=null;
			players[i]=null;
		}
		tracks=null;
		players=null;
		if (trackStates!=null){
			trackStates=null;
		}
		Log.d("snd end", "del ed");

	}    
};
