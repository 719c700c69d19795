/*
 * One seller's contribution of count units to an item's stock, timestamped in epoch milliseconds
 * for expiry and oldest-first sales; the no-arg constructor lets Gson build instances.
 */
package com.galtario.cogcapturemarket.market;

public class StockBatch {
    public String sellerUuid;
    public String sellerName;
    public int count;
    public long soldAtMillis;

    public StockBatch() {
    }

    public StockBatch(String sellerUuid, String sellerName, int count, long soldAtMillis) {
        this.sellerUuid = sellerUuid;
        this.sellerName = sellerName;
        this.count = count;
        this.soldAtMillis = soldAtMillis;
    }
}
