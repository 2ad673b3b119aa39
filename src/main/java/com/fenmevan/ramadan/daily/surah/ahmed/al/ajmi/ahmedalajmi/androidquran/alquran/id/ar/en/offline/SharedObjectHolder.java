/*
 * Holds one SharedObject instance, created when this class initialises.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

final class SharedObjectHolder {
   public static final SharedObject INSTANCE = new SharedObject();
}
