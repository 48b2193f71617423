/*
 * Playback states: stopped, preparing, playing or paused.
 */
package net.mivorio.dev9576.app166775;

enum PlaybackState {
   Stopped,
   Preparing,
   Playing,
   Paused
}
