/* Stand-in for Minecraft's PlayerList, not the real game: the players online. */
package net.minecraft.server.players;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final Map<UUID, ServerPlayer> players = new LinkedHashMap<>();

    public ServerPlayer getPlayer(UUID id) {
        return players.get(id);
    }

    /**
     * Only maps the player by UUID, unlike the game, whose version also runs the login.
     */
    public void placeNewPlayer(ServerPlayer player) {
        players.put(player.getUUID(), player);
    }

    public void remove(ServerPlayer player) {
        players.remove(player.getUUID());
    }
}
