/*
 * Runnable that calls runScheduledTask on the given AudioService.
 */
package net.mivorio.dev9576.app166775;

final class ServiceActionRunnable implements Runnable {
   final AudioService service;

   ServiceActionRunnable(AudioService service) {
      this.service = service;
   }

   @Override
   public final void run() {
      this.service.runScheduledTask();
   }
}
