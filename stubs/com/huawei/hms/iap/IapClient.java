// Stand-in for Huawei IAP's client. Its pay screen is an Intent carrying the product id; the
// screen's result Intent carries the return code, purchase data and signature, and a result
// without them is cancelled. It never pays by itself, and its store owns nothing until a test
// adds a purchase. A purchase intent for a product that a test takes off sale fails.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.List;

public class IapClient {
    public static final String ACTION_PAY = "com.huawei.hms.iap.action.PAY";
    public static final String EXTRA_PRODUCT_ID = "productId";
    public static final String EXTRA_RETURN_CODE = "returnCode";
    public static final String EXTRA_PURCHASE_DATA = "inAppPurchaseData";
    public static final String EXTRA_SIGNATURE = "inAppDataSignature";
    public static final int ORDER_STATE_CANCEL = 60000;

    // the store's owned purchases: purchase data JSON and signatures
    public static final List<String> ownedData = new ArrayList<>();
    public static final List<String> ownedSignatures = new ArrayList<>();
    // product ids that the store does not sell
    public static final List<String> offSale = new ArrayList<>();

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        // Only the product id is used; HMS also sends the request's price type and payload.
        if (offSale.contains(req.getProductId())) {
            return new Task<>(null, new IapApiException(new Status(-1, null)));
        }
        Intent payScreen = new Intent(ACTION_PAY).putExtra(EXTRA_PRODUCT_ID, req.getProductId());
        return new Task<>(new PurchaseIntentResult(new Status(0, payScreen)), null);
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_RETURN_CODE)) {
            return new PurchaseResultInfo(ORDER_STATE_CANCEL, null, null);
        }
        return new PurchaseResultInfo(data.getIntExtra(EXTRA_RETURN_CODE, ORDER_STATE_CANCEL),
                data.getStringExtra(EXTRA_PURCHASE_DATA), data.getStringExtra(EXTRA_SIGNATURE));
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        // Ignores the request; HMS returns only owned purchases of the requested price type.
        return new Task<>(new OwnedPurchasesResult(new ArrayList<>(ownedData), new ArrayList<>(ownedSignatures)), null);
    }
}
