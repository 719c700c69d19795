package com.pixelmonmod.pixelmon.api.economy;

import java.math.BigDecimal;

/** Stand-in for Pixelmon's PokéDollar account. Its balance is only what its creator sets. */
public class BankAccount {
    private BigDecimal balance;

    public BankAccount(BigDecimal balance) {
        this.balance = balance;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public boolean hasBalance(BigDecimal amount) {
        return balance.compareTo(amount) >= 0;
    }

    /** Refuses, changing nothing, when the balance is short. */
    public boolean take(BigDecimal amount) {
        if (!hasBalance(amount)) return false;
        balance = balance.subtract(amount);
        return true;
    }

    public boolean add(BigDecimal amount) {
        balance = balance.add(amount);
        return true;
    }

    /** Sends the balance to the client; the stand-in has none. */
    public void updatePlayer() {
    }
}
