/*
 * Forwards each change of a map loaded from a cache file to the service that loaded it.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

/**
 * Listens to a map loaded from a cache file, as ServiceCacheListener does to the service's first
 * map.
 */
final class LoadedCacheListener implements CacheListener {
   final AudioCacheLoaderReceiver receiver;

   LoadedCacheListener(AudioCacheLoaderReceiver receiver) {
      this.receiver = receiver;
   }

   @Override
   public void onItemChanged(String uri, CacheItem item) {
      // A new ServiceCacheListener is built for every change and holds only the service, so a
      // loaded map's changes are handled exactly as the first map's are.
      new ServiceCacheListener(this.receiver.service).onItemChanged(uri, item);
   }
}
