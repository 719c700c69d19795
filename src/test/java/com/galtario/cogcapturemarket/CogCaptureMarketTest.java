/*
 * Drives the mod end to end: events are posted on NeoForge.EVENT_BUS, commands are typed into a
 * Brigadier dispatcher, and trades are made by clicking menu slots. Each test gets its own
 * temporary server directory. Calling start again on that directory acts as a server restart, so
 * persistence of config, stock and welcomes is checked by restarting. The helpers build on each
 * other: join makes a player and fires the login event, open runs /market, place moves an item
 * into the sell slot, and sell adds the sell click. MarketService.INSTANCE is one shared object,
 * so each test calls start before using it.
 */
package com.galtario.cogcapturemarket;

import static org.junit.jupiter.api.Assertions.*;

import com.galtario.cogcapturemarket.market.MarketService;
import com.galtario.cogcapturemarket.menu.MarketMenu;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.pixelmonmod.pixelmon.api.economy.BankAccount;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the mod as the host does: events on the bus, typed commands, clicks on the open screen. */
class CogCaptureMarketTest {
    static {
        // Built once per class load: each construction adds three more listeners to the shared
        // NeoForge.EVENT_BUS, so building it per test would run every handler more than once per
        // event.
        new CogCaptureMarket();
    }

    /**
     * JUnit makes a fresh directory for each test, and start roots the server there, so files
     * under config/cogcapturemarket never carry from one test to another.
     */
    @TempDir
    Path dir;
    CommandDispatcher<CommandSourceStack> dispatcher;

    /**
     * A second call in the same test acts as a restart: MarketService loads again from the same
     * directory, and a new dispatcher keeps the commands from being registered twice on one tree.
     */
    void start() {
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(new MinecraftServer(dir)));
        dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    Path file(String name) {
        return dir.resolve("config/cogcapturemarket/" + name);
    }

    /**
     * The UUID comes from the name's bytes, so two joins as Ash share an id, which is how the
     * welcome test sees a returning player.
     */
    ServerPlayer join(String name, int balance) {
        ServerPlayer player = new ServerPlayer(new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name), new BankAccount(BigDecimal.valueOf(balance)));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /**
     * Throws when the sender has no player; the cast assumes /market left a MarketMenu open.
     */
    MarketMenu open(ServerPlayer player) throws CommandSyntaxException {
        dispatcher.execute("market", player.createCommandSourceStack());
        return (MarketMenu) player.containerMenu;
    }

    static ItemStack stack(String id, int count) {
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(id)), count);
    }

    /** Moves the stack from the hotbar (menu slot 81) into the sell slot. */
    static void place(ServerPlayer player, ItemStack stack) {
        // Hotbar slot 0 is overwritten without a check. The first click lifts the stack onto the
        // cursor and the second drops it into slot 45, leaving inventory slot 0 empty.
        player.getInventory().setItem(0, stack);
        player.containerMenu.clicked(81, 0, ClickType.PICKUP, player);
        player.containerMenu.clicked(45, 0, ClickType.PICKUP, player);
    }

    static String lore(ServerPlayer player, int slot) {
        ItemStack icon = player.containerMenu.slots.get(slot).getItem();
        // Joins the lore lines into one list string, so contains can look for a single line such
        // as Stock: 64 / 128.
        return icon.get(DataComponents.LORE).lines().stream().map(Component::getString).toList().toString();
    }

    static int balance(ServerPlayer player) {
        // intValue drops any fraction of the balance.
        return player.getBankAccountNow().getBalance().intValue();
    }

    static String last(ServerPlayer player) {
        // Fails with an index error when the player has no messages yet.
        return player.messages.get(player.messages.size() - 1).getString();
    }

    void sell(ServerPlayer player, String id, int count) throws CommandSyntaxException {
        open(player);
        place(player, stack(id, count));
        // Slot 46 is the sell button; a refused click leaves the stack in slot 45, as the refusal
        // test checks.
        player.containerMenu.clicked(46, 0, ClickType.PICKUP, player);
    }

    @Test
    void startWritesDefaultsOnceAndDropsInvalidEntries() throws Exception {
        start();
        // Splitting on the "item" key gives one more part than there are keys, so 29 parts mean 28
        // default entries.
        assertEquals(28, Files.readString(file("market.json")).split("\"item\"").length - 1);
        assertTrue(Files.readString(file("market.json")).contains("\"expiryHours\": 72"));
        assertTrue(Files.exists(file("stock.json")));
        String config = "{\"expiryHours\":1,\"entries\":[{\"item\":\"minecraft:coal\",\"buySingle\":3,\"buyStack\":9,\"sellSingle\":1,\"sellStack\":2},"
                + "{\"item\":\"minecraft:stone\",\"buySingle\":-1},{\"item\":\"minecraft:sand\",\"buySingle\":7,\"maxStacks\":0},"
                + "{\"item\":\"pixelmon:poke_ball\"},{\"item\":\"minecraft:nope\"}]}";
        Files.writeString(file("market.json"), config);
        // The existing market.json is read on this start but, as the next assertion shows, not
        // rewritten.
        start();
        assertEquals(config, Files.readString(file("market.json")));
        assertEquals(3, MarketService.INSTANCE.entryFor("minecraft:coal").buySingle);
        // The coal entry has no maxStacks, so it keeps the default of 2.
        assertEquals(2, MarketService.INSTANCE.entryFor("minecraft:coal").maxStacks);
        // Stone (buySingle -1) and sand (maxStacks 0) are dropped as written, yet both still come
        // back priced at 5. The Pixelmon item gets null, so only vanilla items get a price without
        // a valid entry.
        assertEquals(5, MarketService.INSTANCE.entryFor("minecraft:stone").buySingle);
        assertEquals(5, MarketService.INSTANCE.entryFor("minecraft:sand").buySingle);
        assertNull(MarketService.INSTANCE.entryFor("pixelmon:poke_ball"));
        assertEquals(1, MarketService.INSTANCE.expiryHours());
        // A malformed stock.json must not stop start or a later sale, and the sale leaves the
        // broken file exactly as it was.
        Files.writeString(file("stock.json"), "{");
        start();
        sell(join("Ash", 0), "minecraft:coal", 1);
        assertEquals("{", Files.readString(file("stock.json")));
    }

    @Test
    void sellPaysStocksAndListsTheSupplier() throws Exception {
        start();
        ServerPlayer ash = join("Ash", 100);
        MarketMenu menu = open(ash);
        place(ash, stack("minecraft:coal", 64));
        // The quote shows on the sell button before selling. 64 coal pay ₽70, so 100 becomes 170,
        // and stock reads 64 of the 2 × 64 = 128 cap.
        assertTrue(lore(ash, 46).contains("Sell x64 for ₽70"));
        menu.clicked(46, 0, ClickType.PICKUP, ash);
        assertEquals(170, balance(ash));
        assertTrue(menu.slots.get(45).getItem().isEmpty());
        assertEquals("Sold x64 Coal for ₽70", last(ash));
        assertTrue(lore(ash, 0).contains("Stock: 64 / 128"));
        assertTrue(lore(ash, 0).contains("• Ash x64"));
        assertTrue(Files.readString(file("transactions.log")).contains("Ash SELL minecraft:coal x64 ₽70"));
        // After the restart the 64 coal are read back from disk.
        start();
        assertEquals(64, MarketService.INSTANCE.currentStock("minecraft:coal"));
    }

    @Test
    void quotesExactStacksPerItemAndFallbackPrices() throws Exception {
        start();
        ServerPlayer ash = join("Ash", 0);
        open(ash);
        // Each row is item, count and expected quote. A full stack of the item's own size (64
        // stone, 16 snowballs) is priced apart from a partial count, as 63 coal at ₽63 and 2 stone
        // at ₽2 show.
        String[][] quotes = {{"minecraft:coal", "63", "₽63"}, {"minecraft:stone", "64", "₽71"}, {"minecraft:snowball", "16", "₽18"},
                {"minecraft:diamond_sword", "1", "₽1"}, {"minecraft:stone", "2", "₽2"}};
        for (String[] quote : quotes) {
            // Slot 47 hands back whatever the previous row left in the sell slot before the next
            // item goes in.
            ash.containerMenu.clicked(47, 0, ClickType.PICKUP, ash);
            place(ash, stack(quote[0], Integer.parseInt(quote[1])));
            assertTrue(lore(ash, 46).contains("Sell x" + quote[1] + " for " + quote[2]), quote[0]);
        }
    }

    @Test
    void refusedSalesLeaveTheItemAndMoney() throws Exception {
        start();
        ServerPlayer ash = join("Ash", 999_950);
        ServerPlayer misty = join("Misty", 0);
        // Two sales of 64 fill coal to its 128 cap, so the later single coal has no room.
        sell(misty, "minecraft:coal", 64);
        sell(misty, "minecraft:coal", 64);
        ItemStack renamed = stack("minecraft:coal", 1);
        renamed.set(DataComponents.CUSTOM_NAME, Component.literal("Lump"));
        // With Ash's starting balance, the 64 iron ingots are expected to hit the PokéDollar cap
        // refusal.
        Object[][] refusals = {{renamed, "Only plain vanilla"}, {stack("pixelmon:poke_ball", 1), "Only plain vanilla"},
                {stack("minecraft:coal", 1), "enough room"}, {stack("minecraft:iron_ingot", 64), "PokéDollar cap"}};
        for (Object[] refusal : refusals) {
            // Copied before placing, so the check compares against the stack as offered, not the
            // instance the menu now holds.
            ItemStack offered = ((ItemStack) refusal[0]).copy();
            MarketMenu menu = open(ash);
            place(ash, (ItemStack) refusal[0]);
            menu.clicked(46, 0, ClickType.PICKUP, ash);
            assertTrue(ItemStack.isSameItemSameComponents(offered, menu.slots.get(45).getItem()));
            assertEquals(offered.getCount(), menu.slots.get(45).getItem().getCount());
            assertTrue(last(ash).contains((String) refusal[1]), last(ash));
        }
        // None of the four refusals paid, stocked or took anything.
        assertEquals(999_950, balance(ash));
        assertEquals(128, MarketService.INSTANCE.currentStock("minecraft:coal"));
        assertEquals(0, MarketService.INSTANCE.currentStock("minecraft:iron_ingot"));
    }

    @Test
    void returnAndClosingHandThePendingItemBack() throws Exception {
        start();
        ServerPlayer ash = join("Ash", 0);
        MarketMenu menu = open(ash);
        place(ash, stack("minecraft:coal", 5));
        // Slot 47 returns the pending stack to inventory slot 0.
        menu.clicked(47, 0, ClickType.PICKUP, ash);
        assertEquals(5, ash.getInventory().getItem(0).getCount());
        place(ash, stack("minecraft:coal", 6));
        // Slot 50 closes the screen and hands back the 6 coal.
        menu.clicked(50, 0, ClickType.PICKUP, ash);
        assertNull(ash.containerMenu);
        assertEquals(6, ash.getInventory().getItem(0).getCount());
        open(ash);
        place(ash, stack("minecraft:coal", 7));
        for (int slot = 0; slot < 36; slot++) ash.getInventory().setItem(slot, stack("minecraft:stone", 64));
        // Opening /market again closes the old menu. With all 36 slots full of stone, the pending
        // 7 coal are dropped instead.
        open(ash);
        assertEquals(7, ash.dropped.get(0).getCount());
        place(ash, stack("minecraft:coal", 7));
        // Only slot 0 holds coal with room: 60 + 7 = 67, so 4 merge to reach 64 and 3 are dropped.
        ash.getInventory().setItem(0, stack("minecraft:coal", 60));
        open(ash);
        assertEquals(64, ash.getInventory().getItem(0).getCount());
        assertEquals(3, ash.dropped.get(1).getCount());
    }

    @Test
    void buyTakesMoneyAndTheOldestStockFirst() throws Exception {
        start();
        sell(join("Ash", 0), "minecraft:coal", 60);
        // The short wait gives Ash's batch an earlier sale time than Misty's.
        Thread.sleep(2);
        sell(join("Misty", 0), "minecraft:coal", 64);
        ServerPlayer brock = join("Brock", 470);
        // Slot 0 is left as the only free inventory slot.
        for (int slot = 1; slot < 36; slot++) brock.getInventory().setItem(slot, stack("minecraft:stone", 64));
        MarketMenu menu = open(brock);
        menu.clicked(0, 0, ClickType.PICKUP, brock);
        menu.clicked(0, 0, ClickType.QUICK_MOVE, brock);
        // The two clicks cost 470 − 2 = ₽468, of which ₽460 is the logged 64-coal buy. They bring
        // 65 coal: 64 fill slot 0 and 1 is dropped.
        assertEquals(2, balance(brock));
        assertEquals(64, brock.getInventory().getItem(0).getCount());
        assertEquals(1, brock.dropped.get(0).getCount());
        // 124 stocked minus 65 bought: Ash's older 60 go first, then 5 of Misty's 64, leaving
        // Misty=59.
        assertEquals("{Misty=59}", MarketService.INSTANCE.contributors("minecraft:coal").toString());
        assertTrue(Files.readString(file("transactions.log")).contains("Brock BUY minecraft:coal x64 ₽460"));
        // With ₽2 left, another click changes neither the balance nor the stock.
        menu.clicked(0, 0, ClickType.PICKUP, brock);
        assertEquals(2, balance(brock));
        assertEquals(59, MarketService.INSTANCE.currentStock("minecraft:coal"));
        ServerPlayer gary = join("Gary", 10_000);
        // The shift-click with only 59 coal stocked fails as a whole and takes no money.
        open(gary).clicked(0, 0, ClickType.QUICK_MOVE, gary);
        assertEquals(10_000, balance(gary));
        assertEquals(59, MarketService.INSTANCE.currentStock("minecraft:coal"));
        assertTrue(last(gary).startsWith("Purchase failed"));
    }

    @Test
    void pagesRefreshAndIconsStayPut() throws Exception {
        start();
        ServerPlayer ash = join("Ash", 0);
        // sellPending is called directly with one of each registered item, which stocks more than
        // 50 entries, so more than one page of 45 icons.
        for (ResourceLocation id : BuiltInRegistries.ITEM.keySet()) MarketService.INSTANCE.sellPending(ash, stack(id.toString(), 1));
        int stocked = MarketService.INSTANCE.stockedEntries().size();
        assertTrue(stocked > 50);
        MarketMenu menu = open(ash);
        // Two next-page clicks stop at the last page. The last entry sits at slot stocked - 46 and
        // the slot after it is empty; e.g. 60 entries put the last one at slot 14.
        menu.clicked(53, 0, ClickType.PICKUP, ash);
        menu.clicked(53, 0, ClickType.PICKUP, ash);
        assertFalse(menu.slots.get(stocked - 46).getItem().isEmpty());
        assertTrue(menu.slots.get(stocked - 45).getItem().isEmpty());
        // The previous-page click returns to a full first page.
        menu.clicked(52, 0, ClickType.PICKUP, ash);
        assertFalse(menu.slots.get(44).getItem().isEmpty());
        menu.clicked(53, 0, ClickType.PICKUP, ash);
        while (MarketService.INSTANCE.stockedEntries().size() > 45) MarketService.INSTANCE.clearStock(MarketService.INSTANCE.stockedEntries().get(0).item);
        // With stock cut to exactly 45 entries, the click on 49 still leaves an icon in slot 44,
        // so the open page shows entries rather than an empty view.
        menu.clicked(49, 0, ClickType.PICKUP, ash);
        assertFalse(menu.slots.get(44).getItem().isEmpty());
        assertEquals("Balance: ₽" + balance(ash), menu.slots.get(48).getItem().getHoverName().getString());
        // Right-clicks on an icon, the balance slot and slot 51 leave the cursor empty and the
        // stocked entries unchanged.
        for (int slot : new int[] {0, 48, 51}) menu.clicked(slot, 1, ClickType.PICKUP, ash);
        assertTrue(menu.getCarried().isEmpty());
        assertEquals(45, MarketService.INSTANCE.stockedEntries().size());
    }

    @Test
    void oldStockExpiresOnLoad() throws Exception {
        // file("") is the config folder itself, which must exist before stock.json is written.
        Files.createDirectories(file(""));
        // 73 hours is one hour past the default 72-hour expiry.
        long old = System.currentTimeMillis() - 73 * 3_600_000L;
        Files.writeString(file("stock.json"), "{\"batches\":{\"minecraft:coal\":[{\"sellerName\":\"Ash\",\"count\":5,\"soldAtMillis\":" + old + "}]}}");
        start();
        assertEquals(0, MarketService.INSTANCE.currentStock("minecraft:coal"));
        assertTrue(Files.readString(file("transactions.log")).contains("EXPIRE removed_items=5"));
    }

    @Test
    void commandsCheckPlayersOperatorsAndIds() throws Exception {
        start();
        ServerPlayer ash = join("Ash", 0);
        CommandSourceStack console = new CommandSourceStack(null, 4);
        // A source with no player is refused /market even at level 4.
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("market", console));
        // Without operator level, Ash cannot reach the reload node.
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("market reload", ash.createCommandSourceStack()));
        Files.writeString(file("market.json"), "{\"entries\":[{\"item\":\"minecraft:coal\",\"buySingle\":9}]}");
        ash.permissionLevel = 4;
        dispatcher.execute("market reload", ash.createCommandSourceStack());
        assertEquals(9, MarketService.INSTANCE.entryFor("minecraft:coal").buySingle);
        sell(ash, "minecraft:coal", 3);
        // Clear from the console returns 1 and empties coal stock.
        assertEquals(1, dispatcher.execute("market clear minecraft:coal", console));
        assertEquals(0, MarketService.INSTANCE.currentStock("minecraft:coal"));
        // pixelmon:poke_ball parses as an id but has no market entry, so clear returns 0 and the
        // failure reaches Ash's chat.
        assertEquals(0, dispatcher.execute("market clear pixelmon:poke_ball", ash.createCommandSourceStack()));
        assertEquals("Unknown market item: pixelmon:poke_ball", last(ash));
    }

    @Test
    void welcomesOnlyTheFirstJoinEver() {
        start();
        // One welcome on the first join, none on the second and none after the restart below,
        // because the welcomed mark lives on disk.
        assertEquals(1, join("Ash", 0).messages.size());
        assertTrue(join("Ash", 0).messages.isEmpty());
        start();
        assertTrue(join("Ash", 0).messages.isEmpty());
    }
}
