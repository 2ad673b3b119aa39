/*
 * Saves a cache map on the IntentService worker thread and reports by broadcast. Requests run one
 * at a time in arrival order, so two saves never write the same file at once, and the reply always
 * echoes the file name so the service can match it.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the map of extra.AUDIO_CACHE to the app-private file extra.FILENAME and replies SAVED,
 * or ERROR when the file cannot be written.
 */
public class AudioCacheSaver extends IntentService {
   private static final String EXTRA_FILENAME = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.extra.FILENAME";
   private static final String EXTRA_AUDIO_CACHE = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.extra.AUDIO_CACHE";
   private static final String BROADCAST_SAVED = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.AudioCacheSaver.broadcast.SAVED";
   private static final String BROADCAST_ERROR = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.AudioCacheSaver.broadcast.ERROR";

   public AudioCacheSaver() {
      super("AudioCacheSaver");
   }

   @Override
   protected void onHandleIntent(Intent intent) {
      String fileName = intent.getStringExtra(EXTRA_FILENAME);
      // The map arrives in the parcel form from writeToParcel and is rebuilt by AudioCacheMap's
      // CREATOR.
      AudioCacheMap map = (AudioCacheMap)intent.getParcelableExtra(EXTRA_AUDIO_CACHE);
      String reply = BROADCAST_SAVED;
      // MODE_PRIVATE replaces the file's contents; try-with-resources flushes and closes it before
      // the reply, and a failure while closing also gives ERROR.
      try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(fileName, MODE_PRIVATE)))) {
         map.write(out);
      } catch (IOException e) {
         reply = BROADCAST_ERROR;
      }
      Intent broadcast = new Intent(reply);
      broadcast.addCategory(Intent.CATEGORY_DEFAULT);
      broadcast.putExtra(EXTRA_FILENAME, fileName);
      sendBroadcast(broadcast);
   }
}
