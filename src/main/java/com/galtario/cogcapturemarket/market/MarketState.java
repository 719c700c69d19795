/*
 * Market data that Gson reads and writes through public fields: sold batches for each item id,
 * plus the UUIDs of players already welcomed.
 */
package com.galtario.cogcapturemarket.market;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MarketState {
    public Map<String, List<StockBatch>> batches = new HashMap<>();
    public Set<String> welcomedPlayers = new HashSet<>();

    /**
     * Returns the live list, storing an empty one for new ids, so callers' edits change the state
     * directly.
     */
    public List<StockBatch> getOrCreate(String item) {
        return batches.computeIfAbsent(item, ignored -> new ArrayList<>());
    }
}
