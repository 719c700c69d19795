/*
 * Runs a server-wide market for vanilla items. Players sell plain stacks into shared stock and are
 * paid at once into their Pixelmon bank account. Other players then buy that stock back, oldest
 * batches first. Prices come from market.json entries, or are derived from an item's max stack
 * size when an item has no entry. Stock is held in a MarketState that is persisted to stock.json,
 * and each sale, purchase and expiry sweep is appended to transactions.log. load must run first to
 * set the file paths; methods that read stock levels purge expired batches first, and state access
 * is synchronized on the one shared instance.
 */
package com.galtario.cogcapturemarket.market;

import com.galtario.cogcapturemarket.CogCaptureMarket;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class MarketService {
    /**
     * Single shared instance; its synchronized methods all lock on it, so stock checks and stock
     * updates from different callers do not interleave.
     */
    public static final MarketService INSTANCE = new MarketService();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * All four paths stay null until load runs, and save checks statePath and writes nothing while
     * it is null.
     */
    private Path configPath;
    private Path statePath;
    private Path logPath;
    private Path dir;

    /**
     * These start as empty defaults so lookups work even if load never succeeds; load and reload
     * replace config, but only load replaces state.
     */
    private MarketConfig config = new MarketConfig();
    private MarketState state = new MarketState();

    private MarketService() {
    }

    /**
     * Order matters: the default file must exist before it is read, bad entries are dropped before
     * stock is purged, and the cleaned state is written back. Any failure is logged and leaves
     * whatever was already in memory, and stock.json is not written until a load succeeds, so a
     * file that failed to parse is not overwritten.
     */
    public synchronized void load(MinecraftServer server) {
        try {
            dir = server.getServerDirectory().resolve("config").resolve("cogcapturemarket");
            configPath = dir.resolve("market.json");
            statePath = dir.resolve("stock.json");
            logPath = dir.resolve("transactions.log");
            Files.createDirectories(dir);
            createDefaultConfigIfMissing();
            loadConfig();
            loadState();
            validate();
            purgeExpired();
            save();
            CogCaptureMarket.LOGGER.info("Loaded Cog & Capture Market.");
        } catch (Exception e) {
            statePath = null;
            CogCaptureMarket.LOGGER.error("Failed to load Cog & Capture Market.", e);
        }
    }

    private void createDefaultConfigIfMissing() throws IOException {
        // Returns early when market.json exists, so an edited file is never replaced by these
        // seeds.
        if (Files.exists(configPath)) return;
        MarketConfig defaults = new MarketConfig();
        defaults.expiryHours = 72;
        // Arguments are item, buySingle, buyStack, sellSingle, sellStack, matching the fallback
        // built in entryFor; coal here costs buyers 8 each or 460 a stack and pays sellers 1 each
        // or 70 a stack.
        defaults.entries.add(new MarketEntry("minecraft:coal", 8, 460, 1, 70));
        defaults.entries.add(new MarketEntry("minecraft:iron_ingot", 12, 690, 1, 70));
        defaults.entries.add(new MarketEntry("minecraft:copper_ingot", 8, 460, 1, 70));
        defaults.entries.add(new MarketEntry("minecraft:gold_ingot", 20, 1150, 2, 140));
        defaults.entries.add(new MarketEntry("minecraft:redstone", 6, 345, 1, 70));
        defaults.entries.add(new MarketEntry("minecraft:lapis_lazuli", 8, 460, 1, 70));
        defaults.entries.add(new MarketEntry("minecraft:emerald", 80, 4600, 3, 210));
        defaults.entries.add(new MarketEntry("minecraft:diamond", 250, 14400, 5, 350));
        defaults.entries.add(new MarketEntry("minecraft:obsidian", 40, 2300, 2, 140));
        defaults.entries.add(new MarketEntry("minecraft:blaze_rod", 350, 20160, 5, 350));
        defaults.entries.add(new MarketEntry("minecraft:ender_pearl", 120, 1725, 4, 70));
        defaults.entries.add(new MarketEntry("minecraft:string", 10, 575, 1, 70));
        defaults.entries.add(new MarketEntry("minecraft:bone", 8, 460, 1, 70));
        defaults.entries.add(new MarketEntry("minecraft:gunpowder", 15, 860, 1, 90));
        defaults.entries.add(new MarketEntry("minecraft:slime_ball", 25, 1440, 2, 140));
        defaults.entries.add(new MarketEntry("minecraft:leather", 15, 860, 1, 70));
        defaults.entries.add(new MarketEntry("minecraft:feather", 8, 460, 1, 70));
        defaults.entries.add(new MarketEntry("minecraft:quartz", 15, 860, 1, 70));
        defaults.entries.add(new MarketEntry("minecraft:glowstone_dust", 10, 575, 1, 70));
        defaults.entries.add(new MarketEntry("minecraft:ghast_tear", 500, 28800, 10, 700));
        defaults.entries.add(new MarketEntry("minecraft:ancient_debris", 750, 43200, 12, 840));
        defaults.entries.add(new MarketEntry("minecraft:netherite_scrap", 900, 51840, 15, 1050));
        defaults.entries.add(new MarketEntry("minecraft:netherite_ingot", 5000, 288000, 75, 5250));
        defaults.entries.add(new MarketEntry("minecraft:nether_star", 7500, 432000, 125, 8750));
        defaults.entries.add(new MarketEntry("minecraft:beacon", 10000, 576000, 150, 10500));
        defaults.entries.add(new MarketEntry("minecraft:shulker_shell", 600, 34560, 10, 700));
        defaults.entries.add(new MarketEntry("minecraft:totem_of_undying", 5000, 5000, 75, 75));
        defaults.entries.add(new MarketEntry("minecraft:elytra", 15000, 15000, 150, 150));
        try (Writer writer = Files.newBufferedWriter(configPath)) {
            GSON.toJson(defaults, writer);
        }
    }

    /**
     * Gson yields null for an empty file and leaves entries null when the key is absent, so both
     * are replaced with empty values before validate and entryFor iterate the list.
     */
    private void loadConfig() throws IOException {
        try (Reader reader = Files.newBufferedReader(configPath)) {
            MarketConfig loaded = GSON.fromJson(reader, MarketConfig.class);
            config = loaded == null ? new MarketConfig() : loaded;
            if (config.entries == null) config.entries = new ArrayList<>();
        }
    }

    private void loadState() throws IOException {
        // A missing stock.json means empty stock; a present but unreadable one throws, and load
        // catches that.
        if (!Files.exists(statePath)) {
            state = new MarketState();
            return;
        }
        try (Reader reader = Files.newBufferedReader(statePath)) {
            MarketState loaded = GSON.fromJson(reader, MarketState.class);
            state = loaded == null ? new MarketState() : loaded;
            // Both collections are null-guarded so getOrCreate and welcomedPlayers.contains work
            // on partial files.
            if (state.batches == null) state.batches = new HashMap<>();
            if (state.welcomedPlayers == null) state.welcomedPlayers = new HashSet<>();
        }
    }

    /**
     * Drops individual entries rather than the whole file: null entries, blank or unknown items,
     * items outside the minecraft namespace, negative prices and maxStacks below 1. Duplicates are
     * kept and entryFor uses the first match; after this pass every entry has a non-null item,
     * which entryFor relies on.
     */
    private void validate() {
        config.entries.removeIf(entry ->
                entry == null
                        || entry.item == null
                        || entry.item.isBlank()
                        || resolve(entry.item) == Items.AIR
                        || !entry.item.startsWith("minecraft:")
                        || entry.buySingle < 0
                        || entry.buyStack < 0
                        || entry.sellSingle < 0
                        || entry.sellStack < 0
                        || entry.maxStacks <= 0
        );
    }

    /**
     * Re-reads only market.json; the in-memory stock is kept, so batches for an item whose entry
     * was removed remain and trade at entryFor's derived prices.
     */
    public synchronized void reload() {
        try {
            loadConfig();
            validate();
            purgeExpired();
            save();
        } catch (Exception e) {
            CogCaptureMarket.LOGGER.error("Failed to reload market config.", e);
        }
    }

    /**
     * Lists items with at least one unit in stock, sorted by item id; keys whose batch lists were
     * emptied are skipped, as are ids for which entryFor returns null.
     */
    public synchronized List<MarketEntry> stockedEntries() {
        purgeExpired();
        List<MarketEntry> result = new ArrayList<>();
        for (String itemId : state.batches.keySet()) {
            if (currentStock(itemId) <= 0) continue;
            MarketEntry entry = entryFor(itemId);
            if (entry != null) result.add(entry);
        }
        result.sort(Comparator.comparing(e -> e.item));
        return result;
    }

    public synchronized Optional<MarketEntry> entry(String itemId) {
        return Optional.ofNullable(entryFor(itemId));
    }

    /**
     * Air and ids outside the minecraft namespace give null, so minecraft:air is never priced;
     * otherwise the first configured entry with an equal item wins.
     */
    public synchronized MarketEntry entryFor(String itemId) {
        Item item = resolve(itemId);
        if (item == Items.AIR || !itemId.startsWith("minecraft:")) return null;
        for (MarketEntry configured : config.entries) {
            if (configured.item.equals(itemId)) return configured;
        }

        // Unconfigured vanilla items get a price derived from their max stack size.
        int stack = Math.max(1, new ItemStack(item).getMaxStackSize());
        int sellSingle = 1;
        int buySingle = stack == 1 ? 100 : (stack <= 16 ? 20 : 5);
        int sellStack = stack == 1 ? sellSingle : Math.max(stack, (int) Math.ceil(stack * 1.10));
        int buyStack = stack == 1 ? buySingle : Math.max(1, (int) Math.floor(buySingle * stack * 0.90));

        MarketEntry fallback = new MarketEntry(itemId, buySingle, buyStack, sellSingle, sellStack);
        // Fallback stock is capped at two stacks, e.g. 128 units for a 64-stack item through
        // maxStock.
        fallback.maxStacks = 2;
        return fallback;
    }

    /**
     * Unparseable ids map to air, and the item registry returns its default, air, for unregistered
     * ids, so callers treat Items.AIR as no item.
     */
    public Item resolve(String id) {
        ResourceLocation key = ResourceLocation.tryParse(id);
        if (key == null) return Items.AIR;
        return BuiltInRegistries.ITEM.get(key);
    }

    public String idOf(Item item) {
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(item);
        return key == null ? "" : key.toString();
    }

    /**
     * Accepts only non-empty stacks of minecraft-namespace items whose data components are
     * unchanged from the item's defaults.
     */
    public boolean isAllowedVanilla(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        String id = idOf(stack.getItem());
        if (!id.startsWith("minecraft:")) return false;
        return isPlain(stack);
    }

    /**
     * Sums counts across the remaining batches. getOrCreate stores an empty list for unseen ids,
     * so querying any id adds a key that the next save writes out.
     */
    public synchronized int currentStock(String itemId) {
        purgeExpired();
        return state.getOrCreate(itemId).stream().mapToInt(batch -> batch.count).sum();
    }

    /**
     * Capacity is maxStacks whole stacks, at least 1; a 16-stack item with maxStacks 70 holds
     * 1120.
     */
    public synchronized int maxStock(MarketEntry entry) {
        int stack = new ItemStack(resolve(entry.item)).getMaxStackSize();
        return Math.max(1, stack * entry.maxStacks);
    }

    public synchronized int stackSize(MarketEntry entry) {
        return Math.max(1, new ItemStack(resolve(entry.item)).getMaxStackSize());
    }

    /**
     * Totals units per seller name in batch order, so batches under the same name merge; totals
     * shrink as consumeOldest and expiry use up batches.
     */
    public synchronized Map<String, Integer> contributors(String itemId) {
        purgeExpired();
        LinkedHashMap<String, Integer> result = new LinkedHashMap<>();
        for (StockBatch batch : state.getOrCreate(itemId)) result.merge(batch.sellerName, batch.count, Integer::sum);
        return result;
    }

    /**
     * Only an exact full stack earns the stack price, and anything else is paid per unit: with
     * coal's defaults, 64 pays 70 while 63 pays 63.
     */
    public synchronized int quoteSell(MarketEntry entry, int count) {
        int stack = stackSize(entry);
        if (count == stack) return entry.sellStack;
        return entry.sellSingle * count;
    }

    /**
     * Returns false without charging or changing stock when stock is short, the price is negative
     * or payment fails. Money is withdrawn before stock is consumed, and sellers were already paid
     * when they sold, so a purchase only removes stock.
     */
    public synchronized boolean buy(ServerPlayer player, MarketEntry entry, boolean stackPurchase) {
        purgeExpired();
        int count = stackPurchase ? stackSize(entry) : 1;
        int price = stackPurchase ? entry.buyStack : entry.buySingle;
        if (count <= 0 || price < 0) return false;
        if (currentStock(entry.item) < count) return false;
        if (!PixelmonMoney.canAfford(player, price)) return false;
        if (!PixelmonMoney.withdraw(player, price)) return false;

        consumeOldest(entry.item, count);
        ItemStack received = new ItemStack(resolve(entry.item), count);
        // Inventory.add shrinks the stack by what it stored, so any leftover, or the whole stack
        // when add fails, is dropped at the player.
        if (!player.getInventory().add(received) || !received.isEmpty()) player.drop(received, false);
        appendLog(player.getGameProfile().getName(), "BUY", entry.item, count, price);
        save();
        return true;
    }

    /**
     * Checks run in order: plain vanilla item, a price entry, room under maxStock, then the
     * balance cap. The first failure returns with nothing paid or recorded, and the offered stack
     * itself is never modified here.
     */
    public synchronized SellResult sellPending(ServerPlayer player, ItemStack offered) {
        purgeExpired();
        if (!isAllowedVanilla(offered)) return SellResult.NOT_ALLOWED;
        String itemId = idOf(offered.getItem());
        MarketEntry entry = entryFor(itemId);
        if (entry == null) return SellResult.NOT_ALLOWED;
        int count = offered.getCount();
        int price = quoteSell(entry, count);
        // Room is capacity minus current stock: with 100 of 128 held, selling 64 gives MARKET_FULL
        // even though 28 would fit.
        if (maxStock(entry) - currentStock(itemId) < count) return SellResult.MARKET_FULL;
        // Sellers may not exceed the balance cap.
        if (PixelmonMoney.balance(player) + price > 999999) return SellResult.MONEY_CAP;
        // deposit repeats the cap check against the exact BigDecimal balance, so a failure there
        // also reports MONEY_CAP.
        if (!PixelmonMoney.deposit(player, price)) return SellResult.MONEY_CAP;

        state.getOrCreate(itemId).add(new StockBatch(player.getUUID().toString(), player.getGameProfile().getName(), count, System.currentTimeMillis()));
        appendLog(player.getGameProfile().getName(), "SELL", itemId, count, price);
        save();
        return SellResult.SUCCESS;
    }

    /**
     * True only the first time a UUID is seen; the set is saved, so the answer holds across
     * restarts.
     */
    public synchronized boolean markWelcomed(ServerPlayer player) {
        String uuid = player.getUUID().toString();
        if (state.welcomedPlayers.contains(uuid)) return false;
        state.welcomedPlayers.add(uuid);
        save();
        return true;
    }

    /**
     * A renamed, enchanted or otherwise modified stack has a non-empty components patch and is
     * refused.
     */
    private boolean isPlain(ItemStack stack) {
        return stack.getComponentsPatch().isEmpty();
    }

    /**
     * Takes stock oldest first, sorting the stored list in place. With batches of 10 (older) and 5
     * and amount 12, the first is removed and the second keeps 3; an amount above the total just
     * empties the list.
     */
    private void consumeOldest(String itemId, int amount) {
        List<StockBatch> batches = state.getOrCreate(itemId);
        batches.sort(Comparator.comparingLong(batch -> batch.soldAtMillis));
        int remaining = amount;
        Iterator<StockBatch> it = batches.iterator();
        while (it.hasNext() && remaining > 0) {
            StockBatch batch = it.next();
            int take = Math.min(batch.count, remaining);
            batch.count -= take;
            remaining -= take;
            if (batch.count <= 0) it.remove();
        }
    }

    public synchronized int purgeExpired() {
        // The long literals keep the hour-to-millisecond product from overflowing int. With 72
        // hours, batches sold 72 or more hours ago go; with 0, every batch goes.
        long cutoff = System.currentTimeMillis() - config.expiryHours * 60L * 60L * 1000L;
        int removed = 0;
        for (List<StockBatch> batches : state.batches.values()) {
            Iterator<StockBatch> it = batches.iterator();
            while (it.hasNext()) {
                StockBatch batch = it.next();
                if (batch.soldAtMillis <= cutoff) {
                    removed += batch.count;
                    it.remove();
                }
            }
        }
        // Logs and saves only when something expired, so frequent calls from read methods write
        // nothing when stock is unchanged.
        if (removed > 0) {
            appendRawLog(Instant.now() + " EXPIRE removed_items=" + removed);
            save();
        }
        return removed;
    }

    /**
     * Empties one item's stock without paying anyone or writing a log line; the key stays with an
     * empty list.
     */
    public synchronized void clearStock(String itemId) {
        state.getOrCreate(itemId).clear();
        save();
    }

    public synchronized int expiryHours() {
        return config.expiryHours;
    }

    /**
     * Rewrites the whole state. The directory is recreated first in case it was removed after
     * load, and I/O errors are logged, not thrown, so in-memory changes stand even if the file is
     * not updated.
     */
    public synchronized void save() {
        if (statePath == null) return;
        try {
            Files.createDirectories(dir);
            try (Writer writer = Files.newBufferedWriter(statePath)) {
                GSON.toJson(state, writer);
            }
        } catch (IOException e) {
            CogCaptureMarket.LOGGER.error("Failed to save market stock.", e);
        }
    }

    private void appendLog(String player, String action, String item, int count, int price) {
        // Lines read like "<instant> <name> SELL minecraft:coal x64 ₽70", with the ISO-8601 text
        // of Instant.toString.
        appendRawLog(Instant.now() + " " + player + " " + action + " " + item + " x" + count + " ₽" + price);
    }

    private void appendRawLog(String line) {
        try {
            // CREATE with APPEND creates the log on first use and adds to its end afterwards;
            // failures are only logged, so a trade never fails because of the log.
            Files.writeString(logPath, line + System.lineSeparator(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            CogCaptureMarket.LOGGER.error("Failed to append market transaction log.", e);
        }
    }

    /**
     * Outcome of sellPending; each value except SUCCESS is returned before any batch is recorded.
     */
    public enum SellResult {
        SUCCESS,
        MARKET_FULL,
        MONEY_CAP,
        NOT_ALLOWED
    }
}
