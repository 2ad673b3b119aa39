/*
 * Builds a Playlist on one thread while another may cancel it. The with methods collect the
 * leading tracks, the title and description, the flags and four parallel resource arrays. build
 * then copies the leading tracks, appends one AudioItem per array index, and checks for a cancel
 * before, during and after the loop. The volatile state carries the cancel between threads.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a playlist from an existing one's tracks and text followed by one track per index of
 * the four resource arrays. May be cancelled from another thread while it builds.
 */
final class PlaylistExpander {
   private final String id;
   private final String name;
   /**
    * Volatile, so a cancel from another thread is seen at the next check in build.
    */
   private volatile TaskStatus state = TaskStatus.PENDING;
   private List<AudioItem> tracks;
   private String title;
   private String description;
   /**
    * Decides whether a call to with(String) sets the title or the description; a third call
    * replaces the description.
    */
   private boolean titleSet;
   private int flags;
   private String[] files;
   private String[] titles;
   private String[] descriptions;
   private String[] trackTypes;

   PlaylistExpander(String id, String name) {
      this.id = id;
      this.name = name;
   }

   boolean isPending() { return state == TaskStatus.PENDING; }
   boolean isRunning() { return state == TaskStatus.RUNNING; }
   boolean isCancelled() { return state == TaskStatus.CANCELLED; }
   void cancel() { state = TaskStatus.CANCELLED; }

   /** The tracks that come first. */
   PlaylistExpander withTracks(List<AudioItem> tracks) {
      this.tracks = tracks;
      return this;
   }

   /** The first call gives the title, the second the description. */
   PlaylistExpander with(String text) {
      if (!titleSet) {
         title = text;
         titleSet = true;
      } else {
         description = text;
      }
      return this;
   }

   PlaylistExpander with(int flags) {
      this.flags = flags;
      return this;
   }

   /** Parallel arrays: index i of each makes one track. */
   PlaylistExpander withResources(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
      this.files = files;
      this.titles = titles;
      this.descriptions = descriptions;
      this.trackTypes = trackTypes;
      return this;
   }

   /** The expanded playlist, or <code>null</code> when cancelled. */
   Playlist build() {
      // A cancel before build starts returns null without doing any work.
      if (isCancelled()) {
         return null;
      }
      state = TaskStatus.RUNNING;
      ArrayList<AudioItem> all = new ArrayList<AudioItem>();
      if (tracks != null) {
         all.addAll(tracks);
      }
      for (int i = 0; i < files.length; i++) {
         if (isCancelled()) {
            return null;
         }
         // Example: two leading tracks and three files give five tracks, the leading two first.
         all.add(new AudioItem(files[i], titles[i], descriptions[i], trackTypes[i]));
      }
      // A cancel after this check is too late, and the playlist is still returned.
      if (isCancelled()) {
         return null;
      }
      // build may be called again after DONE, and it builds a new playlist.
      state = TaskStatus.DONE;
      return new Playlist(id, name, title, description, flags, all);
   }
}
