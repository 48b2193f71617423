/*
 * Holds a single MediaPlayerWrapper reference that is fixed at construction.
 */
package net.mivorio.dev9576.app166775;

public final class PlayerHolder {
   final MediaPlayerWrapper player;

   public PlayerHolder(MediaPlayerWrapper player) {
      this.player = player;
   }
}
