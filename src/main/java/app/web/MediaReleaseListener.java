/*
 * Frees a media player as soon as it finishes playing, so that player can't be used again after
 * completion.
 */
package app.web;

import android.media.MediaPlayer;

public final class MediaReleaseListener implements MediaPlayer.OnCompletionListener {
    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.release();
    }
}
