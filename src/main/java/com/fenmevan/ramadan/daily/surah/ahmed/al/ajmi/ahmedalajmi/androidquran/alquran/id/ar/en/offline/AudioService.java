/*
 * Plays a playlist's tracks through one MediaPlayer for a bound screen. The screen calls
 * setPlaylist, then select(index) for an asset track, then play and pause; a remote track's
 * downloaded copy goes to play(String) instead. The state field tracks where the player is. The
 * player's own listeners and every failing call write to it, and play, getPosition and getDuration
 * read it before touching the player.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

/**
 * Plays the tracks of a playlist with one MediaPlayer, for the screen that binds it. An asset
 * track is loaded when it is selected; a remote track plays from its downloaded copy, handed to
 * play(String). A failure of the player leaves the state Error.
 */
public class AudioService extends Service {
   private static final String LOG_TAG = "AudioService";

   /**
    * Created in onCreate and released in onDestroy; every other method assumes it exists.
    */
   private MediaPlayer player;
   /**
    * MediaPlayer does not report its own state, so this copy is kept in step with it. Calls the
    * player would reject in some states are gated on it.
    */
   private PlayerState state = PlayerState.Idle;
   private Playlist playlist;

   @Override
   public void onCreate() {
      super.onCreate();
      player = new MediaPlayer();
      // Completed lets play() start the same track again from its beginning.
      player.setOnCompletionListener(mp -> state = PlayerState.Completed);
      player.setOnErrorListener((mp, what, extra) -> {
         Log.w(LOG_TAG, "Player error " + what + "/" + extra);
         state = PlayerState.Error;
         // Returning true marks the error as handled, so the player does not also call the
         // completion listener, and the state stays Error rather than Completed.
         return true;
      });
   }

   @Override
   public IBinder onBind(Intent intent) {
      return new ServiceBinder(this);
   }

   @Override
   public void onDestroy() {
      player.release();
      // Reset after release, so getPosition and getDuration return -1 instead of querying the
      // released player.
      state = PlayerState.Idle;
      super.onDestroy();
   }

   PlayerState getState() {
      return state;
   }

   Playlist getPlaylist() {
      return playlist;
   }

   void setPlaylist(Playlist playlist) {
      this.playlist = playlist;
   }

   /** Gets the player ready for the playlist: nothing loaded until a track is selected. */
   void prepare() {
      // reset brings the player back to its idle state from any state, Error included;
      // setDataSource is only accepted after it.
      player.reset();
      state = PlayerState.Idle;
   }

   /**
    * Loads and prepares the asset track at that index; a remote track waits for play(String).
    * An index outside the playlist is ignored.
    */
   void select(int index) {
      // Example: with three tracks, index 3 or -1 returns here and leaves both the player and the
      // state untouched.
      if (playlist == null || index < 0 || index >= playlist.size()) {
         return;
      }
      AudioItem item = playlist.tracks.get(index);
      // The previous track stops even when the new one is remote, so a remote selection leaves the
      // state Idle until play(String) is called.
      player.reset();
      state = PlayerState.Idle;
      if (Audio161359.TRACK_TYPE_REMOTE.equals(item.trackType)) {
         return;
      }
      // The descriptor may be closed as soon as setDataSource returns, so try-with-resources
      // closes it after prepare.
      try (AssetFileDescriptor descriptor = getAssets().openFd(item.file)) {
         player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
         // A synchronous prepare: it blocks the calling thread until the track is ready.
         player.prepare();
         state = PlayerState.Prepared;
      } catch (IOException | IllegalStateException e) {
         fail("Track not loaded: " + item.file, e);
      }
   }

   /** Starts or resumes the loaded track. */
   void play() {
      // From Idle, Error or Playing this does nothing. From Completed the track starts again at
      // its beginning.
      if (state != PlayerState.Prepared && state != PlayerState.Paused && state != PlayerState.Completed) {
         return;
      }
      try {
         player.start();
         state = PlayerState.Playing;
      } catch (IllegalStateException e) {
         fail("Not started", e);
      }
   }

   /** Loads a local file (a remote track's downloaded copy) and starts it. */
   void play(String path) {
      // reset first, so this works from any state, including Error and Playing.
      try {
         player.reset();
         player.setDataSource(path);
         player.prepare();
         player.start();
         state = PlayerState.Playing;
      } catch (IOException | IllegalStateException e) {
         fail("Not played: " + path, e);
      }
   }

   void pause() {
      try {
         player.pause();
         state = PlayerState.Paused;
      } catch (IllegalStateException e) {
         fail("Not paused", e);
      }
   }

   /** The position in ms, or -1 when no track is loaded. */
   int getPosition() {
      // Example: after select on a remote track and before play(String), the state is Idle, so
      // this returns -1.
      return isLoaded() ? player.getCurrentPosition() : -1;
   }

   int getDuration() {
      return isLoaded() ? player.getDuration() : -1;
   }

   boolean isPlaying() {
      return state == PlayerState.Playing;
   }

   void seekTo(int position) {
      player.seekTo(position);
   }

   private boolean isLoaded() {
      return state != PlayerState.Idle && state != PlayerState.Error;
   }

   private void fail(String message, Exception e) {
      Log.w(LOG_TAG, message, e);
      state = PlayerState.Error;
   }
}
