package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

final class TrackReadyRunnable implements Runnable {
   final Audio161359 activity;
   final AudioItem item;
   final TrackInfo trackInfo;

   TrackReadyRunnable(Audio161359 activity, AudioItem item, TrackInfo trackInfo) {
      this.activity = activity;
      this.item = item;
      this.trackInfo = trackInfo;
   }

   @Override
   public final void run() {
      // The preparing dialog is swapped for the ready notice, and the track is marked ready
      // before that notice.
      this.activity.removeDialog(Audio161359.DIALOG_PREPARING);
      Audio161359.applyTrackInfo(this.activity, this.item, this.trackInfo);
      Audio161359.refreshControls(this.activity);
      this.activity.trackReady = true;
      this.activity.showDialog(Audio161359.DIALOG_READY);
      Audio161359.onItemPrepared(this.activity, this.item.getTitle());
   }
}
