/*
 * Checks what the launched screen shows: a row for each shipped title with its description and
 * placeholder icon colour, and the extension area hidden. It also checks that a first launch saves
 * the playlist and a later launch loads it back FRESH. A second test reuses a row view for another
 * track and checks that the icon follows the new track.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
   /** The colours of the placeholder icons, in the order of activity_000_icons. */
   private static final int[] ICON_COLOURS = {0xffc62828, 0xff2e7d32, 0xff1565c0, 0xfff9a825};

   /**
    * Set up per test instance, so each test gets freshly created services and a cleared playlist.
    */
   private final Host host = new Host();

   @Test
   public void showsTheShippedTracksAndLaterLoadsTheSavedPlaylist() throws InterruptedException {
      ActivityController<Audio161359> first = host.launch();
      Audio161359 screen = first.get();
      String[] titles = screen.getResources().getStringArray(R.array.playlist_titles);
      String[] descriptions = screen.getResources().getStringArray(R.array.playlist_descriptions);
      ListAdapter rows = screen.getListAdapter();
      assertEquals(titles.length, rows.getCount());
      for (int i = 0; i < titles.length; i++) {
         View row = rows.getView(i, null, screen.getListView());
         assertEquals(titles[i], text(row, R.id.title));
         assertEquals(descriptions[i], text(row, R.id.description));
         assertEquals(ICON_COLOURS[i], iconColour(row));
      }
      assertEquals(View.GONE, screen.findViewById(R.id.extension_container).getVisibility());
      // The first launch found no saved playlist, so it expanded one from resources and saved it,
      // leaving SAVED.
      assertEquals(PlaylistStatus.SAVED, Audio161359_PlaylistManager.readStatus(host.app));

      first.pause().stop().destroy();
      // Clearing the in-memory playlist makes the next launch read the saved file, which reports
      // FRESH.
      Audio161359_PlaylistManager.setCurrentPlaylist(null);
      Audio161359 later = host.launch().get();
      assertEquals(PlaylistStatus.FRESH, Audio161359_PlaylistManager.readStatus(host.app));
      assertEquals(titles[titles.length - 1], text(later.getListAdapter().getView(titles.length - 1, null,
            later.getListView()), R.id.title));
   }

   @Test
   public void aReusedRowShowsTheIconOfItsNewTrack() throws InterruptedException {
      Audio161359 screen = host.launch().get();
      ListAdapter rows = screen.getListAdapter();
      View row = rows.getView(0, null, screen.getListView());
      // Passing the row as the view to reuse must return that same view, now bound to track 2. Its
      // icon must change to track 2's colour, and the pending-load tag must end up cleared.
      assertEquals(row, rows.getView(2, row, screen.getListView()));
      assertEquals(ICON_COLOURS[2], iconColour(row));
      assertNull(((ImageView) row.findViewById(R.id.icon)).getTag());
   }

   private static String text(View row, int id) {
      return ((TextView) row.findViewById(id)).getText().toString();
   }

   /** Waits for the icon loader's worker, then reads the colour of the row's icon. */
   private int iconColour(View row) throws InterruptedException {
      ImageView icon = (ImageView) row.findViewById(R.id.icon);
      // A non-null tag marks an icon that is still loading; up to 200 rounds of 10 ms (2 s) are
      // allowed before the pixel is read anyway.
      for (int wait = 0; icon.getTag() != null && wait < 200; wait++) {
         Thread.sleep(10);
         host.settle();
      }
      // The colour of the top-left pixel is what gets compared with ICON_COLOURS.
      return ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0);
   }
}
