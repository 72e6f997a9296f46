/*
 * Relays transfer callbacks to the player's bandwidthMeter when forwardToMeter is set, and keeps
 * its own rate estimate in the player's fields. Only network transfers count toward the estimate.
 * a stamps a start time in positionOffset, d adds bytes to bufferOffset and publishes bytes per
 * second in bufferedPosition once a window of at least 800 ms has passed, and b flushes what is
 * left and clears the start. All of that shared state is read and written under bandwidthLock, and
 * lastProgressTime records when a rate was last published.
 */
package player;

import android.os.SystemClock;

import q.D_2;

// Estimates the transfer rate per second once at least 800 ms of network transfer has accumulated.
public final class BandwidthMeterListener implements D_2 {
   /**
    * When false, the callbacks only update the player's own estimate and the meter never sees
    * them.
    */
   public final boolean forwardToMeter;
   public final ExoMediaPlayer player;

   public BandwidthMeterListener(ExoMediaPlayer player, boolean forwardToMeter) {
      this.player = player;
      this.forwardToMeter = forwardToMeter;
   }

   public final void a(q.c_2 source, datasource.DataSpec dataSpec, boolean isNetwork) {
      if(this.forwardToMeter) {
         this.player.bandwidthMeter.a(source, dataSpec, isNetwork);
      }

      if(isNetwork) {
         ExoMediaPlayer owner = this.player;
         long now = SystemClock.elapsedRealtime();
         synchronized(owner.bandwidthLock) {
            // A start time already set by an earlier, unfinished transfer is kept, so overlapping
            // transfers share one window.
            if(owner.positionOffset <= 0L) {
               owner.positionOffset = now;
            }
         }
      }

   }

   public final void b(q.c_2 source, datasource.DataSpec dataSpec, boolean isNetwork) {
      if(this.forwardToMeter) {
         this.player.bandwidthMeter.b(source, dataSpec, isNetwork);
      }

      if(isNetwork) {
         ExoMediaPlayer owner = this.player;
         long now = SystemClock.elapsedRealtime();
         synchronized(owner.bandwidthLock) {
            // Publishes only when a window is open and holds unreported bytes, for example 50000
            // bytes 400 ms after the start gives round(50000 * 1000 / 400) = 125000.
            if(owner.positionOffset > 0L && owner.bufferOffset > 0L) {
               // The floor of 1 ms keeps a transfer that starts and ends in the same millisecond
               // from dividing by zero.
               long elapsed = Math.max(1L, now - owner.positionOffset);
               owner.bufferedPosition = Math.max(1L, Math.round((double)owner.bufferOffset * 1000.0D / (double)elapsed));
               owner.lastProgressTime = now;
               owner.bufferOffset = 0L;
            }
            // The start time is cleared even when nothing was published, so the next transfer
            // opens a fresh window.
            owner.positionOffset = 0L;
         }
      }

   }

   public final void c() {
      if(this.forwardToMeter) {
         this.player.bandwidthMeter.c();
      }

   }

   public final void d(q.c_2 source, datasource.DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
      if(this.forwardToMeter) {
         this.player.bandwidthMeter.d(source, dataSpec, isNetwork, bytesTransferred);
      }

      if(isNetwork) {
         ExoMediaPlayer owner = this.player;
         long now = SystemClock.elapsedRealtime();
         synchronized(owner.bandwidthLock) {
            if(owner.positionOffset <= 0L) {
               owner.positionOffset = now;
            }

            // Negative byte counts add nothing, so the total can only grow until it is published.
            owner.bufferOffset += (long)Math.max(0, bytesTransferred);
            long elapsed = now - owner.positionOffset;
            // Under 800 ms the bytes keep accumulating, so short windows do not produce noisy
            // rates.
            if(elapsed < 800L || owner.bufferOffset <= 0L) {
               return;
            }

            // For example 240000 bytes over 1200 ms gives round(240000 * 1000 / 1200) = 200000,
            // and the floor keeps any published rate at least 1.
            owner.bufferedPosition = Math.max(1L, Math.round((double)owner.bufferOffset * 1000.0D / (double)elapsed));
            owner.lastProgressTime = now;
            owner.bufferOffset = 0L;
            // Restarting the window at now, rather than clearing it, keeps measuring during a long
            // transfer without waiting for b.
            owner.positionOffset = now;
         }
      }

   }
}
