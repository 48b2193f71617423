/*
 * Forwards cache state changes for a uri to the receiver's service. It broadcasts each change
 * first, then passes it to the service's listener if one is set.
 */
package net.mivorio.dev9576.app166775;

final class ReceiverCacheListener implements CacheListener {
   final AudioCacheLoaderReceiver receiver;

   ReceiverCacheListener(AudioCacheLoaderReceiver receiver) {
      this.receiver = receiver;
   }

   @Override
   public final void onStateChanged(String uri, CacheState state) {
      this.receiver.service.broadcastStateChange(uri, state);
      if(this.receiver.service.listener != null) {
         this.receiver.service.listener.onStateChanged(uri, state);
      }

   }
}
