/*
 * Runs the playlist manager's intent handling directly, giving each intent a fresh service
 * instance. It checks the status left in storage and the last broadcast sent. The cases are
 * saving, loading, expanding from the string-array resources, saving after expanding, errors and
 * not-found, a stale file, and cancelling a load or an expansion. Playlists are compared as flat
 * text built by dump, so the track order and every field count.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import static com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.Audio161359_PlaylistManager.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
   private final Application app = RuntimeEnvironment.getApplication();

   @Before
   public void reset() {
      // The current playlist is static, so each test starts with none.
      setCurrentPlaylist(null);
   }

   private Intent intent(String action, String filename) {
      return new Intent(app, Audio161359_PlaylistManager.class).setAction(action)
            .putExtra(EXTRA_FILENAME, filename);
   }

   /**
    * Builds an expand request carrying the four resource arrays that hold the shipped tracks'
    * files, titles, descriptions and types.
    */
   private Intent expand(String filename) {
      return intent(ACTION_EXPAND, filename)
            .putExtra(EXTRA_FILES_RES_ID, R.array.playlist_files)
            .putExtra(EXTRA_TITLES_RES_ID, R.array.playlist_titles)
            .putExtra(EXTRA_DESCRIPTIONS_RES_ID, R.array.playlist_descriptions)
            .putExtra(EXTRA_TRACK_TYPES_RES_ID, R.array.playlist_track_types);
   }

   private IntentServiceController<Audio161359_PlaylistManager> service(Intent intent) {
      return Robolectric.buildIntentService(Audio161359_PlaylistManager.class, intent).create();
   }

   /** Handles the intent; the status it leaves, and the last broadcast's action and status. */
   private String run(Intent intent) {
      service(intent).handleIntent();
      List<Intent> sent = shadowOf(app).getBroadcastIntents();
      Intent last = sent.get(sent.size() - 1);
      // The action is cut down to its last dot-separated part, so a result reads like "SAVED
      // PLAYLIST_SAVED null".
      return readStatus(app) + " " + last.getAction().replaceAll(".*\\.", "") + " "
            + last.getStringExtra(EXTRA_STATUS);
   }

   private static String dump(Playlist p) {
      // Null fields print as "null", so a missing description still takes part in the comparison.
      StringBuilder s = new StringBuilder(p.id + "|" + p.name + "|" + p.title + "|" + p.description + "|" + p.flags);
      for (AudioItem t : p.tracks) {
         s.append("|" + t.file + "," + t.title + "," + t.description + "," + t.trackType);
      }
      return s.toString();
   }

   @Test
   public void savesLoadsAndExpandsThePlaylist() {
      setCurrentPlaylist(new Playlist("id", "name", "title", null, 3,
            Arrays.asList(new AudioItem("a.wav", "A", null, "asset"))));
      String saved = dump(getCurrentPlaylist());
      // Saving the in-memory playlist to p leaves SAVED, and the saved broadcast carries no status
      // extra.
      assertEquals("SAVED PLAYLIST_SAVED null", run(intent(ACTION_SAVE, "p")));

      // Expanding with an empty file name keeps the playlist's own fields and appends the four
      // shipped tracks after its existing one. The second broadcast, at index 1, is the expansion
      // and carries the playlist id.
      assertEquals("EXPANDED PLAYLIST_EXPANDED null", run(expand("")));
      assertEquals("id", shadowOf(app).getBroadcastIntents().get(1).getStringExtra(EXTRA_PLAYLIST_ID));
      String expanded = dump(getCurrentPlaylist());
      assertEquals(saved + "|track_1.wav,Track 1,Placeholder clip, played from the app,asset"
            + "|track_2.wav,Track 2,Placeholder clip, played from the app,asset"
            + "|track_3.wav,Track 3,Placeholder clip, played from the app,asset"
            + "|http://localhost:8080/track_4.wav,Track 4,Placeholder clip, downloaded for offline play,remote",
            expanded);

      // Loading p brings back the playlist as it was saved, before the expansion; with no max age
      // given it reports FRESH.
      assertEquals("FRESH PLAYLIST_LOADED null", run(intent(ACTION_LOAD, "p")));
      assertEquals(saved, dump(getCurrentPlaylist()));

      // With EXTRA_SAVE_AFTER_EXPANDING set, the expanded list is written to p, so the final
      // status is SAVED and a later load returns the expanded playlist.
      assertEquals("SAVED PLAYLIST_SAVED null",
            run(expand("p").putExtra(EXTRA_SAVE_AFTER_EXPANDING, true)));
      setCurrentPlaylist(null);
      run(intent(ACTION_LOAD, "p"));
      assertEquals(expanded, dump(getCurrentPlaylist()));
   }

   @Test
   public void reportsWhatCouldNotBeLoadedOrSaved() throws Exception {
      // With no current playlist, saving fails as ERROR_SAVING and sends the general ERROR
      // broadcast.
      assertEquals("ERROR_SAVING ERROR ERROR_SAVING", run(intent(ACTION_SAVE, "p")));
      // A missing file is NOT_FOUND and is sent as not loaded, the reply the screen answers by
      // expanding.
      assertEquals("NOT_FOUND PLAYLIST_NOT_LOADED NOT_FOUND", run(intent(ACTION_LOAD, "p")));
      // An empty file name is a loading error, sent as ERROR rather than as not loaded.
      assertEquals("ERROR_LOADING ERROR ERROR_LOADING", run(intent(ACTION_LOAD, "")));

      // A file holding only an empty playlist element ends in ERROR_LOADING but, unlike the empty
      // name, is still sent as not loaded.
      try (OutputStream out = app.openFileOutput("bad", 0)) {
         out.write("<playlist/>\n".getBytes());
      }
      assertEquals("ERROR_LOADING PLAYLIST_NOT_LOADED ERROR_LOADING", run(intent(ACTION_LOAD, "bad")));

      setCurrentPlaylist(new Playlist("id", null, null, null, 0, null));
      run(intent(ACTION_SAVE, "p"));
      // Sleeping 10 ms makes the saved file older than the 5 ms max age, so the load reports
      // STALE.
      Thread.sleep(10);
      assertEquals("STALE PLAYLIST_NOT_LOADED STALE",
            run(intent(ACTION_LOAD, "p").putExtra(EXTRA_MAX_AGE_MILLISECS, 5L)));
   }

   @Test
   public void cancelStopsALoadOrAnExpansion() {
      setCurrentPlaylist(new Playlist("id", null, null, null, 0, null));
      run(intent(ACTION_SAVE, "p"));
      // Each job's service is sent a cancel through onStartCommand before it handles the job, so
      // the job starts out already cancelled.
      for (Intent job : new Intent[] {intent(ACTION_LOAD, "p"), expand("")}) {
         IntentServiceController<Audio161359_PlaylistManager> manager = service(job);
         manager.get().onStartCommand(intent(ACTION_CANCEL, null), 0, 1);
         manager.handleIntent();
      }
      List<Intent> sent = shadowOf(app).getBroadcastIntents();
      // Broadcast 0 is the save; broadcasts 1 and 2 are the cancelled load and the cancelled
      // expansion.
      assertEquals("CANCELLED_LOADING", sent.get(1).getStringExtra(EXTRA_STATUS));
      assertEquals("CANCELLED_EXPANDING", sent.get(2).getStringExtra(EXTRA_STATUS));
      // Neither cancelled job changed the current playlist: the id is the same and there are still
      // no tracks.
      assertEquals("id", getCurrentPlaylist().id);
      assertEquals(0, getCurrentPlaylist().size());
   }
}
