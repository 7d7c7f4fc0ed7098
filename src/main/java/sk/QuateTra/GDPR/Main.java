/*
 * Bootstraps a BungeeCord proxy plugin that records players' consent in MySQL. onEnable loads
 * config.yml, opens a database connection, registers a listener plus the accept and decline
 * commands, and creates the consent table. The static fields i, mySQL and config are shared with
 * the commands and listener, so they must be set before those objects are built. gdprAccepted
 * looks a player up by username and is reused by every other class.
 */
package sk.QuateTra.GDPR;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.config.Configuration;

import sk.QuateTra.GDPR.cmds.accept_gdpr;
import sk.QuateTra.GDPR.cmds.decline_gdpr;
import sk.QuateTra.GDPR.config.YamlConfig;
import sk.QuateTra.GDPR.listeners.listeners;
import sk.QuateTra.GDPR.storage.MySQL;

public class Main extends Plugin implements Listener {

    /**
     * Static handles set in onEnable; anything reading them before that point would find null.
     */
    public static Main i;
    public static MySQL mySQL;
    public static YamlConfig config;

    @Override
    public void onEnable() {

        i = this;

        // saveDefaultConfig runs before any read so a first start gets default keys rather than
        // nulls.
        config = new YamlConfig("config.yml", i);
        config.saveDefaultConfig();

        // The port is fixed at 3306; only host, database and credentials come from config.
        mySQL = new MySQL(config.getConfig().getString("MySQL.host"), 3306, config.getConfig().getString("MySQL.database"),
                config.getConfig().getString("MySQL.username"), config.getConfig().getString("MySQL.password"));
        mySQL.open();

        PluginManager pm = getProxy().getPluginManager();
        pm.registerListener(this, this);
        pm.registerListener(this, new listeners());

        // Both command constructors read their names from Main.config, so registration must follow
        // the config load.
        pm.registerCommand(this, new accept_gdpr());
        pm.registerCommand(this, new decline_gdpr());

        // Schema: username, uuid and address text, accepted flag, and time as a long (epoch
        // milliseconds from the accept command).
        mySQL.update("CREATE TABLE IF NOT EXISTS `" + config.getConfig().getString("MySQL.database_table") + "` " + "(`id` INT(11) NOT NULL AUTO_INCREMENT , " + "`username` VARCHAR(200) NOT NULL , " + "`uuid` TEXT NOT NULL , " + "`address` TEXT NOT NULL , " +
                "`accepted` INT(5) NOT NULL , " + "`time` BIGINT NOT NULL , PRIMARY KEY (`id`));");

    }

    public Configuration getConfig() {
        return config.getConfig();
    }

    public boolean gdprAccepted(String username) {
        // escape backslashes and quotes so the name can't break out of the SQL string literal
        String safeUsername = String.valueOf(username).replace("\\", "\\\\").replace("'", "\\'");
        // Only the first row with this username is examined; later duplicates are ignored.
        try (ResultSet rs = mySQL.query("SELECT * FROM " + config.getConfig().getString("MySQL.database_table") + " WHERE username='" + safeUsername + "'")) {
            if (!rs.next())
                return false;
            // Any value other than exactly 1, such as 0, counts as not accepted.
            if (!(rs.getInt("accepted") == 1))
                return false;
            return true;
        } catch (SQLException e) {
            // A database error is logged and treated as not accepted, so the player is prompted
            // again.
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onDisable() {
        try {
            config.saveConfig();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Config is saved before the connection is closed; a save failure is logged and does not
        // stop the close.
        mySQL.close();
    }
}
