package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's sound, which the phone provides and no registry serves: a plain
 * stand-in for the phone's speaker that keeps its playing or stopped state and makes no sound.
 * getState answers 0 while the sound plays.
 */
public class Sound {
	public static final int FORMAT_TONE = 1;
	private boolean playing;

	public Sound(byte[] data, int type) {
	}

	public void setGain(int gain) {
	}

	public void play(int loop) {
		playing = true;
	}

	public void stop() {
		playing = false;
	}

	public int getState() {
		return playing ? 0 : 1;
	}
}
