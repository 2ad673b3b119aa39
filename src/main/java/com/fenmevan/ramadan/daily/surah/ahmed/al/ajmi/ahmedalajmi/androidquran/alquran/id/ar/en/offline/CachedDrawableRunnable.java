/*
 * Delivers an icon already in the loader's cache to the request's callback. It is posted to the
 * loader's handler and looks the icon up again when it runs, so an entry dropped in the meantime
 * delivers nothing.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import android.graphics.drawable.Drawable;

final class CachedDrawableRunnable implements Runnable {
   final IconWorker worker;
   final IconRequest request;

   CachedDrawableRunnable(IconWorker worker, IconRequest request) {
      this.worker = worker;
      this.request = request;
   }

   @Override
   public final void run() {
      if(this.request.callback != null) {
         Drawable drawable = this.worker.loader.cache.get(this.request.index);
         if(drawable != null) {
            this.request.callback.onDrawableLoaded(drawable);
         }

      }
   }
}
