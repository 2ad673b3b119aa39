/*
 * Applies the loader's replies to the AudioCacheService fields it shares: loadingFile, loading,
 * cacheFile, cache and queuedLoadFile. Every matching branch ends by clearing loading and
 * loadingFile, which frees the service for the next load.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles AudioCacheLoader replies. A reply for any file other than loadingFile is ignored, so a
 * stale or foreign load cannot replace the current cache or clear the loading state.
 */
public class AudioCacheLoaderReceiver extends BroadcastReceiver
{
  final AudioCacheService service;
  
  public AudioCacheLoaderReceiver(AudioCacheService service)
  {
    super();
    this.service = service;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.AudioCacheLoader.broadcast.LOADED".equals(action))
    {
      String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
      // With loadingFile "b.dat", a LOADED reply for "a.dat" leaves every field as it was.
      if ((fileName != null) && (fileName.equals(service.loadingFile)))
      {
        // cacheFile is updated together with the map, so a later selectCacheFile compares against
        // the newly loaded file.
        service.cacheFile = fileName;
        service.cache = ((AudioCacheMap)intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE));
        // A queued load for the file that just arrived is no longer needed, so it is dropped.
        if (fileName.equals(service.queuedLoadFile))
        {
          service.queuedLoadFile = "";
        }
        // The loaded map needs its own listener. The one attached in onCreate belongs to the map
        // that was just replaced.
        service.cache.setListener(new LoadedCacheListener(this));
        // broadcastLoaded runs while loading is still true; loading and loadingFile are cleared
        // only afterwards.
        service.broadcastLoaded(fileName);
        service.loading = false;
        service.loadingFile = "";
      }
    }
    else if ("com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.AudioCacheLoader.broadcast.CANCELLED".equals(action))
    {
      // A cancelled or failed load leaves the current map and cacheFile untouched and only ends
      // the loading state.
      String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
      if ((fileName != null) && (fileName.equals(service.loadingFile)))
      {
        service.broadcastCancelled(fileName);
        service.loading = false;
        service.loadingFile = "";
      }
    }
    else if ("com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.AudioCacheLoader.broadcast.ERROR".equals(action))
    {
      String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
      if ((fileName != null) && (fileName.equals(service.loadingFile)))
      {
        service.broadcastError();
        service.loading = false;
        service.loadingFile = "";
      }
    }
  }
}
