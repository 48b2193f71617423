/*
 * Runnable that defers a call to AudioService.playUrl with the url captured at construction.
 */
package net.mivorio.dev9576.app166775;

final class PlayUrlRunnable implements Runnable {
   final AudioService service;
   final String url;

   PlayUrlRunnable(AudioService service, String url) {
      this.service = service;
      this.url = url;
   }

   @Override
   public final void run() {
      this.service.playUrl(this.url);
   }
}
