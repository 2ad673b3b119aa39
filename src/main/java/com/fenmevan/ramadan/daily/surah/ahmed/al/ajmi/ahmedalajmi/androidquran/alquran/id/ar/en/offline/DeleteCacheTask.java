/*
 * Deletes the file at the first path given on a background thread. It then calls the
 * DeleteFileCallback back on the main thread, where AsyncTask runs onPostExecute.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a downloaded file off the main thread, then tells the callback on the main thread.
 */
final class DeleteCacheTask extends AsyncTask<String, Void, Void> {
   final DeleteFileCallback callback;

   DeleteCacheTask(DeleteFileCallback callback) {
      this.callback = callback;
   }

   @Override
   protected Void doInBackground(String... paths) {
      // Only paths[0] is used. The result of delete is ignored, so the callback runs even when no
      // file was removed.
      new File(paths[0]).delete();
      return null;
   }

   @Override
   protected void onPostExecute(Void result) {
      this.callback.fileDeleted();
   }
}
