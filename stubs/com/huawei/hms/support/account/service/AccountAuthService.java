// Stand-in for Huawei Account's sign-in service: its sign-in screen is an Intent whose result
// carries the account as extras (see AuthAccount).
package com.huawei.hms.support.account.service;

import android.content.Intent;

public class AccountAuthService {
    public static final String ACTION_SIGN_IN = "com.huawei.hms.account.action.SIGN_IN";

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }
}
