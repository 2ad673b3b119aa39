/*
 * Stores drawables by integer index for the icon loader, with get, put and test.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import android.graphics.drawable.Drawable;

public interface DrawableCache {
   Drawable get(int index);

   void put(int index, Drawable drawable);

   boolean contains(int index);
}
