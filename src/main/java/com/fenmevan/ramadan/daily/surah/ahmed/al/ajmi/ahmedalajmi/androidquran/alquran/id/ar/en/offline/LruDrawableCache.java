/*
 * Adapts a Picasso bitmap LruCache to the drawable cache interface, keyed by the index as a
 * decimal string. It stores bitmaps, rendering non-bitmap drawables into one first. On read it
 * wraps them back into BitmapDrawables with the context's resources.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruDrawableCache implements DrawableCache {
   private final LruCache cache;
   private WeakReference<Context> contextRef;

   public LruDrawableCache(Context context) {
      this.cache = new LruCache(context);
      this.contextRef = new WeakReference<Context>(context);
   }

   @Override
   public final Drawable get(int index) {
      // Index 7 is stored and read under the key "7".
      Bitmap bitmap = this.cache.get(Integer.toString(index));
      Resources resources = null;
      Context context;
      if(this.contextRef != null && (context = this.contextRef.get()) != null) {
         resources = context.getResources();
      }

      // A fresh BitmapDrawable is built on every read. Null is returned when the bitmap is absent
      // or the context has been collected.
      return bitmap != null && resources != null ? new BitmapDrawable(resources, bitmap) : null;
   }

   @Override
   public final void put(int index, Drawable drawable) {
      Bitmap bitmap = null;
      if(drawable instanceof BitmapDrawable) {
         bitmap = ((BitmapDrawable)drawable).getBitmap();
      } else {
         // Render other drawables into a bitmap of at least 1x1
         int width = drawable.getIntrinsicWidth();
         if(width <= 0) {
            width = 1;
         }

         int height = drawable.getIntrinsicHeight();
         if(height <= 0) {
            height = 1;
         }

         // A drawable with no intrinsic size, say -1 by -1, is drawn into a 1x1 bitmap.
         Bitmap rendered = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
         Canvas canvas = new Canvas(rendered);
         drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
         drawable.draw(canvas);
         bitmap = rendered;
      }

      if(bitmap != null) {
         this.cache.set(Integer.toString(index), bitmap);
      }

   }

   @Override
   public final boolean contains(int index) {
      // Unlike get, this needs no context, so it can be true while get returns null.
      return this.cache.get(Integer.toString(index)) != null;
   }
}
