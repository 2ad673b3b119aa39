/*
 * Refreshes the seek bar and time text from the service's position. While the service is playing
 * it posts the activity's progress updater again one second later, so updates stop once playback
 * does.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

final class ProgressRunnable implements Runnable {
   final Audio161359 activity;

   ProgressRunnable(Audio161359 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      if(this.activity.audioService != null) {
         if(this.activity.seekBar != null) {
            int position = this.activity.audioService.getPosition();
            // A position of -1 is still passed to the seek bar, but the text shows 0:00 instead of
            // the formatted value.
            if(position != -1) {
               this.activity.seekBar.setProgress(position);
               this.activity.setTimeText(Audio161359.formatTime(position));
            } else {
               this.activity.seekBar.setProgress(position);
               this.activity.setTimeText("0:00");
            }

            // Keep updating once a second while playing
            if(this.activity.audioService.isPlaying()) {
               this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
            }
         }

      }
   }
}
