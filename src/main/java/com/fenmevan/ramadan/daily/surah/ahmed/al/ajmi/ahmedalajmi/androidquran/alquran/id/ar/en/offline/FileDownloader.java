/*
 * Downloads one address into one file per queued intent, on IntentService's single worker thread,
 * and answers each with broadcasts. onStartCommand runs on the main thread and records a cancel in
 * the volatile cancelled field. The worker's copy loop checks that field between blocks.
 * onHandleIntent decides between keeping an existing file and fetching. fetch sets the Accept
 * header, rejects listed content types, streams the body and reports a cancel by returning false.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads extra.FROM_URI into extra.TO_PATH, one request at a time on the worker thread. It
 * replies DOWNLOADING when it starts, then DOWNLOADED, CANCELLED or ERROR; no file is kept after
 * CANCELLED or ERROR. A file already at TO_PATH is kept as it is unless extra.OVERWRITE.
 */
public class FileDownloader extends IntentService {
   /**
    * FileDownloaderReceiver compares the four broadcast action strings below as literal text, so a
    * change to one must be made there as well.
    */
   private static final String ACTION_CANCEL = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.FileDownloader.action.CANCEL";
   private static final String BROADCAST_DOWNLOADING = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.FileDownloader.broadcast.DOWNLOADING";
   private static final String BROADCAST_DOWNLOADED = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.FileDownloader.broadcast.DOWNLOADED";
   private static final String BROADCAST_CANCELLED = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.FileDownloader.broadcast.CANCELLED";
   private static final String BROADCAST_ERROR = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.FileDownloader.broadcast.ERROR";
   private static final String EXTRA_FROM_URI = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.extra.FROM_URI";
   private static final String EXTRA_TO_PATH = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.extra.TO_PATH";
   private static final String EXTRA_ACCEPT_HEADER = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.extra.ACCEPT_HEADER";
   private static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.extra.UNACCEPTABLE_MIME_TYPES";
   private static final String EXTRA_OVERWRITE = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.extra.OVERWRITE";
   private static final String EXTRA_AUTOPLAY = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.extra.AUTOPLAY";
   private static final String EXTRA_ERROR_MESSAGE = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.extra.ERROR_MESSAGE";

   /** The address whose download is to stop, set on the main thread while the worker copies. */
   volatile String cancelled;

   public FileDownloader() {
      super("FileDownloader");
   }

   /**
    * A cancel is taken here, as the worker is busy with the download it stops. It still goes on
    * to the worker, which ignores it, so the service stops once its queue is done.
    */
   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      if (ACTION_CANCEL.equals(intent.getAction())) {
         this.cancelled = intent.getStringExtra(EXTRA_FROM_URI);
      }
      return super.onStartCommand(intent, flags, startId);
   }

   @Override
   protected void onHandleIntent(Intent intent) {
      if (ACTION_CANCEL.equals(intent.getAction())) {
         return;
      }
      String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
      File file = new File(intent.getStringExtra(EXTRA_TO_PATH));
      // Clears a cancel left over from an earlier download, so it cannot stop this one.
      this.cancelled = null;
      // Sent before the existence check, so even a file that is already there produces DOWNLOADING
      // and then DOWNLOADED.
      sendBroadcast(reply(BROADCAST_DOWNLOADING, fromUri, file));
      Intent reply;
      try {
         // && binds tighter than ||. An existing file without OVERWRITE skips the network.
         // Example: OVERWRITE true and the file present means fetch runs; OVERWRITE false and no
         // file also means fetch runs.
         if (!intent.getBooleanExtra(EXTRA_OVERWRITE, false) && file.exists() || fetch(intent, fromUri, file)) {
            reply = reply(BROADCAST_DOWNLOADED, fromUri, file);
            // Only a DOWNLOADED reply carries the autoplay flag back.
            reply.putExtra(EXTRA_AUTOPLAY, intent.getBooleanExtra(EXTRA_AUTOPLAY, false));
         } else {
            // Only a cancel makes fetch return false, and the partial file is removed here.
            file.delete();
            reply = reply(BROADCAST_CANCELLED, fromUri, file);
         }
      } catch (IOException e) {
         // Covers a rejected content type, an HTTP error, a network failure and a failed write
         // alike; whatever is at TO_PATH is deleted.
         file.delete();
         reply = reply(BROADCAST_ERROR, fromUri, file);
         reply.putExtra(EXTRA_ERROR_MESSAGE, e.toString());
      }
      sendBroadcast(reply);
   }

   /** A new intent for each reply, as a sent intent may reach receivers without being copied. */
   private Intent reply(String action, String fromUri, File file) {
      Intent reply = new Intent(action);
      reply.addCategory(Intent.CATEGORY_DEFAULT);
      reply.putExtra(EXTRA_FROM_URI, fromUri);
      reply.putExtra(EXTRA_TO_PATH, file.getPath());
      return reply;
   }

   /**
    * Copies the reply's body into the file; false when cancelled meanwhile. An HTTP error fails
    * in getInputStream.
    */
   private boolean fetch(Intent intent, String fromUri, File file) throws IOException {
      // openConnection does not connect yet, so the Accept header can still be set. getContentType
      // is what makes the connection.
      HttpURLConnection connection = (HttpURLConnection)new URL(fromUri).openConnection();
      try {
         connection.setRequestProperty("Accept", intent.getStringExtra(EXTRA_ACCEPT_HEADER));
         // The media type without parameters such as "; charset=utf-8".
         String type = String.valueOf(connection.getContentType()).split(";")[0].trim();
         // String.valueOf turns a missing content type into the text "null", so split never sees
         // null and "null" is matched like any type.
         ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
         // An exact, case-sensitive match against the media type without parameters; a null list
         // accepts every type.
         if (unacceptable != null && unacceptable.contains(type)) {
            throw new IOException("Unacceptable content type " + type);
         }
         // The file is only opened for writing after the type check passes; FileOutputStream
         // truncates any file already there.
         try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int count; (count = in.read(buffer)) != -1; ) {
               // Checked after each read and before writing, so at most one read block is fetched
               // after a cancel, and try-with-resources closes both streams.
               if (fromUri.equals(this.cancelled)) {
                  return false;
               }
               out.write(buffer, 0, count);
            }
         }
         return true;
      } finally {
         // Runs on every path, including a cancel, a rejected type and an exception.
         connection.disconnect();
      }
   }
}
