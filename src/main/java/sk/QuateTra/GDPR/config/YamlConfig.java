/*
 * Loads a YAML file from the plugin's data folder, first copying the bundled resource with the
 * same file name there when the file does not exist yet. saveDefaultConfig must run before
 * getConfig or saveConfig, because config stays null until it loads. saveConfig writes the
 * in-memory Configuration back to that same file.
 */
package sk.QuateTra.GDPR.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class YamlConfig {

    private final Plugin plugin;
    private final File file;
    private Configuration config;

    public YamlConfig(String name, Plugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), name);
    }

    public void saveDefaultConfig() {
        try {
            if (!file.exists()) {
                plugin.getDataFolder().mkdirs();
                // The resource is looked up by the file's last name part only, so a name with a
                // subfolder still reads a top-level resource.
                try (InputStream in = plugin.getResourceAsStream(file.getName())) {
                    Files.copy(in, file.toPath());
                }
            }
            // This loads even when the file already existed, so edits made on disk are kept. On an
            // IOException the stack trace is printed and config keeps its previous value.
            config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Configuration getConfig() {
        return config;
    }

    public void saveConfig() throws IOException {
        ConfigurationProvider.getProvider(YamlConfiguration.class).save(config, file);
    }
}
