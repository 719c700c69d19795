/*
 * Connects the market to server events. At server start, MarketService loads its state from the
 * server. The market command tree is registered, and each login may bring a one-time welcome.
 * Every handler shares the MarketService.INSTANCE object. /market opens a MarketMenu for the
 * calling player. Reload and clear only call the service and report the outcome in chat.
 */
package com.galtario.cogcapturemarket;

import com.galtario.cogcapturemarket.market.MarketService;
import com.galtario.cogcapturemarket.menu.MarketMenu;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server-side only: everything hangs off game events, so nothing is registered on the mod bus.
 */
@Mod(CogCaptureMarket.MODID)
public class CogCaptureMarket {
    public static final String MODID = "cogcapturemarket";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    public CogCaptureMarket() {
        // The service gets the server object from this event, since the constructor has no server
        // to pass.
        NeoForge.EVENT_BUS.addListener(ServerStartingEvent.class, event -> MarketService.INSTANCE.load(event.getServer()));
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, this::registerCommands);
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedInEvent.class, this::welcome);
    }

    /**
     * Reload and clear are for operators (level 2). Clear accepts any id the market can price, so
     * an unknown or non-vanilla id is refused.
     */
    private void registerCommands(RegisterCommandsEvent event) {
        // The bare /market node calls getPlayerOrException, which throws a CommandSyntaxException
        // for a source with no player such as the console, so only players can open the screen.
        event.getDispatcher().register(Commands.literal("market")
                .executes(context -> openMarket(context.getSource().getPlayerOrException()))
                .then(Commands.literal("reload").requires(source -> source.hasPermission(2))
                        .executes(context -> {
                            MarketService.INSTANCE.reload();
                            // The true flag asks Minecraft to also echo the success message to
                            // other operators and the server log.
                            context.getSource().sendSuccess(() -> Component.literal("Market config reloaded.").withStyle(ChatFormatting.GREEN), true);
                            return 1;
                        }))
                .then(Commands.literal("clear").requires(source -> source.hasPermission(2))
                        .then(Commands.argument("item", ResourceLocationArgument.id())
                                .executes(context -> {
                                    // The id is passed on in its string form, e.g. minecraft:coal,
                                    // which is the form entry and clearStock take.
                                    String id = ResourceLocationArgument.getId(context, "item").toString();
                                    if (MarketService.INSTANCE.entry(id).isEmpty()) {
                                        context.getSource().sendFailure(Component.literal("Unknown market item: " + id));
                                        // A refusal returns 0 and leaves all stock as it was; e.g.
                                        // /market clear pixelmon:poke_ball only reports the
                                        // unknown item.
                                        return 0;
                                    }
                                    MarketService.INSTANCE.clearStock(id);
                                    context.getSource().sendSuccess(() -> Component.literal("Cleared market stock of " + id + ".").withStyle(ChatFormatting.GREEN), true);
                                    return 1;
                                }))));
    }

    private int openMarket(ServerPlayer player) {
        // The factory ignores its own player argument p and builds the menu for the captured
        // command sender; SimpleMenuProvider supplies the window id and inventory when openMenu
        // creates the screen.
        player.openMenu(new SimpleMenuProvider((id, inventory, p) -> new MarketMenu(id, inventory, player), Component.literal("Cog & Capture Market")));
        return 1;
    }

    /**
     * markWelcomed persists the player, so the message comes once ever, not once per server run.
     */
    private void welcome(PlayerEvent.PlayerLoggedInEvent event) {
        // The pattern both filters and casts: a login whose entity is not a ServerPlayer is
        // skipped.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // markWelcomed gives false for a player already recorded, so every later login sends
        // nothing.
        if (!MarketService.INSTANCE.markWelcomed(player)) return;
        player.sendSystemMessage(Component.literal("Welcome! Type /market to buy and sell vanilla items for PokéDollars.").withStyle(ChatFormatting.GOLD));
    }
}
