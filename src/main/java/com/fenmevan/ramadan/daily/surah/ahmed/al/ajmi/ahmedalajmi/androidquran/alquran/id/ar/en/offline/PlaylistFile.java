/*
 * Reads and writes a Playlist in a fixed binary layout. write stamps the time and sends every
 * field and track to a stream the caller owns. read opens an app-private file, checks the magic
 * number and version, and rebuilds the playlist in the same order. Another thread may set state to
 * CANCELLED, which stops a read between tracks. read sets state to DONE or ERROR otherwise.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A playlist as stored in an app-private file: a magic number and format version, the time it
 * was saved, the playlist's fields and then its tracks.
 */
final class PlaylistFile {
   private static final int MAGIC = 0x504c5354; // "PLST"
   /**
    * read rejects any other version, so a change to the layout needs a new number.
    */
   private static final int VERSION = 1;

   /** Set to CANCELLED from another thread to stop a read between tracks. */
   volatile TaskStatus state = TaskStatus.PENDING;
   /** When the file was saved, in ms since the epoch. */
   long timestamp;
   /** The playlist to write, or the one read. */
   Playlist playlist;

   PlaylistFile() {
   }

   PlaylistFile(Playlist playlist) {
      this.playlist = playlist;
   }

   /**
    * Reads the named app-private file. Throws FileNotFoundException when there is none and
    * IOException when it does not hold a playlist; returns with state CANCELLED when cancelled.
    */
   void read(Context context, String filename) throws IOException {
      if (isCancelled()) {
         return;
      }
      // openFileInput runs before the try, so a missing file throws with state left RUNNING and no
      // stream to close.
      state = TaskStatus.RUNNING;
      DataInputStream in = new DataInputStream(new BufferedInputStream(context.openFileInput(filename)));
      try {
         // The || stops early, so the version is only read when the magic number matches.
         if (in.readInt() != MAGIC || in.readInt() != VERSION) {
            throw new IOException(filename + " is not a playlist");
         }
         // These reads must follow write's order field by field; any mismatch misreads everything
         // after it.
         timestamp = in.readLong();
         String id = readString(in);
         String name = readString(in);
         String title = readString(in);
         String description = readString(in);
         int flags = in.readInt();
         // A negative count gives no tracks. A count larger than the tracks stored runs out of
         // data, and the resulting IOException sets ERROR.
         int count = in.readInt();
         ArrayList<AudioItem> tracks = new ArrayList<AudioItem>();
         for (int i = 0; i < count; i++) {
            if (isCancelled()) {
               // A cancelled read leaves playlist as it was and state CANCELLED; finally still
               // closes the stream.
               return;
            }
            // Java evaluates arguments left to right, so the four strings are read as file, title,
            // description and track type, the order write uses.
            tracks.add(new AudioItem(readString(in), readString(in), readString(in), readString(in)));
         }
         playlist = new Playlist(id, name, title, description, flags, tracks);
         state = TaskStatus.DONE;
      } catch (IOException e) {
         state = TaskStatus.ERROR;
         throw e;
      } finally {
         // Closes on every path: success, cancel and error.
         in.close();
      }
   }

   /** Writes the playlist, stamped with the current time. */
   void write(DataOutputStream out) throws IOException {
      // The field is set as well, so after a write it holds the saved time. The stream is neither
      // flushed nor closed here.
      timestamp = System.currentTimeMillis();
      out.writeInt(MAGIC);
      out.writeInt(VERSION);
      out.writeLong(timestamp);
      writeString(out, playlist.id);
      writeString(out, playlist.name);
      writeString(out, playlist.title);
      writeString(out, playlist.description);
      out.writeInt(playlist.flags);
      out.writeInt(playlist.tracks.size());
      for (AudioItem track : playlist.tracks) {
         writeString(out, track.file);
         writeString(out, track.title);
         writeString(out, track.description);
         writeString(out, track.trackType);
      }
   }

   boolean isCancelled() {
      return state == TaskStatus.CANCELLED;
   }

   /** A string that may be <code>null</code>: a presence flag, then the text. */
   private static void writeString(DataOutputStream out, String text) throws IOException {
      // The flag lets a null field come back as null. writeUTF throws for text whose encoding
      // passes 65535 bytes.
      out.writeBoolean(text != null);
      if (text != null) {
         out.writeUTF(text);
      }
   }

   private static String readString(DataInputStream in) throws IOException {
      return in.readBoolean() ? in.readUTF() : null;
   }
}
