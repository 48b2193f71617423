/*
 * Releases the given MediaPlayer when run, on the new thread MediaPlayerWrapper starts for it;
 * nulling the reference makes repeat runs do nothing.
 */
package net.mivorio.dev9576.app166775;

import android.media.MediaPlayer;

final class MediaPlayerReleaser implements Runnable {
   private MediaPlayer player;

   MediaPlayerReleaser(MediaPlayer player) {
      this.player = player;
   }

   public final void run() {
      if(this.player != null) {
         this.player.release();
         this.player = null;
      }

   }
}
