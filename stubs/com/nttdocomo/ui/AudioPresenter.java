// Stand-in for the phone's (DoJa) runtime: an audio track that accepts its calls and plays nothing.
package com.nttdocomo.ui;

public class AudioPresenter implements MediaPresenter {
	public static AudioPresenter getAudioPresenter(int port) {
		return new AudioPresenter();
	}

	public void setMediaListener(MediaListener listener) {
	}

	public void setSound(MediaSound sound) {
	}

	public void setAttribute(int attribute, int value) {
	}

	public void play() {
	}

	public void stop() {
	}
}
