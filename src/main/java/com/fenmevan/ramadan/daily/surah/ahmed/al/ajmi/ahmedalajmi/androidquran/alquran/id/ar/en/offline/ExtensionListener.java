package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

/**
 * Told by an ActivityExtension of what it does; no extension here calls it.
 */
interface ExtensionListener {
}
