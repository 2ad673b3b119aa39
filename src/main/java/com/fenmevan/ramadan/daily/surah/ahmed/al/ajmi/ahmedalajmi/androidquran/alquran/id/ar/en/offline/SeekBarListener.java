/*
 * Turns user drags on the seek bar into seeks on the playback service and updates the time text.
 * Changes made by code are ignored.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
   final Audio161359 activity;

   SeekBarListener(Audio161359 activity) {
      this.activity = activity;
   }

   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      if(fromUser && this.activity.audioService != null) {
         // Before the track is prepared no seek is issued, though the time text still follows the
         // thumb.
         if(this.activity.isPrepared()) {
            this.activity.audioService.seekTo(progress);
         }

         this.activity.setTimeText(Audio161359.formatTime(progress));
      }
   }

   @Override
   public final void onStartTrackingTouch(SeekBar seekBar) {
   }

   @Override
   public final void onStopTrackingTouch(SeekBar seekBar) {
   }
}
