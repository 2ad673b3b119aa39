/*
 * An empty type, constructible only within this package.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

public final class SharedObject {
   SharedObject() {
   }
}
