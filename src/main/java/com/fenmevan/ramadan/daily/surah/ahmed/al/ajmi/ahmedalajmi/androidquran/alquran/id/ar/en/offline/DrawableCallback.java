/*
 * Receives a drawable once the icon loader has it ready.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
   void onDrawableLoaded(Drawable drawable);
}
