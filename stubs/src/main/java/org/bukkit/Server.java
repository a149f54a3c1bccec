// Stand-in of the Bukkit API's Server, with the members this project calls.
package org.bukkit;

import java.util.Collection;
import java.util.Set;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    Collection<? extends Player> getOnlinePlayers();

    int broadcastMessage(String message);

    boolean hasWhitelist();

    Set<OfflinePlayer> getWhitelistedPlayers();

    Set<OfflinePlayer> getBannedPlayers();

    Set<OfflinePlayer> getOperators();

    BukkitScheduler getScheduler();

    boolean dispatchCommand(CommandSender sender, String commandLine);

    CommandSender getConsoleSender();

    PluginManager getPluginManager();
}
