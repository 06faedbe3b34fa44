// Stand-in for the ProtocolLib API.
package com.comphenix.protocol.wrappers;

public final class EnumWrappers {
    private EnumWrappers() {
    }

    public enum ScoreboardAction {
        CHANGE, REMOVE
    }
}
