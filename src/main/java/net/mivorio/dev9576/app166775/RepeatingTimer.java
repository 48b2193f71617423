/*
 * Runs a task repeatedly through a Handler bound to the creating thread's Looper, every
 * delayMillis, 500 by default, between start and stop.
 */
package net.mivorio.dev9576.app166775;

import android.os.Handler;

public final class RepeatingTimer {
   Handler handler;
   int delayMillis = 500;
   boolean running;
   Runnable tickRunnable;
   Runnable task;

   public RepeatingTimer(Runnable task) {
      if(task != null) {
         this.task = task;
         this.tickRunnable = new RepeatingTimerTask(this);
      }

      this.handler = new Handler();
   }

   public final void start() {
      // The running check stops a second start from posting a parallel tick chain.
      if(!this.running) {
         this.handler.postDelayed(this.tickRunnable, this.delayMillis);
         this.running = true;
      }

   }

   public final void stop() {
      this.handler.removeCallbacks(this.tickRunnable);
      this.running = false;
   }
}
