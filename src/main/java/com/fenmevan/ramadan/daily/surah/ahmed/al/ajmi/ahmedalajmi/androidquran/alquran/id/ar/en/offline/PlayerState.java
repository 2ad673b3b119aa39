/*
 * The player states that AudioService tracks for gating its calls and position queries.
 */
package com.fenmevan.ramadan.daily.surah.ahmed.al.ajmi.ahmedalajmi.androidquran.alquran.id.ar.en.offline;

/**
 * The states of the player in AudioService: Idle while nothing is loaded, Error after the player
 * failed.
 */
enum PlayerState {
   Idle, Prepared, Playing, Paused, Completed, Error
}
