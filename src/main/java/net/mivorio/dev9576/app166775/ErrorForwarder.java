/*
 * Relays MediaPlayer errors: sets MediaPlayerWrapper to ERROR, then returns the client
 * onErrorListener's answer.
 */
package net.mivorio.dev9576.app166775;

import android.media.MediaPlayer;

final class ErrorForwarder implements MediaPlayer.OnErrorListener {
   final MediaPlayerWrapper wrapper;

   ErrorForwarder(MediaPlayerWrapper wrapper) {
      this.wrapper = wrapper;
   }

   public final boolean onError(MediaPlayer player, int what, int extra) {
      // Stays false when no client listener is set, and MediaPlayer then goes on to call its
      // completion listener.
      boolean handled = false;
      this.wrapper.setState(MediaPlayerState.ERROR);
      if(this.wrapper.onErrorListener != null) {
         handled = this.wrapper.onErrorListener.onError(player, what, extra);
      }

      return handled;
   }
}
