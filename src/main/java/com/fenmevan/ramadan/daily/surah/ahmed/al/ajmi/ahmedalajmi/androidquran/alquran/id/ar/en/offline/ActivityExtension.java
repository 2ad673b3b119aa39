/*
 * Declares the contract for an optional slot in an activity: a subclass reports whether it is
 * available and its type, fills a container in load, and attaches to a view.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A slot that an activity fills with extra content, such as an ad; load answers whether it did.
 */
public abstract class ActivityExtension {
   protected abstract boolean isAvailable();

   protected abstract int getType();

   /**
    * Returns false when it added nothing; the player screen then hides the container it passed in.
    */
   public abstract boolean load(Activity activity, ViewGroup group, ExtensionListener listener);

   protected abstract boolean attach(Activity activity, View view);
}
