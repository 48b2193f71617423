/*
 * Receives audio focus changes: a loss, with whether ducking is allowed, or a gain.
 */
package net.mivorio.dev9576.app166775;

public interface AudioFocusCallback {
   void onFocusLost(boolean canDuck);

   void onFocusGained();
}
