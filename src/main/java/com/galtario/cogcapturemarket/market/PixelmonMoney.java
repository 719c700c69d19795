/*
 * Static helpers over the player's Pixelmon bank account, using whole-number amounts. Negative
 * amounts are refused, successful withdrawals and deposits are followed by updatePlayer, and
 * deposits are capped at a 999999 balance.
 */
package com.galtario.cogcapturemarket.market;

import com.pixelmonmod.pixelmon.api.economy.BankAccount;

import java.math.BigDecimal;

import net.minecraft.server.level.ServerPlayer;

public final class PixelmonMoney {
    private PixelmonMoney() {
    }

    public static BankAccount account(ServerPlayer player) {
        return player.getBankAccountNow();
    }

    public static int balance(ServerPlayer player) {
        // intValue drops any fractional part of the balance.
        return account(player).getBalance().intValue();
    }

    public static boolean canAfford(ServerPlayer player, int amount) {
        return account(player).hasBalance(BigDecimal.valueOf(amount));
    }

    public static boolean withdraw(ServerPlayer player, int amount) {
        if (amount < 0) return false;
        BankAccount account = account(player);
        boolean ok = account.take(BigDecimal.valueOf(amount));
        if (ok) account.updatePlayer();
        return ok;
    }

    public static boolean deposit(ServerPlayer player, int amount) {
        if (amount < 0) return false;
        BankAccount account = account(player);
        BigDecimal next = account.getBalance().add(BigDecimal.valueOf(amount));
        // The cap is checked with exact BigDecimal arithmetic before adding, so an over-cap
        // deposit changes nothing.
        if (next.compareTo(BigDecimal.valueOf(999999L)) > 0) return false;
        boolean ok = account.add(BigDecimal.valueOf(amount));
        if (ok) account.updatePlayer();
        return ok;
    }
}
