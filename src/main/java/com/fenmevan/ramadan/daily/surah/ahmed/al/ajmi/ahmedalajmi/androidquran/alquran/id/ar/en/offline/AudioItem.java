/*
 * Holds one playlist entry's four strings; the player compares trackType with its remote marker
 * and reads file, title and description directly.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

/**
 * One track: its file (an asset path, or an address to download), title, description and track
 * type (which of the two the file is).
 */
final class AudioItem {
   String file;
   String title;
   String description;
   String trackType;

   AudioItem(String file, String title, String description, String trackType) {
      this.file = file;
      this.title = title;
      this.description = description;
      this.trackType = trackType;
   }

   String getTitle() {
      return this.title;
   }
}
