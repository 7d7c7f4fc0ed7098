/*
 * Handles the accept command for players. If a consent row already marks them accepted, it sends
 * the configured repeat lines. Otherwise it inserts a row with name, UUID, host name, accepted=1
 * and the current time, then confirms with a prefixed message.
 */
package sk.QuateTra.GDPR.cmds;

import java.util.List;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

import sk.QuateTra.GDPR.Main;

public class accept_gdpr extends Command {

    public accept_gdpr() {
        // The command name is read once at construction, so renaming it in config needs a reload.
        super(Main.config.getConfig().getString("Settings.accept_gdpr_command"));
    }

    private String getPrefix() {
        return Main.config.getConfig().getString("Settings.gdpr_prefix").replace("&", "§");
    }

    @Override
    public void execute(CommandSender commandSender, String[] args) {

        // Console and other non-player senders are ignored without a reply.
        if (!(commandSender instanceof ProxiedPlayer))
            return;
        ProxiedPlayer p = (ProxiedPlayer) commandSender;

        // Any argument, e.g. "/accept x", makes the command do nothing.
        if (args.length == 0) {
            if (Main.i.gdprAccepted(p.getName())) {
                List<String> text = Main.config.getConfig().getStringList("Messages.gdpr_accepted_again");
                for (String s : text) {
                    p.sendMessage(s.replace("&", "§").replace("{Player}", p.getName()));
                }
                return;
            }
            // escape backslashes and quotes so the values can't break out of the SQL string literals
            String safeName = String.valueOf(p.getName()).replace("\\", "\\\\").replace("'", "\\'");
            String safeHost = String.valueOf(p.getAddress().getHostName()).replace("\\", "\\\\").replace("'", "\\'");
            // INSERT IGNORE makes MySQL skip the row on ignorable errors instead of failing.
            Main.mySQL.update("INSERT IGNORE INTO " + Main.config.getConfig().getString("MySQL.database_table") + "(username, uuid, address, accepted, time) VALUES ('"
                    + safeName + "', '" + p.getUniqueId() + "', '" + safeHost + "', '1','" + System.currentTimeMillis() + "')");
            // The prefix and message both have & turned into the § colour-code marker.
            p.sendMessage(getPrefix() + Main.config.getConfig().getString("Messages.gdpr_accepted").replace("&", "§"));
        }
    }
}
