/*
 * Prompts players who have not accepted each time they connect to a backend server. The prompt is
 * a framing line, the configured text lines, one line with clickable accept and decline buttons,
 * and a closing framing line. The buttons run the command names read from config, tying this
 * prompt to the two command classes.
 */
package sk.QuateTra.GDPR.listeners;

import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

import sk.QuateTra.GDPR.Main;

public class listeners implements Listener {

    @EventHandler
    public void onJoin(ServerConnectEvent e) {
        ProxiedPlayer p = e.getPlayer();
        // Each connect costs one database query through gdprAccepted.
        if (!Main.i.gdprAccepted(p.getName())) {
            p.sendMessage(Main.config.getConfig().getString("Messages.lineup").replace("&", "§"));
            messages(p);
            p.sendMessage(Main.config.getConfig().getString("Messages.linedown").replace("&", "§"));
        }
    }

    /**
     * Builds and sends the prompt body. The text lines support {Player}, and the buttons are sent
     * last.
     */
    public void messages(ProxiedPlayer p) {

        TextComponent acceptButton = new TextComponent();
        acceptButton.setText(Main.config.getConfig().getString("Messages.gdpr_accepted_button").replace("&", "§"));
        acceptButton.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(Main.config.getConfig().getString("Messages.gdpr_accepted_button_hover").replace("&", "§")).create()));
        // The click runs "/" plus the configured accept command name, so clicking behaves like
        // typing the command.
        acceptButton.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/" + Main.config.getConfig().getString("Settings.accept_gdpr_command").replace("&", "§")));

        TextComponent declineButton = new TextComponent();
        declineButton.setText(Main.config.getConfig().getString("Messages.gdpr_declined_button").replace("&", "§"));
        declineButton.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(Main.config.getConfig().getString("Messages.gdpr_declined_button_hover").replace("&", "§")).create()));
        // Unlike the accept button, this command name gets no & replacement.
        declineButton.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/" + Main.config.getConfig().getString("Settings.decline_gdpr_command")));

        List<String> text = Main.config.getConfig().getStringList("Messages.player_message");
        for (String s : text) {
            p.sendMessage(s.replace("&", "§").replace("{Player}", p.getName()));
        }
        // Both buttons go out as one component array, so they appear side by side on one chat line
        // with no separator.
        p.sendMessage(new BaseComponent[]{acceptButton, declineButton});
    }
}
