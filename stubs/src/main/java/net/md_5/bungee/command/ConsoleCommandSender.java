// Stand-in for BungeeCord's console sender, which lives in the proxy itself (bungeecord-proxy, not served).
package net.md_5.bungee.command;

import java.util.Collection;
import java.util.Collections;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.BaseComponent;

public final class ConsoleCommandSender implements CommandSender {
    private static final ConsoleCommandSender INSTANCE = new ConsoleCommandSender();

    public static CommandSender getInstance() {
        return INSTANCE;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    @Deprecated
    public void sendMessage(String message) {
        // Printed straight to standard output, where BungeeCord's console sends the text through
        // the proxy logger at INFO.
        System.out.println(message);
    }

    @Override
    @Deprecated
    public void sendMessages(String... messages) {
        for (String message : messages) sendMessage(message);
    }

    @Override
    public void sendMessage(BaseComponent... message) {
        System.out.println(BaseComponent.toLegacyText(message));
    }

    @Override
    public void sendMessage(BaseComponent message) {
        System.out.println(message.toLegacyText());
    }

    @Override
    public Collection<String> getGroups() {
        return Collections.emptySet();
    }

    @Override
    public void addGroups(String... groups) {
        throw new UnsupportedOperationException("Console may not have groups");
    }

    @Override
    public void removeGroups(String... groups) {
        throw new UnsupportedOperationException("Console may not have groups");
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public void setPermission(String permission, boolean value) {
        throw new UnsupportedOperationException("Console has all permissions");
    }

    @Override
    public Collection<String> getPermissions() {
        return Collections.emptySet();
    }
}
