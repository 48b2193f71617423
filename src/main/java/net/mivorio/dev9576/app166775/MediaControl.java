/*
 * Minimal playback control: stop, and query whether playing.
 */
package net.mivorio.dev9576.app166775;

public interface MediaControl {
   void stop();

   boolean isPlaying();
}
