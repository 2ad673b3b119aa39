/*
 * Tests the fourth track, which is remote, end to end. Selecting it downloads the file from a
 * loopback server into the cache and plays the cached copy. After the services restart it plays
 * from the cache with no new request. A failed download shows a toast and nothing plays. The media
 * info provider records every source the player is given, so the test can tell a cached file from
 * a URL.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RemoteTrackTest {
   /**
    * As a field initializer this runs before serve, so serve's provider replaces the one Host set
    * up.
    */
   private final Host host = new Host();
   private final List<DataSource> played = new ArrayList<>();
   private final AtomicInteger requests = new AtomicInteger();
   private HttpServer server;
   private String address;

   @Before
   public void serve() throws IOException {
      ShadowMediaPlayer.setMediaInfoProvider(source -> {
         played.add(source);
         return new ShadowMediaPlayer.MediaInfo(Host.DURATION, 0);
      });
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/track_4.wav", exchange -> {
         requests.incrementAndGet();
         // Any bytes will do here, since the shadow player takes its length from the provider.
         byte[] body = "RIFF placeholder clip".getBytes();
         exchange.getResponseHeaders().set("Content-Type", "audio/wav");
         exchange.sendResponseHeaders(200, body.length);
         exchange.getResponseBody().write(body);
         exchange.close();
      });
      server.start();
   }

   @After
   public void stop() {
      server.stop(0);
   }

   /** Launches the screen, points the remote track at the loopback server and selects it. */
   private Audio161359 selectRemoteTrack(ActivityController<Audio161359> controller, String path) {
      Audio161359 screen = controller.get();
      address = "http://127.0.0.1:" + server.getAddress().getPort() + path;
      // Index 3 is the remote track among the four shipped ones; its address is swapped for the
      // server's so the download stays local.
      screen.playlist.tracks.get(3).file = address;
      shadowOf(screen.getListView()).performItemClick(3);
      host.settle();
      return screen;
   }

   @Test
   public void aRemoteTrackPlaysFromTheCacheAlsoAfterARestart() {
      ActivityController<Audio161359> first = host.launch();
      Audio161359 screen = selectRemoteTrack(first, "/track_4.wav");
      // The cached path is looked up by the same address the track now carries.
      String cached = host.cache.get().getFilePath(address);
      assertEquals(1, requests.get());
      assertTrue(new File(cached).exists());
      assertTrue(screen.audioService.isPlaying());
      // The player's last source must be the cached file, not the URL.
      assertEquals(DataSource.toDataSource(cached), played.get(played.size() - 1));

      // Tearing everything down and starting new services stands in for a restart; the cache file
      // saved on stop brings the entry back.
      first.pause().stop().destroy();
      host.stopServices();
      host.startServices();
      screen = selectRemoteTrack(host.launch(), "/track_4.wav");
      // The request count is still 1, so the second play was served from the cache.
      assertEquals(1, requests.get());
      assertTrue(screen.audioService.isPlaying());
      assertEquals(DataSource.toDataSource(cached), played.get(played.size() - 1));
   }

   @Test
   public void aFailedDownloadTellsTheUser() {
      Audio161359 screen = selectRemoteTrack(host.launch(), "/missing.wav");
      // The server has no handler for this path, so the download fails; the user gets the
      // download_failed toast rather than dialog 3, and nothing plays.
      assertNull(shadowOf(screen).getDialogById(3));
      assertEquals(screen.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
      assertFalse(screen.audioService.isPlaying());
   }
}
