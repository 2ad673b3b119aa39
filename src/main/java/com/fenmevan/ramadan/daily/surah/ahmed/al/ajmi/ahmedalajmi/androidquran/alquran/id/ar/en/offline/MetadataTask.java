/*
 * Reads media tags from an asset file descriptor on a background thread and delivers them as
 * Metadata to a listener on the main thread. loadMetadata uses only the first descriptor. It
 * returns the empty metadata on a null descriptor or a failed read, and releases the retriever in
 * every case. Cancelling drops the listener, and onPostExecute also checks the cancel flag, so a
 * cancelled task never calls back.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataTask extends AsyncTask<AssetFileDescriptor, Void, Metadata> implements TaskHandle {
   private MetadataListener listener;

   public MetadataTask(MetadataListener metadataTaskListener) {
      this.listener = metadataTaskListener;
   }

   private static Metadata loadMetadata(AssetFileDescriptor... descriptors) {
      try {
         MediaMetadataRetriever retriever = new MediaMetadataRetriever();
         if(descriptors[0] != null) {
            try {
               AssetFileDescriptor descriptor = descriptors[0];
               // The start offset and length restrict reading to this asset's slice of the file.
               retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                     descriptor.getLength());
               // Artist falls back to the album artist
               return new MetadataBuilder()
                     .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                     .setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null
                           ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                           : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                     .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                     .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                     .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                     .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
            } catch (IllegalArgumentException e) {
               // A bad data source or a retriever failure is printed and falls through to the
               // empty metadata.
               e.printStackTrace();
            } catch (RuntimeException e) {
               e.printStackTrace();
            } finally {
               // This runs after a successful return as well, so the retriever is released before
               // the built metadata leaves the method.
               retriever.release();
            }
         }
         return Metadata.empty();
      } catch (Throwable throwable) {
         // Anything else, checked exceptions included, is rethrown unchanged through rethrow.
         throw rethrow(throwable);
      }
   }

   @Override
   protected final Metadata doInBackground(AssetFileDescriptor... params) {
      return loadMetadata(params);
   }

   @Override
   protected final void onCancelled() {
      this.listener = null;
   }

   @Override
   protected final void onPostExecute(Metadata metadata) {
      if(!this.isCancelled() && this.listener != null) {
         this.listener.onMetadataLoaded(metadata);
      }

   }

   // Rethrows any throwable without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
