/*
 * Lists the states of a background task, from pending to a final outcome.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

enum TaskStatus {
   PENDING, RUNNING, DONE, CANCELLED, ERROR
}
