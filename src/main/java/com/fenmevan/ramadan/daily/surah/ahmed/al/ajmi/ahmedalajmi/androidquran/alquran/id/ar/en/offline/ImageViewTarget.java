/*
 * Sets a loaded icon on an image view only while the view's tag still holds this target's index. A
 * view since tagged for another index therefore ignores late results.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageViewTarget implements DrawableCallback {
   private final SoftReference<ImageView> viewRef;
   private final int index;

   public ImageViewTarget(ImageView view, int index) {
      this.viewRef = new SoftReference<ImageView>(view);
      this.index = index;
   }

   @Override
   public final void onDrawableLoaded(Drawable drawable) {
      ImageView view = this.viewRef.get();
      if(view != null) {
         Object tag = view.getTag();
         // Only apply the drawable if the view still waits for this index
         if(tag instanceof Integer && ((Integer)tag).intValue() == this.index) {
            // Clearing the tag makes a second delivery for the same index do nothing.
            view.setTag(null);
            view.setImageDrawable(drawable);
         }

      }
   }
}
