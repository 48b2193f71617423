/*
 * Runnable that defers a call to AudioService.playNext with the url captured at construction.
 */
package net.mivorio.dev9576.app166775;

final class PlayNextRunnable implements Runnable {
   final AudioService service;
   final String url;

   PlayNextRunnable(AudioService service, String url) {
      this.service = service;
      this.url = url;
   }

   @Override
   public final void run() {
      this.service.playNext(this.url);
   }
}
