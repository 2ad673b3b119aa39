/*
 * Callback that the cache calls with an entry's address and its new state.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

/**
 * Told by the cache of each change of an entry.
 */
interface CacheListener {
   void onItemChanged(String uri, CacheItem item);
}
