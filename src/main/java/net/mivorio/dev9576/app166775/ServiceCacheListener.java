/*
 * Relays cache state changes from AudioCacheService: broadcasts each change, then forwards it to
 * the service's listener when one is set.
 */
package net.mivorio.dev9576.app166775;

final class ServiceCacheListener implements CacheListener {
   final AudioCacheService service;

   ServiceCacheListener(AudioCacheService service) {
      this.service = service;
   }

   @Override
   public final void onStateChanged(String uri, CacheState state) {
      this.service.broadcastStateChange(uri, state);
      if(this.service.listener != null) {
         this.service.listener.onStateChanged(uri, state);
      }

   }
}
