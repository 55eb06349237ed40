package org.evlevel.doban.services;

interface IRemoteService {
	void stop();
	void play();
	void pause();
	void resume();
	boolean isPause();
	boolean isPlaying();
}
