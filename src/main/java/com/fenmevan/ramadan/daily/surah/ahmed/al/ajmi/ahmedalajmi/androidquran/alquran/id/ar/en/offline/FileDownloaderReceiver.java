/*
 * Turns the downloader's four replies into cache statuses and this service's broadcasts. One
 * download produces DOWNLOADING and then one of DOWNLOADED, CANCELLED or ERROR. Every branch reads
 * EXTRA_FROM_URI and acts only when it is non-empty and held by the cache.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Mirrors FileDownloader progress into cache statuses and rebroadcasts it under this service's own
 * actions. Updates for URIs not in the cache are ignored. service.cache is used without a null
 * check. This relies on the receiver being unregistered in onDestroy before the cache is nulled.
 */
public class FileDownloaderReceiver extends BroadcastReceiver
{
  final AudioCacheService service;
  
  public FileDownloaderReceiver(AudioCacheService service)
  {
    super();
    this.service = service;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // The action is matched as literal text against FileDownloader's private constant.
    if ("com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.FileDownloader.broadcast.DOWNLOADING".equals(action))
    {
      String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
      // A null, empty or unknown address leaves the cache and the broadcasts untouched.
      if ((fromUri != null) && (fromUri.length() > 0) && (service.cache.contains(fromUri)))
      {
        String toPath = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
        // QUEUED was set by requestDownload. The status becomes DOWNLOADING once the downloader
        // reports that it has started.
        service.cache.setStatus(fromUri, CacheStatus.DOWNLOADING);
        service.broadcastDownloading(fromUri, toPath);
      }
    }
    // This is a separate if rather than else if, which changes nothing, since one action can match
    // only one string.
    if ("com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.FileDownloader.broadcast.DOWNLOADED".equals(action))
    {
      String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
      if ((fromUri != null) && (fromUri.length() > 0) && (service.cache.contains(fromUri)))
      {
        String toPath = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
        // Playable is set before the status, so anything reading the entry on the DOWNLOADED
        // status already finds it playable.
        service.cache.setPlayable(fromUri, true);
        service.cache.setStatus(fromUri, CacheStatus.DOWNLOADED);
        // The autoplay flag makes a round trip from requestDownload through the downloader and
        // back into the DOWNLOADED broadcast.
        boolean autoplay = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false);
        service.broadcastDownloaded(fromUri, toPath, autoplay);
      }
    }
    else if ("com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.FileDownloader.broadcast.CANCELLED".equals(action))
    {
      String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
      if ((fromUri != null) && (fromUri.length() > 0) && (service.cache.contains(fromUri))) {
        // A cancelled download only updates the status. This service sends no broadcast of its own
        // for it.
        service.cache.setStatus(fromUri, CacheStatus.CANCELLED);
      }
    }
    else if ("com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.FileDownloader.broadcast.ERROR".equals(action))
    {
      String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
      if ((fromUri != null) && (fromUri.length() > 0) && (service.cache.contains(fromUri)))
      {
        // The status is set before either broadcast, whether or not a message came.
        service.cache.setStatus(fromUri, CacheStatus.ERROR);
        String errorMessage = intent.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE);
        // A missing or empty message uses the broadcastError overload with no arguments, which is
        // not given the address.
        if ((errorMessage != null) && (errorMessage.length() > 0)) {
          service.broadcastError(fromUri, errorMessage);
        } else {
          service.broadcastError();
        }
      }
    }
  }
}
