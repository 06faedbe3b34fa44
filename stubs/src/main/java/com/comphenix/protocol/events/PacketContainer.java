// Stand-in for the ProtocolLib API.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.EnumWrappers;

public class PacketContainer {
    private final PacketType type;
    private final StructureModifier<String> strings;
    private final StructureModifier<Integer> integers;
    private final StructureModifier<EnumWrappers.ScoreboardAction> scoreboardActions;

    public PacketContainer(PacketType type) {
        this.type = type;
        // Fixed slot counts come from PacketType, where ProtocolLib reads the packet object's own
        // fields through reflection.
        strings = new StructureModifier<>(type.fieldCount(String.class), null);
        integers = new StructureModifier<>(type.fieldCount(Integer.class), 0);
        scoreboardActions = new StructureModifier<>(type.fieldCount(EnumWrappers.ScoreboardAction.class), null);
    }

    public PacketType getType() {
        return type;
    }

    public StructureModifier<String> getStrings() {
        return strings;
    }

    public StructureModifier<Integer> getIntegers() {
        return integers;
    }

    public StructureModifier<EnumWrappers.ScoreboardAction> getScoreboardActions() {
        return scoreboardActions;
    }
}
