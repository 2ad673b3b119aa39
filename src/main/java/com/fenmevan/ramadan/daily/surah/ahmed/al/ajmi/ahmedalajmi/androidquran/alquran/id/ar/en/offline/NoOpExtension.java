/*
 * An activity extension that does nothing. It reports itself unavailable with type 0, and its load
 * and attach both return false without touching the activity or views.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpExtension extends ActivityExtension {
   @Override
   protected final boolean isAvailable() {
      return false;
   }

   @Override
   protected final int getType() {
      return 0;
   }

   @Override
   public final boolean load(Activity activity, ViewGroup group, ExtensionListener listener) {
      return false;
   }

   @Override
   protected final boolean attach(Activity activity, View view) {
      return false;
   }
}
