package com.mivorio.dev86290.app235165;

import android.content.Context;
import android.media.AudioManager;

/**
 * Convenience class to deal with audio focus. It can request and abandon focus, and
 * delivers focus change events to an {@link AudioFocusListener}.
 */
public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

    AudioManager audioManager;
    AudioFocusListener listener;

    /** 
     * Constructs an instance of the class. Calls
     * {@link Context#getSystemService(String) Context.getSystemService(Context.AUDIO_SERVICE)}.
     * 
     * @param context to use
     * @param focusable the {@link AudioFocusListener} interface that will receive focus change events.
     */
    public AudioFocusHelper(Context context, AudioFocusListener focusable) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = focusable;
    }

    /** Requests audio focus. Returns whether request was successful or not. */
    public final boolean requestFocus(final int focusType) {
        // Requests focus on the music stream, passing focusType to AudioManager as it is. Only a
        // granted result returns true; any other result returns false.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == this.audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, focusType);
    }

    /** Abandons audio focus. Returns whether request was successful or not. */
    public final boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == this.audioManager.abandonAudioFocus(this);
    }

    /**
     * Called by AudioManager on audio focus changes. We implement this by calling our
     * AudioFocusListener implementation appropriately.
     */
    @Override
    public final void onAudioFocusChange(final int focusChange) {
        // Without a listener, focus changes are dropped.
        if (this.listener != null) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    this.listener.onFocusGained();
                    break;
                // A transient loss is reported like a permanent one: a full pause, with canDuck
                // false.
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    this.listener.onFocusLost(false);
                    break;
                // Only this case allows ducking. Any other value, such as a transient gain, is
                // ignored.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    this.listener.onFocusLost(true);
                    break;
            }
        }
    }
}
