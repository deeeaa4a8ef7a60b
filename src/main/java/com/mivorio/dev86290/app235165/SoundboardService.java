/*
 * Soundboard flavour of AudioService. It maps its own intent action strings onto the base play,
 * pause, skip, stop and rewind operations, plus a URL action, and supplies its idle and paused
 * state codes. When a player finishes preparing, it marks playback as playing, shows the track
 * title with a "(playing)" suffix and calls onPlaybackStarted. Its completion, error, skip, stop
 * and track callbacks are empty.
 */
package com.mivorio.dev86290.app235165;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {
	// lifecycle methods
	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new binder wrapping this service.
		return new AudioCacheBinder(this);
	}

	@Override
	public void onPrepared(final MediaPlayer mediaPlayer) {
		this.setState(PlaybackState.Playing);
		this.updateNowPlaying(this.getTrackTitle() + " (playing)");
		this.onPlaybackStarted();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String action = intent.getAction();
		// The action is compared with the getters below in order, and an action that matches none
		// of them is ignored.
		if (action.equals(this.getPlayAction())) {
			play(intent);
		} else if (action.equals(this.getPauseAction())) {
			this.pause();
		} else if (action.equals(this.getSkipAction())) {
			this.skip();
		} else if (action.equals(this.getStopAction())) {
			this.stop();
		} else if (action.equals(this.getRewindAction())) {
			this.rewind();
		} else if (action.equals("com.mivorio.dev86290.app235165.soundboard.action.URL")) {
			this.playUrl(intent);
		}
		// START_NOT_STICKY means the system does not recreate the service with a null intent after
		// killing it.
		return START_NOT_STICKY;
	}

	// Restarts the current sound from the beginning when it is already playing
	@Override
	final void play(Intent intent) {
		// The seek to 0 happens only while already playing and when the player supports SEEK_TO;
		// super.play runs in every case.
		if (playbackState == PlaybackState.Playing) {
			if (player != null && player.isSupported(PlayerCommand.SEEK_TO)) {
				player.seekTo(0);
			}
		}
		super.play(intent);
	}

	@Override
	final void onAudioFocusGained() {
		if (audioFocus != AudioFocus.Focused && audioFocusHelper != null) {
			// audioFocus becomes Focused only when the request succeeds; a failed request leaves
			// it unchanged.
			if (audioFocusHelper.requestFocus(3)) {
				audioFocus = AudioFocus.Focused;
			}
		}
	}

	@Override
	public final String getPlayAction() {
		return "com.mivorio.dev86290.app235165.soundboard.action.PLAY";
	}

	@Override
	public final String getPauseAction() {
		return "com.mivorio.dev86290.app235165.soundboard.action.PAUSE";
	}

	@Override
	public final String getStopAction() {
		return "com.mivorio.dev86290.app235165.soundboard.action.STOP";
	}

	@Override
	public final String getSkipAction() {
		return "com.mivorio.dev86290.app235165.soundboard.action.SKIP";
	}

	@Override
	public final String getRewindAction() {
		return "com.mivorio.dev86290.app235165.soundboard.action.REWIND";
	}

	@Override
	final int getIdleState() {
		return 1;
	}

	@Override
	final int getPausedState() {
		return 2;
	}

	/**
	 * With these hooks empty, this service takes no action of its own on completion, errors,
	 * skips, stops, track changes or progress.
	 */
	@Override
	protected final void onPlayComplete() {
	}

	@Override
	protected final void onPlayError() {
	}

	@Override
	protected final void onSkipped() {
	}

	@Override
	protected final void onStopped() {
	}

	@Override
	protected final void onTrackChanged(String url) {
	}

	@Override
	protected final void onTrackProgress(String url, long position) {
	}
}
