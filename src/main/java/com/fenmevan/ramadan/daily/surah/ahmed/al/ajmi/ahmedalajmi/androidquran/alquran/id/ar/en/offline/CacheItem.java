/*
 * One cache entry's mutable record. A new entry has status NONE, progress 0, an empty path and is
 * not playable.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

/**
 * One entry of the audio cache: its download status and progress, the local file and whether
 * that file can be played.
 */
final class CacheItem {
   CacheStatus status = CacheStatus.NONE;
   int progress;
   String path = "";
   boolean playable;

   /** What the cache answers for an address it does not hold. */
   static CacheItem empty() {
      // A fresh object on each call, so a caller that changes it affects no other entry.
      return new CacheItem();
   }
}
