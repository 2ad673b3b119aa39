/*
 * Keeps a HashMap from address to CacheItem in which a missing address reads as CacheItem.empty()
 * rather than null. Setters go through entry, which inserts a new item when needed, then changed,
 * which hands the stored item to the listener. write and read define one binary format (the magic
 * int, the count, then per item its address, status name, progress, path and playable flag) used
 * both for the cache file and, wrapped in a byte array, for parcels.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache: one CacheItem per address. Every setter creates the entry when it is missing
 * and tells the listener. It travels between the services as a Parcelable and is kept in a cache
 * file by write and read. Public because the framework reads CREATOR by reflection.
 */
public final class AudioCacheMap implements CacheStore, Parcelable {
   /**
    * A shared instance with no items.
    */
   static final AudioCacheMap EMPTY = new AudioCacheMap();
   /** "ACM1": the first int of a cache file. */
   private static final int MAGIC = 0x41434D31;

   /**
    * A HashMap keeps no order, so write emits the entries in hash order.
    */
   private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
   /** Not parcelled nor written: a received or loaded map gets its own. */
   private CacheListener listener;

   public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
      @Override
      public AudioCacheMap createFromParcel(Parcel in) {
         // An IOException, such as from a wrong first int, becomes IllegalStateException because
         // createFromParcel cannot throw checked exceptions.
         try {
            return read(new DataInputStream(new ByteArrayInputStream(in.createByteArray())));
         } catch (IOException e) {
            throw new IllegalStateException(e);
         }
      }

      @Override
      public AudioCacheMap[] newArray(int size) {
         return new AudioCacheMap[size];
      }
   };

   /** Reads what write wrote; IOException when the data is not a cache file. */
   static AudioCacheMap read(DataInputStream in) throws IOException {
      if (in.readInt() != MAGIC) {
         throw new IOException("not a cache file");
      }
      AudioCacheMap map = new AudioCacheMap();
      // A count of zero or less gives an empty map.
      for (int count = in.readInt(); count > 0; count--) {
         CacheItem item = new CacheItem();
         String uri = in.readUTF();
         // Fields are read in exactly the order write puts them; a status name not in CacheStatus
         // makes valueOf throw IllegalArgumentException.
         item.status = CacheStatus.valueOf(in.readUTF());
         item.progress = in.readInt();
         item.path = in.readUTF();
         item.playable = in.readBoolean();
         map.items.put(uri, item);
      }
      return map;
   }

   void write(DataOutputStream out) throws IOException {
      out.writeInt(MAGIC);
      out.writeInt(this.items.size());
      // writeUTF does not accept null, so every key, status and path must be non-null when the map
      // is written.
      for (Map.Entry<String, CacheItem> entry : this.items.entrySet()) {
         CacheItem item = entry.getValue();
         out.writeUTF(entry.getKey());
         out.writeUTF(item.status.name());
         out.writeInt(item.progress);
         out.writeUTF(item.path);
         out.writeBoolean(item.playable);
      }
   }

   /**
    * Returns the stored item, inserting a new CacheItem first, so the setters always change the
    * object held in the map.
    */
   private CacheItem entry(String uri) {
      CacheItem item = this.items.get(uri);
      if (item == null) {
         item = new CacheItem();
         this.items.put(uri, item);
      }
      return item;
   }

   /**
    * Passes the item stored in the map; with no listener set nothing happens.
    */
   private void changed(String uri) {
      if (this.listener != null) {
         this.listener.onItemChanged(uri, this.items.get(uri));
      }
   }

   /**
    * A missing address gives CacheItem.empty() and does not add an entry.
    */
   @Override
   public CacheItem getItem(String uri) {
      CacheItem item = this.items.get(uri);
      return item != null ? item : CacheItem.empty();
   }

   @Override
   public String getFilePath(String uri) {
      return getItem(uri).path;
   }

   @Override
   public String getFileName(String uri) {
      return new File(getFilePath(uri)).getName();
   }

   /** The app's own folder of external storage, which needs no Context to find. */
   @Override
   public String getDirectory() {
      return new File(Environment.getExternalStorageDirectory(),
            "Android/data/" + AudioCacheMap.class.getPackage().getName() + "/files/audio").getPath();
   }

   /** The file in the download directory for this address, named by its characters. */
   @Override
   public String createPath(String uri) {
      return new File(getDirectory(), uri.replaceAll("[^A-Za-z0-9._-]", "_")).getPath();
   }

   @Override
   public boolean contains(String uri) {
      return this.items.containsKey(uri);
   }

   @Override
   public boolean isCached(String uri) {
      // Needs both the playable flag and a path of some length.
      CacheItem item = getItem(uri);
      return item.playable && item.path.length() > 0;
   }

   @Override
   public CacheStatus getStatus(String uri) {
      return getItem(uri).status;
   }

   @Override
   public void setStatus(String fromUri, CacheStatus status) {
      entry(fromUri).status = status;
      changed(fromUri);
   }

   @Override
   public void setProgress(String fromUri, int progress) {
      entry(fromUri).progress = progress;
      changed(fromUri);
   }

   /**
    * Sets progress and status together so the listener is told once, not twice.
    */
   @Override
   public void setProgress(String fromUri, int progress, CacheStatus status) {
      CacheItem item = entry(fromUri);
      item.progress = progress;
      item.status = status;
      changed(fromUri);
   }

   @Override
   public void setPath(String fromUri, String toPath) {
      entry(fromUri).path = toPath;
      changed(fromUri);
   }

   @Override
   public void setPlayable(String fromUri, boolean playable) {
      entry(fromUri).playable = playable;
      changed(fromUri);
   }

   /**
    * Replaces any earlier listener; null stops the notices.
    */
   @Override
   public void setListener(CacheListener listener) {
      this.listener = listener;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   /** Parcelled as the bytes of its cache file. */
   @Override
   public void writeToParcel(Parcel out, int flags) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try {
         write(new DataOutputStream(bytes));
      } catch (IOException e) {
         throw new IllegalStateException(e);
      }
      out.writeByteArray(bytes.toByteArray());
   }
}
