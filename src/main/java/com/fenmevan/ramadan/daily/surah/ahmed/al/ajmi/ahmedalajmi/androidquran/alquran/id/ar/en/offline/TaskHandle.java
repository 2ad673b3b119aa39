/*
 * Reduces a cancellable task to one method, so the screen can hold it without knowing its type.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

/**
 * A running task that the screen keeps so that it can cancel it; AsyncTask gives cancel(boolean).
 */
interface TaskHandle {
   boolean cancel(boolean mayInterruptIfRunning);
}
