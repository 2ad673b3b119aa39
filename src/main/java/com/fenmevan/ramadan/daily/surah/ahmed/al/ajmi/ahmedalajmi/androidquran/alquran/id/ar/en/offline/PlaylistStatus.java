/*
 * Records the states the playlist manager stores and reports while it loads, expands and saves,
 * together with their outcomes.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

enum PlaylistStatus {
   UNKNOWN, LOADING, EXPANDING, SAVING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
   EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVED, ERROR_SAVING
}
