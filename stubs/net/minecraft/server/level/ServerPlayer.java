package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import com.pixelmonmod.pixelmon.api.economy.BankAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;

/**
 * Stand-in for Minecraft's connected player, with the bank account Pixelmon adds to it. Chat
 * messages are kept so they can be shown; there is no client.
 */
public class ServerPlayer extends Player {
    private final GameProfile gameProfile;
    private final BankAccount bankAccount;
    /** The server's op level for this player: 0 for none, 4 for an operator. */
    public int permissionLevel;
    public final List<Component> messages = new ArrayList<>();
    private int containerCounter;

    public ServerPlayer(GameProfile gameProfile, BankAccount bankAccount) {
        this.gameProfile = gameProfile;
        this.bankAccount = bankAccount;
    }

    public UUID getUUID() {
        return gameProfile.getId();
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public BankAccount getBankAccountNow() {
        return bankAccount;
    }

    public void sendSystemMessage(Component message) {
        messages.add(message);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, permissionLevel);
    }

    /** Closes any open screen first, as the game does. */
    public void openMenu(MenuProvider provider) {
        closeContainer();
        containerMenu = provider.createMenu(++containerCounter, getInventory(), this);
    }

    public void closeContainer() {
        if (containerMenu == null) return;
        containerMenu.removed(this);
        containerMenu = null;
    }
}
