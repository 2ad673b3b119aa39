/*
 * Hands the cache service to ServiceBinder and adds nothing of its own.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

final class AudioCacheBinder extends ServiceBinder {
   AudioCacheBinder(AudioCacheService service) {
      super(service);
   }
}
