package net.mivorio.dev9576.app166775;

final class RepeatingTimerTask implements Runnable {
   final RepeatingTimer timer;

   RepeatingTimerTask(RepeatingTimer timer) {
      this.timer = timer;
   }

   @Override
   public final void run() {
      if(this.timer.task != null) {
         this.timer.task.run();
         // Reposts itself after each run, so the period is delayMillis plus the task's run time,
         // unless the task stopped the timer.
         if(this.timer.running) {
            this.timer.handler.postDelayed(this.timer.tickRunnable, this.timer.delayMillis);
         }
      }

   }
}
