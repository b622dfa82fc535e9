/*
 * Stand-in for the phone's Nokia sound API. The machines it runs on have no sound
 * device, so it outputs nothing: a play lasts the sound's length, loop times
 * (0: until stop), on a thread of its own, and then the listener is told SOUND_STOPPED.
 */
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class Sound
{
	public static final int SOUND_STOPPED = 1;
	public static final int FORMAT_WAV = 5;

	long length;
	int gain;
	SoundListener listener;
	Thread player;

	/**
	 * Reads the WAV data for its length; data that is no WAV throws IllegalArgumentException.
	 */
	public Sound( byte[] data, int type )
	{
		try {
			// The type argument is ignored and all data is read as WAV; the Nokia API also takes
			// FORMAT_TONE data.
			AudioInputStream in = AudioSystem.getAudioInputStream( new ByteArrayInputStream( data ) );
			AudioFormat f = in.getFormat();
			length = (long)(in.getFrameLength() * 1000 / f.getFrameRate());
		} catch( Exception e ) {
			throw new IllegalArgumentException( e.toString() );
		}
	}

	public void setGain( int gain )
	{
		this.gain = gain;
	}

	public void setSoundListener( SoundListener listener )
	{
		this.listener = listener;
	}

	public void play( final int loop )
	{
		Thread t = new Thread() {
			public void run()
			{
				try {
					for( int i = 0; loop == 0 || i < loop; i++ )  Thread.sleep( length );
				} catch( InterruptedException e ) {}
				synchronized( Sound.this ) {
					if( player == this )  player = null;
				}
				if( listener != null )  listener.soundStateChanged( Sound.this, SOUND_STOPPED );
			}
		};
		synchronized( this ) {
			player = t;
		}
		t.start();
	}

	/**
	 * Ends the play, if any, and returns once the listener has been told.
	 */
	public void stop()
	{
		Thread t;
		synchronized( this ) {
			t = player;
			player = null;
		}
		if( t == null )  return;
		t.interrupt();
		try {
			t.join();
		} catch( InterruptedException e ) {}
	}
}
