/*
 * A playlist's identity, text and ordered tracks. The constructors copy the track list, and
 * isSameAs compares playlists by id and track files.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** A playlist: its identity and text, and its tracks in play order. */
final class Playlist {
   String id;
   String name;
   String title;
   String description;
   int flags;
   /**
    * Final, but getTracks returns this live list, so callers who edit it edit the playlist.
    */
   final ArrayList<AudioItem> tracks = new ArrayList<AudioItem>();

   /** Takes a copy of the list of tracks; <code>null</code> gives none. */
   Playlist(String id, String name, String title, String description, int flags, List<AudioItem> tracks) {
      this.id = id;
      this.name = name;
      this.title = title;
      this.description = description;
      this.flags = flags;
      if (tracks != null) {
         this.tracks.addAll(tracks);
      }
   }

   /** The playlist that a read file holds; the context is not needed to build it. */
   Playlist(PlaylistFile file, Context context) {
      // Needs a file whose read completed: file.playlist is dereferenced, and a cancelled or
      // failed read may leave it null.
      this(file.playlist.id, file.playlist.name, file.playlist.title, file.playlist.description,
            file.playlist.flags, file.playlist.tracks);
   }

   String getId() { return id; }
   String getName() { return name; }
   String getTitle() { return title; }
   String getDescription() { return description; }
   int getFlags() { return flags; }
   List<AudioItem> getTracks() { return tracks; }
   int size() { return tracks.size(); }

   /**
    * Whether the other is the same playlist, so that one may stand for the other: the same id and
    * the same track files in the same order. Titles, descriptions and flags are not compared.
    */
   boolean isSameAs(Playlist other) {
      // Example: ids "a" and "a" with track files [x, y] and [x, z] fail at index 1; [x] against
      // [x, y] fails on size before the loop.
      if (other == null || !equal(id, other.id) || tracks.size() != other.tracks.size()) {
         return false;
      }
      for (int i = 0; i < tracks.size(); i++) {
         if (!equal(tracks.get(i).file, other.tracks.get(i).file)) {
            return false;
         }
      }
      return true;
   }

   private static boolean equal(String a, String b) {
      // Null-aware, so two null ids or two null files count as equal.
      return a == null ? b == null : a.equals(b);
   }
}
