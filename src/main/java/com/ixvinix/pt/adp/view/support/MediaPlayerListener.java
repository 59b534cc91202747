/*
 * Combines MediaPlayer completion, error and prepared listeners for one subclass to implement.
 */
package com.ixvinix.pt.adp.view.support;

import android.media.MediaPlayer;

public abstract class MediaPlayerListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener {

}
