/*
 * Handles the decline command by having the console run a configured command for players who have
 * not accepted.
 */
package sk.QuateTra.GDPR.cmds;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

import sk.QuateTra.GDPR.Main;

public class decline_gdpr extends Command {

    public decline_gdpr() {
        super(Main.config.getConfig().getString("Settings.decline_gdpr_command"));
    }


    @Override
    public void execute(CommandSender commandSender, String[] args) {

        if (!(commandSender instanceof ProxiedPlayer))
            return;
        ProxiedPlayer p = (ProxiedPlayer) commandSender;

        if (args.length == 0) {
            // Players who already accepted get no effect and no reply.
            if (!Main.i.gdprAccepted(p.getName())) {
                // Runs as console, so it has console permissions. With the template "kick
                // {Player}" and player Steve, the console runs "kick Steve"; {Uuid} and {Address}
                // are filled the same way.
                ProxyServer.getInstance().getPluginManager().dispatchCommand(ProxyServer.getInstance().getConsole(),
                        Main.config.getConfig().getString("Settings.decline_gdpr").replace("{Player}", p.getName()).replace("{Uuid}", p.getUniqueId()+"")
                        .replace("{Address}", p.getAddress().getHostName()).replace("&", "§"));
            }
        }
    }
}
