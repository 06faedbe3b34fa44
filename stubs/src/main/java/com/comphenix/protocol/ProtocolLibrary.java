// Stand-in for the ProtocolLib API.
package com.comphenix.protocol;

public final class ProtocolLibrary {
    private static ProtocolManager protocolManager;

    private ProtocolLibrary() {
    }

    public static ProtocolManager getProtocolManager() {
        return protocolManager;
    }

    // Set by the host server once, before any plugin asks for the manager.
    public static void setProtocolManager(ProtocolManager manager) {
        protocolManager = manager;
    }
}
