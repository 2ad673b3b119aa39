/*
 * Track tags read from a file; empty() gives a fresh instance with TrackInfo's defaults.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

/**
 * The tags that MetadataTask read from a track file.
 */
final class Metadata extends TrackInfo {
   static Metadata empty() {
      return new Metadata();
   }
}
