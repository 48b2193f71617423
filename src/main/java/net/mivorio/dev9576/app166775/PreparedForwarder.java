/*
 * Relays MediaPlayer preparation to MediaPlayerWrapper: it sets the state to PREPARED before
 * calling the client onPreparedListener, so that callback already sees PREPARED when it asks
 * canRun.
 */
package net.mivorio.dev9576.app166775;

import android.media.MediaPlayer;

final class PreparedForwarder implements MediaPlayer.OnPreparedListener {
   final MediaPlayerWrapper wrapper;

   PreparedForwarder(MediaPlayerWrapper wrapper) {
      this.wrapper = wrapper;
   }

   public final void onPrepared(MediaPlayer player) {
      this.wrapper.setState(MediaPlayerState.PREPARED);
      if(this.wrapper.onPreparedListener != null) {
         this.wrapper.onPreparedListener.onPrepared(player);
      }

   }
}
