/*
 * Enumerates two playback modes, STREAM and DOWNLOAD_AND_PLAY, with no extra state.
 */
package net.mivorio.dev9576.app166775;

enum PlaybackMode {
    STREAM, DOWNLOAD_AND_PLAY;
}
