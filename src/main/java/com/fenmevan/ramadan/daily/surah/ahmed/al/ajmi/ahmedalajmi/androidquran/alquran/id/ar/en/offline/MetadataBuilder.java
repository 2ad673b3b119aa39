/*
 * Fills one Metadata through chained setters that store each value as given, null included.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

final class MetadataBuilder {
   /**
    * build returns this same instance, so later setter calls change a Metadata already built, and
    * repeated builds share it.
    */
   private final Metadata metadata = new Metadata();

   MetadataBuilder setTitle(String title) {
      this.metadata.title = title;
      return this;
   }

   MetadataBuilder setArtist(String artist) {
      this.metadata.artist = artist;
      return this;
   }

   MetadataBuilder setAlbum(String album) {
      this.metadata.album = album;
      return this;
   }

   MetadataBuilder setYear(String year) {
      this.metadata.year = year;
      return this;
   }

   MetadataBuilder setDuration(String duration) {
      this.metadata.duration = duration;
      return this;
   }

   MetadataBuilder setGenre(String genre) {
      this.metadata.genre = genre;
      return this;
   }

   Metadata build() {
      return this.metadata;
   }
}
