/*
 * Hands a drawable the worker has just loaded to the request's callback. It is posted through the
 * loader's handler, so it runs on the handler's thread; a null callback is skipped.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import android.graphics.drawable.Drawable;

final class DrawableReadyRunnable implements Runnable {
   final IconWorker worker;
   final IconRequest request;
   final Drawable drawable;

   DrawableReadyRunnable(IconWorker worker, IconRequest request, Drawable drawable) {
      this.worker = worker;
      this.request = request;
      this.drawable = drawable;
   }

   @Override
   public final void run() {
      if(this.request.callback != null) {
         this.request.callback.onDrawableLoaded(this.drawable);
      }

   }
}
