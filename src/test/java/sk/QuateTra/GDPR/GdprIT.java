/*
 * Integration tests that put the built plugin jar into a temporary proxy folder and run
 * ProxyStandIn there. They feed it player lines on stdin and compare what it prints to stdout. One
 * test also reads the MySQL database at localhost:3306 directly. Each test uses a fresh temporary
 * directory, except the restart test, which runs twice in one directory to check what persists.
 */
package sk.QuateTra.GDPR;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.*;
import java.sql.*;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class GdprIT {

    /**
     * A name unique to each test instance, built from nanoTime in base 36, keeps rows that earlier
     * runs left in the shared database from matching.
     */
    final String name = "P" + Long.toString(System.nanoTime(), 36);
    final String p = "[" + name + "] ";

    // the README's start, in dir, fed with these lines
    static String run(Path dir, String... lines) throws Exception {
        Files.createDirectories(dir.resolve("plugins"));
        // REPLACE_EXISTING lets a second run reuse a directory that already holds the jar.
        Files.copy(Paths.get("target/GDPR.jar"), dir.resolve("plugins/GDPR.jar"), StandardCopyOption.REPLACE_EXISTING);
        Process proxy = new ProcessBuilder("java", "-cp", new String(Files.readAllBytes(Paths.get("target/classpath"))),
                new File("stubs/ProxyStandIn.java").getAbsolutePath()).directory(dir.toFile())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        try (OutputStream in = proxy.getOutputStream()) {
            in.write((String.join("\n", lines) + "\n").getBytes(UTF_8));
        }
        return new String(proxy.getInputStream().readAllBytes(), UTF_8);
    }

    @Test
    void connectShowsPromptWithButtons() throws Exception {
        // The expected output is a rule line, the greeting and the prompt, then the two buttons as
        // serialized chat JSON, then a closing rule. Single quotes are swapped for the double
        // quotes JSON needs.
        assertEquals(p + "§8§m----------\n" + p + "§7Hi §e" + name + "§7, we store your name, UUID and address.\n"
                + p + "§7Accept the GDPR to play.\n" + p + ("{'extra':[{'clickEvent':{'action':'run_command','value':'/accept_gdpr'},"
                + "'hoverEvent':{'action':'show_text','value':[{'text':'§aAccept the GDPR'}]},'text':'§a[Accept] '},"
                + "{'clickEvent':{'action':'run_command','value':'/decline_gdpr'},'hoverEvent':{'action':'show_text',"
                + "'value':[{'text':'§cDecline and leave'}]},'text':'§c[Decline]'}],'text':''}").replace('\'', '"') + "\n"
                + p + "§8§m----------\n", run(Files.createTempDirectory("gdpr"), name));
    }

    @Test
    void acceptStoresThePlayerOnce() throws Exception {
        // Only the last two lines are compared. The database check below then requires exactly one
        // row, even though accept ran several times.
        String out = run(Files.createTempDirectory("gdpr"), name, name + " /accept_gdpr x", name + " /accept_gdpr", name + " /accept_gdpr", name);
        assertTrue(out.endsWith(p + "§8[§aGDPR§8] §aThank you!\n" + p + "§7You already accepted, §e" + name + "§7.\n"), out);
        try (Connection c = DriverManager.getConnection("jdbc:mysql://localhost:3306/gdpr", "gdpr", "gdpr");
                PreparedStatement st = c.prepareStatement("SELECT uuid, address, accepted FROM gdpr_players WHERE username = ?")) {
            st.setString(1, name);
            ResultSet rs = st.executeQuery();
            assertTrue(rs.next());
            assertEquals(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8)) + " localhost 1",
                    rs.getString(1) + " " + rs.getString(2) + " " + rs.getInt(3));
            // A second row would mean a repeated accept inserted the player again.
            assertFalse(rs.next());
        }
    }

    @Test
    void declineKicksOnlyWhoHasNotAccepted() throws Exception {
        // The first player declines without accepting and is kicked. The second player accepts and
        // then declines, and the decline prints nothing.
        assertEquals(name + " left the proxy: §cYou must accept the GDPR.\n" + "[" + name + "a] §8[§aGDPR§8] §aThank you!\n",
                run(Files.createTempDirectory("gdpr"), name + " /decline_gdpr", name + "a /accept_gdpr", name + "a /decline_gdpr"));
    }

    @Test
    void restartKeepsEditedConfigAndAcceptance() throws Exception {
        Path dir = Files.createTempDirectory("gdpr");
        // The first run creates plugins/GDPR/config.yml from the jar's bundled resource.
        run(dir, name + " /accept_gdpr");
        Path config = dir.resolve("plugins/GDPR/config.yml");
        // This edits the thank-you text on disk between runs, so the second run shows whether the
        // file is reloaded or overwritten.
        Files.write(config, new String(Files.readAllBytes(config), UTF_8).replace("Thank you", "Welcome").getBytes(UTF_8));
        // The new player b sees the edited text. The first player's acceptance survives the
        // restart. Player c is kicked for declining.
        assertEquals("[" + name + "b] §8[§aGDPR§8] §aWelcome!\n" + p + "§7You already accepted, §e" + name + "§7.\n"
                + name + "c left the proxy: §cYou must accept the GDPR.\n",
                run(dir, name + "b /accept_gdpr", name + " /accept_gdpr", name, name + "c /decline_gdpr"));
    }
}
