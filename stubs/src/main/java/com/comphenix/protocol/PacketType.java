// Stand-in for the ProtocolLib API.
package com.comphenix.protocol;

public class PacketType {
    private final String name;
    private final int strings;
    private final int integers;
    private final int scoreboardActions;

    private PacketType(String name, int strings, int integers, int scoreboardActions) {
        this.name = name;
        this.strings = strings;
        this.integers = integers;
        this.scoreboardActions = scoreboardActions;
    }

    // Field counts of the 1.8 packet, by type: what a PacketContainer of this type can hold.
    public int fieldCount(Class<?> type) {
        // Not in ProtocolLib's PacketType; any type other than String or Integer gets the
        // scoreboard-action count.
        return type == String.class ? strings : type == Integer.class ? integers : scoreboardActions;
    }

    public String toString() {
        return name;
    }

    public static class Play {
        public static class Server {
            public static final PacketType SCOREBOARD_OBJECTIVE = new PacketType("SCOREBOARD_OBJECTIVE", 2, 1, 0);
            public static final PacketType SCOREBOARD_SCORE = new PacketType("SCOREBOARD_SCORE", 2, 1, 1);
            public static final PacketType SCOREBOARD_DISPLAY_OBJECTIVE = new PacketType("SCOREBOARD_DISPLAY_OBJECTIVE", 1, 1, 0);
        }
    }
}
