package com.galtario.cogcapturemarket.market;

/**
 * Plain Gson data: one item's prices in market.json. The no-arg constructor lets Gson build it, so
 * an entry written without maxStacks keeps the default.
 */
public class MarketEntry {
    public String item;
    public int buySingle;
    public int buyStack;
    public int sellSingle;
    public int sellStack;
    /**
     * Stock cap in stacks, e.g. 2 holds 128 of a 64-stack item.
     */
    public int maxStacks = 2;

    public MarketEntry() {
    }

    public MarketEntry(String item, int buySingle, int buyStack, int sellSingle, int sellStack) {
        this.item = item;
        this.buySingle = buySingle;
        this.buyStack = buyStack;
        this.sellSingle = sellSingle;
        this.sellStack = sellStack;
    }
}
