/*
 * Runs after a cache file is deleted: marks the entry not playable on the service, then broadcasts
 * the deletion with its address and path.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

/**
 * Told by DeleteCacheTask that the file of an entry is gone.
 */
final class DeleteFileCallback {
   final AudioCacheService service;
   final String fromUri;
   final String path;

   DeleteFileCallback(AudioCacheService service, String fromUri, String path) {
      this.service = service;
      this.fromUri = fromUri;
      this.path = path;
   }

   void fileDeleted() {
      // Cleared before the broadcast, so receivers of the deletion already read the entry as not
      // playable.
      this.service.setPlayable(this.fromUri, false);
      this.service.broadcastDeleted(this.fromUri, this.path);
   }
}
