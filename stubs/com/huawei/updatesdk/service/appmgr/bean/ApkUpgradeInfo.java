// Stand-in for Huawei's update SDK: a newer version's details.
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

/**
 * Holds no version details, unlike the update SDK's class.
 */
public class ApkUpgradeInfo implements Serializable {
}
