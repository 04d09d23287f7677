// Stand-in for Huawei IAP's owned purchases query.
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
    /**
     * Ignored here; HMS keeps the price type for the query.
     */
    public void setPriceType(int priceType) {
    }
}
