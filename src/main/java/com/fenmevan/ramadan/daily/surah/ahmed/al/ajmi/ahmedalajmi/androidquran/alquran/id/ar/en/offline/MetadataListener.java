/*
 * Callback handed the Metadata loaded for a track.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

interface MetadataListener {
   void onMetadataLoaded(Metadata metadata);
}
