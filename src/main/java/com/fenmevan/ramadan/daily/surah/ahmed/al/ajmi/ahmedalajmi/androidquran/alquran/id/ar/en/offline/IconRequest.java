/*
 * Pairs an icon index with the callback that should receive it, for one queued load.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

final class IconRequest {
   public int index;
   public DrawableCallback callback;
   final IconLoader loader;

   IconRequest(IconLoader loader) {
      this.loader = loader;
   }
}
