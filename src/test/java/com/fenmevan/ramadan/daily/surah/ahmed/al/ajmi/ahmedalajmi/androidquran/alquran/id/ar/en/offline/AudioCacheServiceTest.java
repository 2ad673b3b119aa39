/*
 * Runs AudioCacheService end to end under Robolectric against a loopback HTTP server. It covers
 * downloading, asking again and deleting; saving and loading cache files across a service restart;
 * and failed, cancelled and offline downloads. Host plays the system's part and delivers the
 * service's started intents, so every step is followed by settle before broadcasts are checked.
 * The handlers serve a WAV body, an HTML page, a 404, and a slow body that stalls halfway until
 * the go latch opens.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import static com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.AudioCacheService.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcel;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
   /**
    * "0123456789" repeated 2000 times gives 20000 bytes, large enough that the slow handler's
    * first half shows up on disk as a separate write.
    */
   static final byte[] BYTES = "0123456789".repeat(2000).getBytes();
   /**
    * Holds the slow handler between its two halves; tearDown releases it so the handler's thread
    * does not stay blocked after the test.
    */
   final CountDownLatch go = new CountDownLatch(1);
   /**
    * Counts requests to the WAV path, which shows whether a download went to the network or was
    * answered from the cache.
    */
   final AtomicInteger hits = new AtomicInteger();
   HttpServer server;
   Host host;
   AudioCacheService s;

   @Before
   public void setUp() throws Exception {
      // Port 0 lets the OS choose a free port, which url reads back.
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      // With a pool, a slow handler blocked on the latch does not hold up the server's dispatch
      // thread.
      server.setExecutor(Executors.newCachedThreadPool());
      server.createContext("/a.wav", x -> {
         hits.incrementAndGet();
         x.getResponseHeaders().add("Content-Type", "audio/wav");
         x.sendResponseHeaders(200, BYTES.length);
         x.getResponseBody().write(BYTES);
         x.close();
      });
      server.createContext("/page", x -> {
         x.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
         // This path serves an HTML content type with no body; the failure test expects it to end
         // in ERROR like the 404.
         x.sendResponseHeaders(200, -1);
         x.close();
      });
      server.createContext("/404", x -> {
         x.sendResponseHeaders(404, -1);
         x.close();
      });
      server.createContext("/slow", x -> {
         // Announces 40000 bytes (twice BYTES.length) but writes only the first 20000 before it
         // waits on go, so the download stays in progress with a partly written file.
         x.sendResponseHeaders(200, 2 * BYTES.length);
         x.getResponseBody().write(BYTES);
         // The flush pushes the first half to the client, so the file can reach 20000 bytes while
         // the latch is still closed.
         x.getResponseBody().flush();
         try {
            go.await();
         } catch (InterruptedException e) {
         }
         x.getResponseBody().write(BYTES);
         x.close();
      });
      server.start();
      host = new Host();
      s = host.cache.get();
   }

   @After
   public void tearDown() {
      // Opens the latch in case a slow handler is still waiting, then stops the server without
      // delay.
      go.countDown();
      server.stop(0);
   }

   String url(String path) {
      return "http://127.0.0.1:" + server.getAddress().getPort() + path;
   }

   /**
    * Reads every broadcast the application has sent, in order, and keeps those with the given
    * action. The list is never cleared between steps, so counts add up over the whole test.
    */
   List<Intent> sent(String action) {
      List<Intent> found = new ArrayList<>();
      for (Intent i : shadowOf(host.app).getBroadcastIntents()) {
         if (action.equals(i.getAction())) {
            found.add(i);
         }
      }
      return found;
   }

   /**
    * Returns the newest broadcast with the action; if none was sent, get(-1) throws.
    */
   Intent last(String action) {
      List<Intent> found = sent(action);
      return found.get(found.size() - 1);
   }

   @Test
   public void downloadsThenDeletes() throws Exception {
      String uri = url("/a.wav");
      // Drives the service as a startService call would. Autoplay is set so the test can check
      // that the downloaded broadcast carries it through.
      s.onStartCommand(new Intent(ACTION_DOWNLOAD).putExtra(EXTRA_FROM_URI, uri)
            .putExtra(AudioCacheService.EXTRA_AUTOPLAY, true), 0, 1);
      host.settle();
      List<String> statuses = new ArrayList<>();
      // Merges repeats of the same status, so only the order of the distinct states is checked.
      for (Intent i : sent(BROADCAST_STATUS_CHANGE)) {
         if (statuses.isEmpty() || !statuses.get(statuses.size() - 1).equals(i.getStringExtra(EXTRA_STATUS))) {
            statuses.add(i.getStringExtra(EXTRA_STATUS));
         }
      }
      assertEquals(asList("QUEUED", "DOWNLOADING", "DOWNLOADED"), statuses);
      assertEquals(1, sent(BROADCAST_DOWNLOADING).size());
      assertTrue(last(BROADCAST_DOWNLOADED).getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false));
      File file = new File(s.getFilePath(uri));
      assertArrayEquals(BYTES, Files.readAllBytes(file.toPath()));
      assertTrue(s.isCached(uri) && s.getItem(uri).playable);

      // Asking again for a cached file without overwrite still returns true, but it only sends the
      // already-in-cache reply; hits stays at 1, so nothing was fetched.
      assertTrue(s.requestDownload(uri, false, false));
      host.settle();
      assertEquals(1, sent(BROADCAST_ALREADY_IN_CACHE).size());
      assertEquals(1, hits.get());
      assertTrue(s.requestDownload(uri, true, false)); // overwrite fetches again
      host.settle();
      assertEquals(2, hits.get());

      // Deleting removes both the file and the entry, and the deleted broadcast carries the
      // removed path as EXTRA_TO_PATH.
      s.onStartCommand(new Intent(ACTION_DELETE).putExtra(EXTRA_FROM_URI, uri), 0, 1);
      host.settle();
      assertFalse(file.exists());
      assertFalse(s.isCached(uri));
      assertEquals(file.getPath(), last(BROADCAST_DELETED).getStringExtra(EXTRA_TO_PATH));
   }

   /**
    * Checks the entry that savesAndLoadsCacheFile sets on "u"; it is used on a parcelled copy and
    * on a reloaded service.
    */
   void assertEntry(CacheStore cache) {
      assertEquals(CacheStatus.DOWNLOADED, cache.getStatus("u"));
      assertEquals("/x", cache.getFilePath("u"));
      assertTrue(cache.isCached("u"));
   }

   @Test
   public void savesAndLoadsCacheFile() throws Exception {
      // The entry set next belongs to cache file a, which is what the reload after the restart
      // reads back.
      s.loadCache("a");
      host.settle();
      assertEquals("a", last(BROADCAST_LOADED).getStringExtra(EXTRA_FILENAME));
      s.setPath("u", "/x");
      s.setPlayable("u", true);
      // The status change goes out as a broadcast at once, with no settle needed, which the next
      // assertion reads.
      s.setStatus("u", CacheStatus.DOWNLOADED);
      assertEquals("DOWNLOADED", last(BROADCAST_STATUS_CHANGE).getStringExtra(EXTRA_STATUS));
      // the map parcelled in an intent, as on a device
      Parcel p = Parcel.obtain();
      new Intent().putExtra(EXTRA_AUDIO_CACHE, (AudioCacheMap)s.cache).writeToParcel(p, 0);
      // The parcel must be rewound to its start before the intent can be read back from it.
      p.setDataPosition(0);
      Intent back = Intent.CREATOR.createFromParcel(p);
      // The extras class loader has to be set before AudioCacheMap can be unparcelled from the
      // rebuilt intent.
      back.setExtrasClassLoader(getClass().getClassLoader());
      assertEntry((AudioCacheMap)back.getParcelableExtra(EXTRA_AUDIO_CACHE));

      // Saving to c goes through onStartCommand, the same route an intent from another component
      // takes.
      s.onStartCommand(new Intent(ACTION_SAVE_CACHE).putExtra(EXTRA_FILENAME, "c"), 0, 1);
      host.settle();
      assertEquals("c", last(BROADCAST_SAVED).getStringExtra(EXTRA_FILENAME));
      s.selectCacheFile("b"); // saves a, loads b (not written yet)
      host.settle();
      assertEquals("b", last(BROADCAST_LOADED).getStringExtra(EXTRA_FILENAME));
      // u was set while a was selected, so b starts without it.
      assertFalse(s.contains("u"));
      // v is set only in b; stopServices makes the service save b on the way out.
      s.setStatus("v", CacheStatus.ERROR);
      host.stopServices();

      // New service instances stand in for a restarted process; loading a from storage must bring
      // back u unchanged.
      host.startServices();
      s = host.cache.get();
      s.loadCache("a");
      host.settle();
      assertEntry(s);
      // Switching to b shows that the save made when the services stopped kept v's ERROR entry.
      s.selectCacheFile("b");
      host.settle();
      assertEquals(CacheStatus.ERROR, s.getStatus("v"));
   }

   @Test
   public void failedCancelledAndOfflineDownloads() throws Exception {
      // Opening and then closing a socket gives a local port with nothing listening on it, so that
      // request is refused.
      ServerSocket closed = new ServerSocket(0);
      closed.close();
      // An HTML reply, a 404 and a refused connection must each end in ERROR, leave no file behind
      // and name the URI in the error broadcast.
      for (String uri : asList(url("/page"), url("/404"), "http://127.0.0.1:" + closed.getLocalPort() + "/x")) {
         assertTrue(s.requestDownload(uri, false, false));
         host.settle();
         assertEquals(CacheStatus.ERROR, s.getStatus(uri));
         assertFalse(new File(s.getFilePath(uri)).exists());
         assertEquals(uri, last(BROADCAST_ERROR).getStringExtra(AudioCacheService.EXTRA_FILE));
      }

      String slow = url("/slow");
      // createPath gives the target file before the download starts, so the test can watch it
      // grow.
      File file = new File(s.createPath(slow));
      s.requestDownload(slow, false, false);
      // The downloader is run by hand on its own thread instead of through settle, because the
      // slow handler blocks it in mid-download.
      Intent work = shadowOf(host.app).getNextStartedService();
      var downloader = Robolectric.buildIntentService(FileDownloader.class, work).create();
      Thread thread = new Thread(() -> downloader.get().onHandleIntent(work));
      thread.start();
      // Waits at most 500 rounds of 10 ms (5 s) until the status is DOWNLOADING and the first
      // 20000 bytes are on disk. Each round idles the main looper so status updates arrive.
      for (int i = 0; i < 500 && (s.getStatus(slow) != CacheStatus.DOWNLOADING || file.length() < BYTES.length); i++) {
         Thread.sleep(10);
         shadowOf(Looper.getMainLooper()).idle();
      }
      assertEquals(BYTES.length, file.length());
      // The cancel goes out as a new start intent; handing it to the running downloader's
      // onStartCommand lets it reach the download in progress.
      s.cancelDownload(slow);
      downloader.get().onStartCommand(shadowOf(host.app).getNextStartedService(), 0, 2);
      // Only now is the second half released, so the blocked download thread can return and join
      // ends.
      go.countDown();
      thread.join();
      downloader.destroy();
      host.settle();
      // The cancelled download ends in CANCELLED and its partial file is removed.
      assertEquals(CacheStatus.CANCELLED, s.getStatus(slow));
      assertFalse(file.exists());

      // With no active network, requestDownload refuses at once and returns false, and the earlier
      // CANCELLED status stays as it was.
      shadowOf(host.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
      assertFalse(s.requestDownload(slow, false, false));
      assertEquals(CacheStatus.CANCELLED, s.getStatus(slow));
   }
}
