/*
 * Holds a track's display tags as plain strings, duration included, filled in by other code.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

/**
 * What the screen shows of a ready track; each tag is null when the file has none.
 */
class TrackInfo {
   String title;
   String artist;
   String album;
   String year;
   String duration;
   String genre;
}
