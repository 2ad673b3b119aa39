/*
 * The cache of downloaded audio, keyed by the remote address. It answers lookups of an entry's
 * item, status, path and file name. Its setters change one field of an entry, or progress and
 * status together, and tell the one CacheListener set through setListener.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

interface CacheStore {
   CacheItem getItem(String uri);

   String getFilePath(String uri);

   String getFileName(String uri);

   String getDirectory();

   String createPath(String uri);

   boolean contains(String uri);

   boolean isCached(String uri);

   CacheStatus getStatus(String uri);

   void setStatus(String fromUri, CacheStatus status);

   void setProgress(String fromUri, int progress);

   void setProgress(String fromUri, int progress, CacheStatus status);

   void setPath(String fromUri, String toPath);

   void setPlayable(String fromUri, boolean playable);

   void setListener(CacheListener listener);
}
