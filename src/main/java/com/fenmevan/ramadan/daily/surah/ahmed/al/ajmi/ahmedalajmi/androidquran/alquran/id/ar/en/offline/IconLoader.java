/*
 * Loads icons from a typed-array resource off the main thread. Requests are queued under the
 * worker's lock and drained by an IconWorker on a fresh thread. Results go through the shared
 * cache and are posted back through a Handler made on the thread that built the loader. Context
 * and typed array are held weakly, and the worker reloads the array once it has been collected.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconLoader {
   /**
    * Created in the field initializer, so it binds to the looper of the constructing thread, which
    * must have one.
    */
   final Handler handler = new Handler();
   final DrawableCache cache;
   final IconWorker worker;
   final ArrayList<IconRequest> queue;
   WeakReference<Context> contextRef;
   WeakReference<TypedArray> iconsRef;
   private int iconsResId;
   Thread thread;

   IconLoader(DrawableCache cache, Context context) {
      this.worker = new IconWorker(this);
      // This thread is not started here; each load call replaces it.
      this.thread = new Thread(this.worker);
      this.cache = cache;
      this.queue = new ArrayList<IconRequest>();
      this.iconsResId = R.array.activity_000_icons;
      this.contextRef = new WeakReference<Context>(context);
      Resources resources = context.getResources();
      if(resources != null) {
         this.iconsRef = new WeakReference<TypedArray>(resources.obtainTypedArray(R.array.activity_000_icons));
      }

   }

   /**
    * Queues the icon at this index of the array for the callback. Each call starts a worker
    * thread that drains the queue, so a request added while another thread finishes is not lost.
    */
   final void load(int index, DrawableCallback callback) {
      IconRequest request = new IconRequest(this);
      request.index = index;
      request.callback = callback;
      synchronized(this.worker) {
         this.queue.add(request);
      }
      this.thread = new Thread(this.worker);
      this.thread.start();
   }

   public final void recycle() {
      if(this.iconsRef != null) {
         TypedArray icons = this.iconsRef.get();
         if(icons != null) {
            icons.recycle();
         }
      }

   }

   public final void reload(Resources resources) {
      this.recycle();
      if(resources != null) {
         this.iconsRef = new WeakReference<TypedArray>(resources.obtainTypedArray(this.iconsResId));
      }

   }
}
