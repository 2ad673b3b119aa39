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
      // Dialog 3 is swapped for dialog 2, and the track is marked ready before the prepared
      // notice.
      this.activity.removeDialog(3);
      Audio161359.applyTrackInfo(this.activity, this.item, this.trackInfo);
      Audio161359.refreshControls(this.activity);
      this.activity.trackReady = true;
      this.activity.showDialog(2);
      Audio161359.onItemPrepared(this.activity, this.item.getTitle());
   }
}
