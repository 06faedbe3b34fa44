// Stand-in for CraftBukkit 1.8.8's CraftScoreboard: objectives with their display slots, and teams.
package org.bukkit.craftbukkit.v1_8_R3.scoreboard;

import java.util.*;

import org.bukkit.scoreboard.*;

/**
 * Objective and team names are ignored here, so null, over-long or duplicate names are accepted,
 * unlike CraftBukkit, which throws IllegalArgumentException for each.
 */
public class CraftScoreboard implements Scoreboard {
    private final Set<Objective> objectives = new LinkedHashSet<>();
    private final Set<Team> teams = new LinkedHashSet<>();

    public Set<Objective> getObjectives() { return new LinkedHashSet<>(objectives); }
    public Set<Team> getTeams() { return new LinkedHashSet<>(teams); }

    public Objective registerNewObjective(String name, String criteria) {
        Objective objective = new Objective() {
            private DisplaySlot slot;

            public DisplaySlot getDisplaySlot() {
                check(objectives, this);
                return slot;
            }

            // One objective a slot: the one that held it leaves it.
            public void setDisplaySlot(DisplaySlot slot) {
                check(objectives, this);
                if (slot != null) for (Objective o : getObjectives()) if (o.getDisplaySlot() == slot) o.setDisplaySlot(null);
                this.slot = slot;
            }

            public void unregister() {
                check(objectives, this);
                objectives.remove(this);
            }
        };
        objectives.add(objective);
        return objective;
    }

    public Team registerNewTeam(String name) {
        Team team = new Team() {
            public void unregister() {
                check(teams, this);
                teams.remove(this);
            }
        };
        teams.add(team);
        return team;
    }

    private static void check(Set<?> set, Object component) {
        if (!set.contains(component)) throw new IllegalStateException("Unregistered scoreboard component");
    }
}
