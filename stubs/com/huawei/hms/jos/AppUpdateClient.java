// Stand-in for Huawei's app update client: the store has no newer version until a test puts one
// in storeUpgradeInfo; the update dialog is a plain AlertDialog.
package com.huawei.hms.jos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public class AppUpdateClient {
    public static ApkUpgradeInfo storeUpgradeInfo;

    public void checkAppUpdate(Context context, CheckUpdateCallBack callback) {
        Intent info = new Intent();
        if (storeUpgradeInfo != null) {
            info.putExtra("updatesdk_update_info", storeUpgradeInfo);
        }
        // Calls back at once on this thread, while HMS answers later, after querying the store.
        callback.onUpdateInfo(info);
    }

    public void showUpdateDialog(Activity activity, ApkUpgradeInfo info, boolean forceUpdate) {
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage("应用有新版本可以更新。")
                .setPositiveButton("更新", null)
                .setCancelable(!forceUpdate)
                .show();
    }
}
