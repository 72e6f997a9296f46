/*
 * Controls a delayed task that is posted on a search field. The task sits in the first slot of a
 * shared one-element array, so whoever owns the array can replace it. Depending on mode, this
 * runnable either cancels that task or schedules it again.
 */
package app.keypad;

import android.view.View;

public final class DelayedRunnable implements Runnable {
   public final int mode;
   public final SearchEditText target;
   public final Runnable[] paintColor;

   public DelayedRunnable(SearchEditText target, Runnable[] paintColor, int mode) {
      this.mode = mode;
      this.target = target;
      this.paintColor = paintColor;
   }

   // mode 0 only cancels the pending runnable; any other mode restarts its 450 ms delay
   @Override
   public final void run() {
      switch(this.mode) {
      case 0:
         // Cancelling a task that was never posted, or already ran, has no effect.
         SearchEditText guard = this.target;
         Runnable pending = this.paintColor[0];
         guard.removeCallbacks(pending);
         break;
      default:
         // Removing the callback before posting it again leaves at most one copy waiting. Each new
         // call pushes the run 450 ms past the most recent trigger.
         Runnable[] runnables = this.paintColor;
         pending = runnables[0];
         View view = this.target;
         view.removeCallbacks(pending);
         view.postDelayed(runnables[0], 450L);
      }
   }
}
