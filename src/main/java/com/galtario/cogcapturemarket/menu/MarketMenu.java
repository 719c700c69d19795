/*
 * Runs a server-side 9x6 chest screen that lists the market's stocked entries page by page and
 * lets the player buy them or sell one pending stack. refresh rebuilds the whole display container
 * from MarketService: slots 0 to 44 show entries, slot 45 holds the stack offered for sale, and
 * the bottom row holds buttons. entriesBySlot, filled during refresh, lets clicked find which
 * entry a slot shows. clicked routes each slot id to a handler, and most handlers end with refresh
 * so stock, balance and quotes stay current. The pending stack goes back to the player on cancel,
 * close or removal of the menu.
 */
package com.galtario.cogcapturemarket.menu;

import com.galtario.cogcapturemarket.market.MarketEntry;
import com.galtario.cogcapturemarket.market.MarketService;
import com.galtario.cogcapturemarket.market.PixelmonMoney;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

public class MarketMenu extends ChestMenu {
    /**
     * Indexes into the 54-slot display; slots 45 to 53 form the bottom row, and slot 51 has no
     * constant, so refresh leaves it empty.
     */
    private static final int SELL_SLOT = 45;
    private static final int CONFIRM_SLOT = 46;
    private static final int CANCEL_SLOT = 47;
    private static final int BALANCE_SLOT = 48;
    private static final int REFRESH_SLOT = 49;
    private static final int CLOSE_SLOT = 50;
    private static final int PREV_SLOT = 52;
    private static final int NEXT_SLOT = 53;
    /**
     * Equals SELL_SLOT, so one page fills slots 0 to 44 exactly; for example, 100 entries span
     * pages 0, 1 and 2.
     */
    private static final int PAGE_SIZE = 45;

    private final ServerPlayer player;
    private final SimpleContainer display;
    /**
     * Keys are display slots 0 to 44; the map is cleared and refilled on every refresh, so it
     * always matches the current page.
     */
    private final Map<Integer, MarketEntry> entriesBySlot = new HashMap<>();
    /**
     * Zero-based page index, clamped in refresh when stock shrinks below the current page.
     */
    private int page = 0;

    /**
     * Six rows of nine give the 54 slots the GENERIC_9x6 layout expects.
     */
    public MarketMenu(int containerId, Inventory playerInventory, ServerPlayer player) { this(containerId, playerInventory, player, new SimpleContainer(54)); }
    /**
     * refresh runs here so the display is filled before the screen is first sent.
     */
    private MarketMenu(int containerId, Inventory playerInventory, ServerPlayer player, SimpleContainer display) { super(MenuType.GENERIC_9x6, containerId, playerInventory, display, 6); this.player = player; this.display = display; refresh(); }

    public void refresh() {
        // The sell stack is copied before clearContent wipes every slot, otherwise the player's
        // offered item would vanish; it is put back further down.
        ItemStack pending = display.getItem(SELL_SLOT).copy();
        entriesBySlot.clear();
        display.clearContent();
        List<MarketEntry> stocked = MarketService.INSTANCE.stockedEntries();
        // Last valid page index: 45 entries give 44/45 = 0, while 46 entries give 45/45 = 1; an
        // empty list stays at 0.
        int maxPage = stocked.isEmpty() ? 0 : (stocked.size() - 1) / PAGE_SIZE;
        if (page > maxPage) page = maxPage;
        int start = page * PAGE_SIZE;
        int end = Math.min(stocked.size(), start + PAGE_SIZE);
        for (int index = start; index < end; index++) {
            int slot = index - start;
            MarketEntry entry = stocked.get(index);
            Item item = MarketService.INSTANCE.resolve(entry.item);
            ItemStack icon = new ItemStack(item);
            int stock = MarketService.INSTANCE.currentStock(entry.item);
            int maxStock = MarketService.INSTANCE.maxStock(entry);
            int stack = MarketService.INSTANCE.stackSize(entry);
            // Shows min(stack, stock) but at least 1, so stack 64 with stock 10 shows 10, and
            // stock 0 still shows one icon.
            icon.setCount(Math.max(1, Math.min(stack, stock)));
            List<Component> lore = new ArrayList<>();
            lore.add(Component.literal("Stock: " + stock + " / " + maxStock).withStyle(ChatFormatting.GOLD));
            lore.add(Component.literal("Expires after " + MarketService.INSTANCE.expiryHours() + "h").withStyle(ChatFormatting.DARK_GRAY));
            lore.add(Component.empty());
            lore.add(Component.literal("Buy 1: ₽" + entry.buySingle).withStyle(ChatFormatting.GREEN));
            if (stack > 1) lore.add(Component.literal("Buy stack (" + stack + "): ₽" + entry.buyStack).withStyle(ChatFormatting.GREEN));
            Map<String, Integer> contributors = MarketService.INSTANCE.contributors(entry.item);
            if (!contributors.isEmpty()) {
                lore.add(Component.empty());
                lore.add(Component.literal("Supplied by:").withStyle(ChatFormatting.AQUA));
                int shown = 0;
                for (Map.Entry<String, Integer> contributor : contributors.entrySet()) {
                    // Post-increment lets five contributors through, in the map's iteration order,
                    // before breaking on the sixth.
                    if (shown++ >= 5) break;
                    lore.add(Component.literal("• " + contributor.getKey() + " x" + contributor.getValue()).withStyle(ChatFormatting.GRAY));
                }
                // For example, 8 contributors list five names and then "+3 more".
                if (contributors.size() > 5) lore.add(Component.literal("+" + (contributors.size() - 5) + " more").withStyle(ChatFormatting.DARK_GRAY));
            }
            lore.add(Component.empty());
            lore.add(Component.literal("Left Click: Buy 1").withStyle(ChatFormatting.WHITE));
            if (stack > 1) lore.add(Component.literal("Shift + Left: Buy stack").withStyle(ChatFormatting.WHITE));
            icon.set(DataComponents.LORE, new ItemLore(lore));
            display.setItem(slot, icon);
            entriesBySlot.put(slot, entry);
        }
        // Restores the copied sell stack into its slot after clearContent.
        if (!pending.isEmpty()) display.setItem(SELL_SLOT, pending);
        ItemStack confirm = new ItemStack(Items.LIME_DYE);
        confirm.set(DataComponents.CUSTOM_NAME, Component.literal("Confirm Sale").withStyle(ChatFormatting.GREEN));
        List<Component> confirmLore = new ArrayList<>();
        // Three cases: nothing offered, an item isAllowedVanilla rejects, or an allowed item with
        // its quoted payout.
        if (pending.isEmpty()) confirmLore.add(Component.literal("Place a plain vanilla item in the slot to the left.").withStyle(ChatFormatting.GRAY));
        else if (!MarketService.INSTANCE.isAllowedVanilla(pending)) confirmLore.add(Component.literal("This item cannot be sold.").withStyle(ChatFormatting.RED));
        else {
            String id = MarketService.INSTANCE.idOf(pending.getItem());
            MarketEntry quote = MarketService.INSTANCE.entryFor(id);
            // Only a preview here; the actual sale happens in sellPending when Confirm is clicked.
            int payout = MarketService.INSTANCE.quoteSell(quote, pending.getCount());
            confirmLore.add(Component.literal("Sell x" + pending.getCount() + " for ₽" + payout).withStyle(ChatFormatting.YELLOW));
            confirmLore.add(Component.literal("Sale is final.").withStyle(ChatFormatting.DARK_GRAY));
        }
        confirm.set(DataComponents.LORE, new ItemLore(confirmLore));
        display.setItem(CONFIRM_SLOT, confirm);
        ItemStack cancel = new ItemStack(Items.RED_DYE); cancel.set(DataComponents.CUSTOM_NAME, Component.literal("Return Sell Item").withStyle(ChatFormatting.RED)); display.setItem(CANCEL_SLOT, cancel);
        ItemStack balance = new ItemStack(Items.EMERALD); balance.set(DataComponents.CUSTOM_NAME, Component.literal("Balance: ₽" + PixelmonMoney.balance(player)).withStyle(ChatFormatting.GREEN)); display.setItem(BALANCE_SLOT, balance);
        ItemStack refresh = new ItemStack(Items.CLOCK); refresh.set(DataComponents.CUSTOM_NAME, Component.literal("Refresh Market").withStyle(ChatFormatting.AQUA)); display.setItem(REFRESH_SLOT, refresh);
        ItemStack close = new ItemStack(Items.BARRIER); close.set(DataComponents.CUSTOM_NAME, Component.literal("Close").withStyle(ChatFormatting.RED)); display.setItem(CLOSE_SLOT, close);
        ItemStack previous = new ItemStack(Items.ARROW); previous.set(DataComponents.CUSTOM_NAME, Component.literal("Previous Page").withStyle(ChatFormatting.WHITE)); display.setItem(PREV_SLOT, previous);
        ItemStack next = new ItemStack(Items.ARROW); next.set(DataComponents.CUSTOM_NAME, Component.literal("Next Page").withStyle(ChatFormatting.WHITE)); display.setItem(NEXT_SLOT, next);
        // Pushes the rebuilt slots to the client.
        broadcastChanges();
    }

    private void returnPending() {
        ItemStack pending = display.getItem(SELL_SLOT);
        if (pending.isEmpty()) return;
        ItemStack returning = pending.copy();
        // The slot is emptied before the copy is handed out, so the item cannot exist both in the
        // menu and with the player.
        display.setItem(SELL_SLOT, ItemStack.EMPTY);
        // Whatever the inventory does not take is dropped at the player instead.
        if (!player.getInventory().add(returning) || !returning.isEmpty()) player.drop(returning, false);
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player clickingPlayer) {
        // Clicks are handled only for a server player; anything else is ignored.
        if (!(clickingPlayer instanceof ServerPlayer serverPlayer)) return;
        // The sell slot uses normal vanilla click handling so items can be placed or taken, then
        // refresh updates the Confirm quote.
        if (slotId == SELL_SLOT) { super.clicked(slotId, button, clickType, clickingPlayer); refresh(); return; }
        if (slotId == CONFIRM_SLOT) {
            ItemStack offered = display.getItem(SELL_SLOT);
            if (offered.isEmpty()) return;
            // A copy goes to sellPending so the count and name are still available for the message
            // after the slot is cleared.
            ItemStack sold = offered.copy();
            MarketService.SellResult result = MarketService.INSTANCE.sellPending(serverPlayer, sold);
            switch (result) {
                // The success message recomputes the quote from the item id instead of reading it
                // from the result.
                case SUCCESS -> { display.setItem(SELL_SLOT, ItemStack.EMPTY); serverPlayer.sendSystemMessage(Component.literal("Sold x" + sold.getCount() + " " + sold.getHoverName().getString() + " for ₽" + MarketService.INSTANCE.quoteSell(MarketService.INSTANCE.entryFor(MarketService.INSTANCE.idOf(sold.getItem())), sold.getCount())).withStyle(ChatFormatting.GREEN)); }
                case MARKET_FULL -> serverPlayer.sendSystemMessage(Component.literal("The market does not have enough room for that sale.").withStyle(ChatFormatting.RED));
                case MONEY_CAP -> serverPlayer.sendSystemMessage(Component.literal("Sale would exceed the PokéDollar cap.").withStyle(ChatFormatting.RED));
                case NOT_ALLOWED -> serverPlayer.sendSystemMessage(Component.literal("Only plain vanilla Minecraft items can be sold.").withStyle(ChatFormatting.RED));
                // Any other result leaves the sell slot as it is and sends no message.
                default -> {}
            }
            refresh(); return;
        }
        if (slotId == CANCEL_SLOT) { returnPending(); refresh(); return; }
        // Display only, so no refresh happens.
        if (slotId == BALANCE_SLOT) return;
        if (slotId == REFRESH_SLOT) { refresh(); return; }
        // returnPending runs before closing; removed calls it again but then finds the slot
        // already empty.
        if (slotId == CLOSE_SLOT) { returnPending(); serverPlayer.closeContainer(); return; }
        if (slotId == PREV_SLOT) { if (page > 0) page--; refresh(); return; }
        // Page count is a ceiling division with a minimum of 1, for example (90 + 44) / 45 = 2
        // pages, so next stops at page 1.
        if (slotId == NEXT_SLOT) { int pages = Math.max(1, (MarketService.INSTANCE.stockedEntries().size() + PAGE_SIZE - 1) / PAGE_SIZE); if (page + 1 < pages) page++; refresh(); return; }
        MarketEntry entry = entriesBySlot.get(slotId);
        if (entry != null) {
            // Shift-click arrives as QUICK_MOVE and asks buy for a whole stack instead of one.
            boolean bulk = clickType == ClickType.QUICK_MOVE;
            // Only button 0 buys; other buttons on an entry just refresh the screen.
            if (button == 0) {
                boolean ok = MarketService.INSTANCE.buy(serverPlayer, entry, bulk);
                if (!ok) serverPlayer.sendSystemMessage(Component.literal("Purchase failed: check stock and PokéDollar balance.").withStyle(ChatFormatting.RED));
            }
            refresh(); return;
        }
        // Slots from 54 on belong to the player's own inventory
        if (slotId >= 54) { super.clicked(slotId, button, clickType, clickingPlayer); refresh(); }
    }

    /**
     * Returning EMPTY stops shift-clicks from moving stacks between the display and the inventory.
     */
    @Override public ItemStack quickMoveStack(Player player, int slotIndex) { return ItemStack.EMPTY; }
    /**
     * Double-click gathering may only draw from the sell slot or non-display slots, never from
     * icons or buttons.
     */
    @Override public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) { return (slot.container != display || slot.getContainerSlot() == SELL_SLOT) && super.canTakeItemForPickAll(stack, slot); }
    /**
     * Gives the pending stack back whenever the menu is removed, not only through the Close
     * button.
     */
    @Override public void removed(Player player) { returnPending(); super.removed(player); }
    /**
     * Always true, so the screen stays open with no distance or block check.
     */
    @Override public boolean stillValid(Player player) { return true; }
}
