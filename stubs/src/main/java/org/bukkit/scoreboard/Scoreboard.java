// Stand-in for the Bukkit 1.8.8 API.
package org.bukkit.scoreboard;

import java.util.Set;

/**
 * Bukkit's Scoreboard also declares registerNewObjective, getTeam and more.
 */
public interface Scoreboard {
    Set<Objective> getObjectives();

    Set<Team> getTeams();
}
