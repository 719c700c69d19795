package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.pixelmonmod.pixelmon.api.economy.BankAccount;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

/**
 * Stand-in for the game server with NeoForge: creates the @Mod class named by the first argument,
 * starts on the folder in the second (default run/), then plays typed lines from standard input.
 */
public final class Main {
    private static final String USAGE = "usage: join <name> <balance> | op <name> | give <name> <item> <count> [custom name]"
            + " | cmd <name> <command> | console <command> | click <name> <slot> <button> [shift|double]"
            + " | close <name> | show <name> | stop";

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        Class<?> modClass = Class.forName(args[0]);
        if (!modClass.isAnnotationPresent(Mod.class)) throw new IllegalArgumentException(args[0] + " has no @Mod");
        modClass.getDeclaredConstructor().newInstance();
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(new MinecraftServer(Path.of(args.length > 1 ? args[1] : "run"))));
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        // Posted after ServerStartingEvent here; the game posts it earlier, while it loads server
        // resources, before the server starts.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        Map<String, ServerPlayer> players = new HashMap<>();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !line.trim().equals("stop"); line = input.readLine()) {
            String[] words = line.trim().split("\\s+", 3);
            ServerPlayer player = players.get(words.length > 1 ? words[1] : "");
            String rest = words.length > 2 ? words[2] : "";
            try {
                switch (words[0]) {
                    case "join" -> {
                        player = new ServerPlayer(new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + words[1]).getBytes(StandardCharsets.UTF_8)), words[1]), new BankAccount(new BigDecimal(rest)));
                        players.put(words[1], player);
                        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
                    }
                    case "op" -> player.permissionLevel = 4;
                    case "give" -> {
                        String[] give = rest.split(" ", 3);
                        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(give[0])), Integer.parseInt(give[1]));
                        if (give.length > 2) stack.set(DataComponents.CUSTOM_NAME, Component.literal(give[2]));
                        if (!player.getInventory().add(stack) || !stack.isEmpty()) player.drop(stack, false);
                    }
                    case "cmd" -> System.out.println("-> " + dispatcher.execute(rest.replaceFirst("^/", ""), player.createCommandSourceStack()));
                    case "console" -> System.out.println("-> " + dispatcher.execute(line.trim().substring(7).trim().replaceFirst("^/", ""), new CommandSourceStack(null, 4)));
                    case "click" -> {
                        String[] click = rest.split(" ");
                        ClickType type = click.length < 3 ? ClickType.PICKUP : click[2].equals("shift") ? ClickType.QUICK_MOVE : ClickType.PICKUP_ALL;
                        player.containerMenu.clicked(Integer.parseInt(click[0]), Integer.parseInt(click[1]), type, player);
                    }
                    case "close" -> player.closeContainer();
                    case "show" -> show(player);
                    default -> System.out.println(USAGE);
                }
            } catch (CommandSyntaxException e) {
                System.out.println(e.getMessage());
            } catch (RuntimeException e) {
                System.out.println(e + "\n" + USAGE);
            }
        }
        for (ServerPlayer player : players.values()) player.closeContainer();
    }

    private static void show(ServerPlayer player) {
        if (player.containerMenu != null) {
            for (int id = 0; id < 54; id++) print("slot " + id, player.containerMenu.slots.get(id).getItem());
            print("carried", player.containerMenu.getCarried());
        }
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) print("inventory " + (slot < 9 ? 81 + slot : 45 + slot), player.getInventory().getItem(slot));
        System.out.println("balance ₽" + player.getBankAccountNow().getBalance());
        for (ItemStack stack : player.dropped) print("dropped", stack);
        for (Component message : player.messages) System.out.println("chat: " + message.getString());
        player.messages.clear();
    }

    private static void print(String where, ItemStack stack) {
        if (stack.isEmpty()) return;
        Component name = stack.get(DataComponents.CUSTOM_NAME);
        System.out.println(where + ": " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " x" + stack.getCount() + (name == null ? "" : " \"" + name.getString() + "\""));
        ItemLore lore = stack.get(DataComponents.LORE);
        if (lore != null) for (Component line : lore.lines()) System.out.println("    " + line.getString());
    }
}
