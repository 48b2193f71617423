/*
 * Acts on a stream status check. It starts playback when the stream is online and no stop was
 * requested; otherwise it reports a playback error.
 */
package net.mivorio.dev9576.app166775;

final class StreamStatusListener implements ShoutcastInfoCallback {
   final AudioService service;

   StreamStatusListener(AudioService service) {
      this.service = service;
   }

   @Override
   public final void onInfoReceived(StreamMetadata info) {
      // A null or shared empty result counts as an access error, and an offline stream gets its
      // own offline message.
      if(info != null && info != StreamMetadata.empty()) {
         if(!info.isOnline()) {
            this.service.handlePlaybackError(this.service.getString(R.string.shoutcast_stream_offline));
         } else if(!this.service.stopRequested) {
            this.service.handler.postDelayed(this.service.delayedRunnable, 100L);
            this.service.playbackTimer.start();
            this.service.state = PlaybackState.Stopped;
            this.service.onStreamAvailable();
         } else {
            this.service.handlePlaybackError(this.service.getString(R.string.error_accessing_audio_file));
         }
      } else {
         this.service.handlePlaybackError(this.service.getString(R.string.error_accessing_audio_file));
      }

   }
}
