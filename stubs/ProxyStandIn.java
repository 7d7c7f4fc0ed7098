// A plain stand-in for the BungeeCord proxy (served by no registry), not the proxy: it loads ./plugins through
// bungeecord-api's PluginManager, then reads lines "<name>" (connects) and "<name> /<command> [args]" (runs it).
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.mockito.Mockito.*;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.plugin.*;
import net.md_5.bungee.chat.ComponentSerializer;

public class ProxyStandIn {

    static final Map<String, ProxiedPlayer> players = new HashMap<>();
    static final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, UTF_8);

    public static void main(String[] args) throws IOException {
        ProxyServer proxy = mock(ProxyServer.class, RETURNS_DEEP_STUBS);
        when(proxy.getLogger()).thenReturn(Logger.getLogger("Proxy"));
        when(proxy.getPluginsFolder()).thenReturn(new File("plugins"));
        when(proxy.getPlayer(anyString())).thenAnswer(a -> players.get(a.getArgument(0)));
        PluginManager pm = new PluginManager(proxy);
        when(proxy.getPluginManager()).thenReturn(pm);
        ProxyServer.setInstance(proxy);
        pm.registerCommand(null, new Command("gkick") {
            public void execute(CommandSender sender, String[] words) {
                proxy.getPlayer(words[0]).disconnect(String.join(" ", Arrays.copyOfRange(words, 1, words.length)));
            }
        });
        pm.detectPlugins(new File("plugins"));
        pm.loadPlugins();
        pm.enablePlugins();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.split(" ", 2);
            // Players are never removed from this map, so a kicked name keeps running commands and
            // getPlayer still finds it. BungeeCord drops disconnected players instead.
            ProxiedPlayer p = players.computeIfAbsent(words[0], ProxyStandIn::player);
            if (words.length == 1) {
                // The event gets a null target server, whereas BungeeCord passes the server being
                // joined.
                pm.callEvent(new ServerConnectEvent(p, null));
            } else {
                pm.dispatchCommand(p, words[1].substring(1));
            }
        }
        for (Plugin plugin : pm.getPlugins()) {
            plugin.onDisable();
        }
    }

    static ProxiedPlayer player(String name) {
        return mock(ProxiedPlayer.class, a -> {
            Object arg = a.getRawArguments().length > 0 ? a.getRawArguments()[0] : null;
            switch (a.getMethod().getName()) {
                case "getName": return name;
                // Every player gets the offline-mode UUID, which BungeeCord assigns only when
                // online mode is off.
                case "getUniqueId": return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8));
                case "getAddress": return new InetSocketAddress(InetAddress.getLoopbackAddress(), 25565);
                case "sendMessage": out.println("[" + name + "] " + (arg instanceof String ? arg : ComponentSerializer.toString((BaseComponent[]) arg)));
                    return null;
                case "disconnect": out.println(name + " left the proxy: " + arg);
                    return null;
                default: return RETURNS_DEFAULTS.answer(a);
            }
        });
    }
}
