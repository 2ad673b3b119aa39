/*
 * Robolectric tests of how the Audio161359 screen and MetadataTask read a track's tags. Tags are
 * registered with the shadow metadata retriever under a data source built from an asset's file
 * descriptor. The first test taps a list item and checks the title and info views and the dialogs.
 * The second drives MetadataTask directly with a null descriptor and with a source set to fail,
 * then destroys the screen before the task settles.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import static android.media.MediaMetadataRetriever.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
   private final Host host = new Host();

   /** Tags for an asset track, known to the retriever by the track's offset in the app. */
   private DataSource tag(Audio161359 screen, String asset, int key, String value) throws IOException {
      // The transform ignores the descriptor and keys on offset only, so a later openFd of the
      // same asset maps to this same source.
      DataSource.setFileDescriptorTransform((descriptor, offset) -> "asset@" + offset);
      AssetFileDescriptor file = screen.getAssets().openFd(asset);
      DataSource source = DataSource.toDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
      ShadowMediaMetadataRetriever.addMetadata(source, key, value);
      // Closing is harmless here because the source key holds only the offset, not the open
      // descriptor.
      file.close();
      return source;
   }

   @Test
   public void aSelectedTrackShowsItsTagsOnceReady() throws IOException {
      Audio161359 screen = host.launch().get();
      tag(screen, "track_2.wav", METADATA_KEY_TITLE, "Al-Fatiha");
      tag(screen, "track_2.wav", METADATA_KEY_ALBUMARTIST, "A reciter");
      // Duration is in milliseconds: 61000 is 61 seconds, so the info line shows 1:01.
      tag(screen, "track_2.wav", METADATA_KEY_DURATION, "61000");
      shadowOf(screen.getListView()).performItemClick(1);
      host.settle();
      assertTrue(screen.trackReady);
      assertNull(shadowOf(screen).getDialogById(3));
      assertEquals(Integer.valueOf(2), shadowOf(screen).getLastShownDialogId());
      assertEquals("Al-Fatiha", text(screen, R.id.track_title));
      assertEquals("A reciter · 1:01", text(screen, R.id.track_info));
   }

   @Test
   public void aCancelledOrUnreadableTrackGivesNoTags() throws IOException {
      ActivityController<Audio161359> controller = host.launch();
      Audio161359 screen = controller.get();
      // A one-element array lets the lambda store the result, since captured locals must be
      // effectively final.
      Metadata[] delivered = new Metadata[1];
      new MetadataTask(metadata -> delivered[0] = metadata).execute(new AssetFileDescriptor[] {null});
      host.settle();
      assertNull(delivered[0].title);
      // The retriever now throws for track_1's source instead of returning its tags.
      ShadowMediaMetadataRetriever.addException(tag(screen, "track_1.wav", METADATA_KEY_TITLE, "Unread"),
            new IllegalArgumentException());
      // The reset shows that the second delivery also came with a null title.
      delivered[0] = null;
      new MetadataTask(metadata -> delivered[0] = metadata).execute(new AssetFileDescriptor[] {
            screen.getAssets().openFd("track_1.wav")});
      host.settle();
      assertNull(delivered[0].title);

      shadowOf(screen.getListView()).performItemClick(0);
      // The screen is torn down before settling, so the tapped track must never be marked ready.
      controller.pause().stop().destroy();
      host.settle();
      assertFalse(screen.trackReady);
   }

   private static String text(Audio161359 screen, int id) {
      return ((TextView) screen.findViewById(id)).getText().toString();
   }
}
