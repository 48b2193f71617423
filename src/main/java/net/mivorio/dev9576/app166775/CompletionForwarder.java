/*
 * Relays MediaPlayer completion to MediaPlayerWrapper: it marks the wrapper PLAYBACK_COMPLETED
 * first, then passes the event to the wrapper's onCompletionListener when one is set.
 */
package net.mivorio.dev9576.app166775;

import android.media.MediaPlayer;

final class CompletionForwarder implements MediaPlayer.OnCompletionListener {
   final MediaPlayerWrapper wrapper;

   CompletionForwarder(MediaPlayerWrapper wrapper) {
      this.wrapper = wrapper;
   }

   public final void onCompletion(MediaPlayer player) {
      this.wrapper.setState(MediaPlayerState.PLAYBACK_COMPLETED);
      if(this.wrapper.onCompletionListener != null) {
         this.wrapper.onCompletionListener.onCompletion(player);
      }

   }
}
