/*
 * Loads a saved cache map on the IntentService worker thread and answers by broadcast. Requests
 * are handled one at a time off the main thread, and every reply carries the file name back so the
 * receiver can match it to the load it started.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the app-private file extra.FILENAME and replies LOADED with the map in extra.AUDIO_CACHE,
 * or ERROR when the file cannot be read. A file not written yet loads as a new empty map.
 */
public class AudioCacheLoader extends IntentService {
   private static final String EXTRA_FILENAME = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.extra.FILENAME";
   private static final String EXTRA_AUDIO_CACHE = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.extra.AUDIO_CACHE";
   /**
    * AudioCacheLoaderReceiver compares against these action strings written out in full, so both
    * places must change together.
    */
   private static final String BROADCAST_LOADED = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.AudioCacheLoader.broadcast.LOADED";
   private static final String BROADCAST_ERROR = "com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.AudioCacheLoader.broadcast.ERROR";

   public AudioCacheLoader() {
      super("AudioCacheLoader");
   }

   @Override
   protected void onHandleIntent(Intent intent) {
      String fileName = intent.getStringExtra(EXTRA_FILENAME);
      Intent broadcast = new Intent(BROADCAST_LOADED);
      // try-with-resources closes the stream on every path; a file whose first int is wrong fails
      // inside read with IOException and gives ERROR.
      try (DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(fileName)))) {
         broadcast.putExtra(EXTRA_AUDIO_CACHE, AudioCacheMap.read(in));
      } catch (FileNotFoundException e) {
         broadcast.putExtra(EXTRA_AUDIO_CACHE, new AudioCacheMap());
      } catch (IOException e) {
         // On ERROR the map extra is absent; only the action changes.
         broadcast.setAction(BROADCAST_ERROR);
      }
      broadcast.addCategory(Intent.CATEGORY_DEFAULT);
      // The name goes into every reply, LOADED or ERROR, because the receiver drops replies it
      // cannot match.
      broadcast.putExtra(EXTRA_FILENAME, fileName);
      sendBroadcast(broadcast);
   }
}
