/*
 * Sends every item change on the cache map out in two ways: first as a status broadcast, then to
 * the service's optional listener.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

/**
 * Listens to the map the service creates: each change goes out as a status broadcast and to the
 * listener the service was given.
 */
final class ServiceCacheListener implements CacheListener {
   final AudioCacheService service;

   ServiceCacheListener(AudioCacheService service) {
      this.service = service;
   }

   @Override
   public void onItemChanged(String uri, CacheItem item) {
      this.service.broadcastStatusChange(uri, item.status);
      // The listener field is read again on each change, so setting or clearing it later takes
      // effect at once; a null listener only skips the forward.
      if (this.service.listener != null) {
         this.service.listener.onItemChanged(uri, item);
      }
   }
}
