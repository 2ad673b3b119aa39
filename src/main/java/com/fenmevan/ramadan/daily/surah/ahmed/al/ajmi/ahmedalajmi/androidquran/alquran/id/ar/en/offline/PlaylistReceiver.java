/*
 * Passes the playlist manager's broadcasts back to the activity it was built with. A not-loaded
 * reply makes the activity expand the playlist. A loaded or expanded reply is not carried in the
 * intent: the playlist is read from the manager's static current playlist and shown. Any other
 * action is ignored.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the playlist manager's replies for the screen: a loaded or expanded playlist is shown, and
 * a playlist that could not be loaded is built again from the app's resources.
 */
final class PlaylistReceiver extends BroadcastReceiver {
   final Audio161359 activity;

   PlaylistReceiver(Audio161359 activity) {
      this.activity = activity;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // The manager tests show this reply covers a missing file, a stale file and a file that
      // could not be read.
      if (Audio161359_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED.equals(action)) {
         this.activity.expandPlaylist();
      } else if (Audio161359_PlaylistManager.BROADCAST_PLAYLIST_LOADED.equals(action)
            || Audio161359_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED.equals(action)) {
         this.activity.showPlaylist(Audio161359_PlaylistManager.getCurrentPlaylist());
      }
   }
}
