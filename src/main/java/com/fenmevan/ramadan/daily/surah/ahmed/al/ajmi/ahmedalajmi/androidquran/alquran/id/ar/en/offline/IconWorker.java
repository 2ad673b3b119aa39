/*
 * Works through the loader's request queue on a background thread. It holds its own lock for the
 * whole drain, so adds from load wait until the drain ends. Each request is answered from the
 * cache when present; otherwise its drawable is read from the typed array, cached and posted back.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconWorker implements Runnable {
   final IconLoader loader;

   IconWorker(IconLoader loader) {
      this.loader = loader;
   }

   // Drains the request queue, serving cached icons or loading them from the typed array
   @Override
   public final void run() {
      synchronized(this) {
         while(this.loader.queue.size() > 0) {
            IconRequest request = this.loader.queue.remove(0);
            if(request == null) {
               continue;
            }

            // Both tests are needed: with LruDrawableCache, contains can be true while get returns
            // null because the context is gone.
            if(this.loader.cache.contains(request.index) && this.loader.cache.get(request.index) != null) {
               this.loader.handler.post(new CachedDrawableRunnable(this, request));
               continue;
            }

            Context context = null;
            if(this.loader.contextRef != null) {
               context = this.loader.contextRef.get();
            }

            TypedArray icons = null;
            if(this.loader.iconsRef != null) {
               icons = this.loader.iconsRef.get();
            }

            // A collected typed array is obtained again from the context's resources before giving
            // up.
            if(icons == null && context != null) {
               this.loader.reload(context.getResources());
               if(this.loader.iconsRef != null) {
                  icons = this.loader.iconsRef.get();
               }
            }

            // A request with a cleared context, a missing array or an index outside the array is
            // dropped without a callback.
            if(context != null && icons != null && request.index >= 0 && request.index < 16777215 && request.index < icons.length()) {
               try {
                  Drawable drawable = icons.getDrawable(request.index);
                  if(drawable != null) {
                     this.loader.cache.put(request.index, drawable);
                     this.loader.handler.post(new DrawableReadyRunnable(this, request, drawable));
                  }
               } catch (Resources.NotFoundException e) {
                  // A missing drawable is dropped like an index outside the array.
               }
            }
         }
      }
   }
}
