/*
 * Listens to video renderer events for one session, and only the dropped-frames report acts. Each
 * report with dropped frames is logged with the current video size and getTcpSpeed. Unless
 * callback.kind is 4, the report also updates the PlayerModuleView: its known size, the time
 * pressure was last seen, and a pressure flag stored in isLooping that is passed to
 * setControlsEnabled. Every other callback is empty.
 */
package player;

import G.A_2;

import android.os.SystemClock;
import android.util.Log;

import app.catalog.PlayerBridge;

import app.core.F;
import app.core.a0_2;

import t.y_2;

import app.player.PlayerModuleView;

public final class VideoPressureListener implements u.b_2 {
   public final ExoMediaPlayer player;
   public final long session;

   public VideoPressureListener(ExoMediaPlayer player, long session) {
      this.player = player;
      this.session = session;
   }

   public final void a(a0_2 videoSize) {
   }

   public final void b(F error) {
   }

   public final void c(int value) {
   }

   public final void d(U.d_2 input, A.g_2 evaluation) {
   }

   public final void e(A_2 counters) {
   }

   public final void f(int value, long time, u.a_2 output) {
   }

   public final void g(int droppedFrames, long elapsedMs) {
      // Reports with zero dropped frames, or from an older session, are ignored entirely.
      if(ExoMediaPlayer.isCurrentSession(this.player, this.session) && droppedFrames > 0) {
         y_2 exoPlayer = this.player.exoPlayer;
         exoPlayer.E();
         a0_2 videoSize = exoPlayer.X;
         long bitrate = this.player.getTcpSpeed();
         Log.w("ExoNativePlayerEngine", "Exo video pressure droppedFrames=" + droppedFrames + " elapsedMs=" + elapsedMs + " size=" + videoSize.a + "x" + videoSize.b + " bitrate=" + bitrate);
         PlayerBridge callback = this.player.playerCallback;
         int width = videoSize.a;
         int height = videoSize.b;
         switch(callback.kind) {
         case 4:
            break;
         default: {
            PlayerModuleView view = (PlayerModuleView)callback.target;
            // A zero or negative dimension keeps the view's previous value.
            if(width > 0) {
               view.videoWidth = width;
            }

            if(height > 0) {
               view.videoHeight = height;
            }

            if(droppedFrames > 0) {
               view.renderPressureStartMs = SystemClock.elapsedRealtime();
            }

            // Pressure is switched on at 6 or more dropped frames and stays on once set.
            boolean wasUnderPressure = view.isLooping;
            boolean underPressure;
            // For example a first report of 4 frames leaves pressure off, a report of 7 turns it
            // on, and a later report of 1 keeps it on.
            if(!wasUnderPressure && droppedFrames < 6) {
               underPressure = false;
            } else {
               underPressure = true;
            }

            // Only a change is logged, while setControlsEnabled runs on every report.
            if(underPressure != wasUnderPressure) {
               Log.w("PlayerModuleView", "Video render pressure changed pressure=" + underPressure + " droppedFrames=" + droppedFrames + " elapsedMs=" + elapsedMs + " size=" + view.videoWidth + "x" + view.videoHeight + " bitrate=" + bitrate);
            }

            // Because the flag is stored back, the latch survives between reports, and nothing in
            // this file clears it.
            view.isLooping = underPressure;
            view.setControlsEnabled(underPressure);
            break;
         }
         }
      }

   }

   public final void h(u.a_2 output, A_2 counters) {
   }

   public final void i(t.f_2 value) {
   }
}
