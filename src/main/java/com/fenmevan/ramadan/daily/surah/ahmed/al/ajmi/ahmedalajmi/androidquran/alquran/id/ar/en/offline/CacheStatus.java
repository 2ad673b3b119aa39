/*
 * The life of a cache entry, from NONE through QUEUED and DOWNLOADING to DOWNLOADED, or to
 * CANCELLED or ERROR.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

enum CacheStatus {
   NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR
}
