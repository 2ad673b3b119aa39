/*
 * Reacts to save replies by updating AudioCacheService's saving and savingFile fields and then
 * starting any load queued during the save. The three branches run the same steps in the same
 * order and differ only in what listeners are told.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles AudioCacheSaver replies, but only those for savingFile. SAVED, CANCELLED and ERROR all
 * start the queued load, so a save that fails or is cancelled still lets selectCacheFile switch
 * files.
 */
public class AudioCacheSaverReceiver extends BroadcastReceiver
{
  final AudioCacheService service;
  
  public AudioCacheSaverReceiver(AudioCacheService service)
  {
    super();
    this.service = service;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.AudioCacheSaver.broadcast.SAVED".equals(action))
    {
      String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
      // Replies for another file are ignored, so saving stays true until the reply for savingFile
      // arrives.
      if ((fileName != null) && (fileName.equals(service.savingFile)))
      {
        // Listeners are told first, then saving is cleared, and only then is the queued load
        // started, so loadCache never runs while saving is still true.
        service.broadcastSaved(fileName);
        service.saving = false;
        service.savingFile = "";
        if ((service.queuedLoadFile != null) && (service.queuedLoadFile.length() > 0))
        {
          service.loadCache(service.queuedLoadFile);
          // loadCache clears queuedLoadFile only when it actually starts a load. This reset also
          // covers a load that was dropped because that file was already loading.
          service.queuedLoadFile = "";
        }
      }
    }
    else if ("com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.AudioCacheSaver.broadcast.CANCELLED".equals(action))
    {
      // Cancelled: the same steps as SAVED, but listeners get broadcastCancelled.
      String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
      if ((fileName != null) && (fileName.equals(service.savingFile)))
      {
        service.broadcastCancelled(fileName);
        service.saving = false;
        service.savingFile = "";
        if ((service.queuedLoadFile != null) && (service.queuedLoadFile.length() > 0))
        {
          service.loadCache(service.queuedLoadFile);
          service.queuedLoadFile = "";
        }
      }
    }
    else if ("com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline.AudioCacheSaver.broadcast.ERROR".equals(action))
    {
      // Error: the same steps again; broadcastError takes no file name, so listeners are not told
      // which save failed.
      String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
      if ((fileName != null) && (fileName.equals(service.savingFile)))
      {
        service.broadcastError();
        service.saving = false;
        service.savingFile = "";
        if ((service.queuedLoadFile != null) && (service.queuedLoadFile.length() > 0))
        {
          service.loadCache(service.queuedLoadFile);
          service.queuedLoadFile = "";
        }
      }
    }
  }
}
