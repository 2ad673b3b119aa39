package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

/**
 * Owner of Entry objects; nothing needs members of it.
 */
interface EntryStore {
}
