/*
 * Stand-in for the phone's Nokia UI API, which no registry serves here: it plays nothing and only
 * keeps the playing or stopped state that Game decides on.
 */
package com.nokia.mid.sound;

public class Sound {

	public static final int FORMAT_TONE = 1;
	public static final int SOUND_PLAYING = 1;
	public static final int SOUND_STOPPED = 0;

	private int state = SOUND_STOPPED;

	public Sound(byte[] data, int type) {
	}

	public void play(int loop) {
		state = SOUND_PLAYING;
	}

	public void stop() {
		state = SOUND_STOPPED;
	}

	public int getState() {
		return state;
	}
}
