// Stand-in for the Bukkit 1.8.8 API.
package org.bukkit;

public enum Sound {
    CLICK, LEVEL_UP, ORB_PICKUP, NOTE_PIANO, NOTE_BASS, NOTE_BASS_GUITAR, NOTE_BASS_DRUM, NOTE_SNARE_DRUM, NOTE_STICKS, NOTE_PLING
}
