/*
 * Binds the activity to the playback service. On connect it stores the service, refreshes the
 * views and shows the paused state if needed. It then reconciles playlists so the service and the
 * activity share one, prepares it, selects the current item and may start auto-play. The ready
 * hook is always called last, even when the activity has no playlist.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
   final Audio161359 activity;

   AudioServiceConnection(Audio161359 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder must be a ServiceBinder wrapping an AudioService, or this cast throws.
      this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.activity.audioServiceBound = true;
      this.activity.updateViews();
      if(this.activity.audioService.getState() == PlayerState.Paused) {
         Audio161359.showPausedState(this.activity);
      }

      if(this.activity.playlist != null && this.activity.audioService != null) {
         Playlist playlist = this.activity.audioService.getPlaylist();
         // The service's playlist is adopted only if it matches the activity's one.
         if(playlist != null && playlist.size() != 0 && this.activity.playlist.isSameAs(playlist)) {
            this.activity.playlist = playlist;
            this.activity.audioService.prepare();
            this.activity.audioService.select(Audio161359.currentSelection());
            // The list adapter is pointed at the adopted playlist object, so the list and the
            // service show the same instance.
            PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
            if(adapter != null) {
               adapter.setPlaylist(playlist);
            }
         } else {
            // The service has no playlist yet, or another one, so hand it the activity's one
            this.activity.audioService.setPlaylist(this.activity.playlist);
            this.activity.audioService.prepare();
            this.activity.audioService.select(Audio161359.currentSelection());
         }

         if(this.activity.autoPlay) {
            Audio161359.startAutoPlay(this.activity);
            Audio161359.clearAutoPlay(this.activity);
         }
      }

      Audio161359.onPlaybackServiceReady(this.activity);
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Only the flag is cleared here. audioService keeps its old reference, so code that tests it
      // for null still sees a service.
      this.activity.audioServiceBound = false;
   }
}
