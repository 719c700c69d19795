package com.galtario.cogcapturemarket.market;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain Gson data for market.json. Fields missing from the file keep these defaults.
 */
public class MarketConfig {
    public int expiryHours = 72;
    public List<MarketEntry> entries = new ArrayList<>();
}
