// Stand-in for Huawei Account's signed-in account, read from the sign-in screen's result extras.
package com.huawei.hms.support.account.result;

import android.os.Bundle;

public class AuthAccount {
    private final Bundle extras;

    public AuthAccount(Bundle extras) {
        this.extras = extras;
    }

    public String getOpenId() {
        return extras.getString("openId");
    }

    public String getUnionId() {
        return extras.getString("unionId");
    }

    public String getDisplayName() {
        return extras.getString("displayName");
    }

    public int getGender() {
        return extras.getInt("gender", -1);
    }

    public String getAvatarUri() {
        return extras.getString("avatarUri");
    }

    public String getAuthorizationCode() {
        return extras.getString("authorizationCode");
    }
}
