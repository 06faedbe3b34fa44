// Stand-in for the ProtocolLib API.
package com.comphenix.protocol;

import java.lang.reflect.InvocationTargetException;

import com.comphenix.protocol.events.PacketContainer;
import org.bukkit.entity.Player;

public interface ProtocolManager {
    PacketContainer createPacket(PacketType type);

    void sendServerPacket(Player receiver, PacketContainer packet) throws InvocationTargetException;

    void sendServerPacket(Player receiver, PacketContainer packet, boolean filters) throws InvocationTargetException;
}
