/*
 * Lifecycle states MediaPlayerWrapper tracks for its MediaPlayer and checks commands against.
 */
package net.mivorio.dev9576.app166775;

public enum MediaPlayerState {
   IDLE,
   ERROR,
   INITIALIZED,
   PREPARING,
   PREPARED,
   STARTED,
   STOPPED,
   PLAYBACK_COMPLETED,
   PAUSED,
   RELEASING,
   RELEASED;
}
