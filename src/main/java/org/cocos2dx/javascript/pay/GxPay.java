/*
 * Connects the Cocos JavaScript layer to Huawei Account Kit sign-in, in-app purchase and app
 * update checks. DoInit must run first. It records the activity that every later call uses,
 * queries owned non-consumable purchases for each sub-package, and starts the update check.
 * DoLogin and DoPay launch the sign-in and purchase intents, and hmsLoginBack and hmsPayBack parse
 * what those activities return. Results are reported to the server on background threads and
 * passed to cc.onUserBack or cc.onPayBack on the GL thread. selectedPkg is shared state: it is set
 * when a payment or status check starts and read again when the purchase result comes back.
 */
package org.cocos2dx.javascript.pay;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dting.comm.GxUtil;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;
import com.pp.sdk.PPLogUtil;
import com.pp.sdk.PrivActivity;
import com.pp.sdk.PrivUtil;
import com.pp.sdk.WindPPUtil;
import com.pp.sdk.XieYiActivity;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.quatatro.comms.AgreeActivity;
import org.quatatro.comms.CommPay;
import org.quatatro.comms.HttpUtils;
import org.quatatro.comms.Util;
import org.json.JSONException;

/**
 * 支付实例
 */
public class GxPay  {

    // 当前运行的AppActivity
    public static AppActivity _activity = null ;

    // 调用Account Kit接口获取授权信息
    private static AccountAuthService authService;

    // 创建授权参数实例
    private static AccountAuthParams authParams;

    // 商品ID，与Constants.wx_pay_pkg一一对应
    private static String[] productIds = {
        "TC_ENQM_HY", 
        "TC_ENQMTANGSH_HY"
    };

    //包名
    public static final String pkg_ = Constants.getPackage(_activity);

    /**
     * Holds the last non-blank sub-package, trimmed. An empty string means none was chosen, which
     * getIdxByPkg resolves to index 0.
     */
    private static String selectedPkg = "";

    // 是否已经初始化
    public static boolean isInit = false;

    /**
     * 登录状态 1为登录成功,-1为登录失败或未登陆
     */
    public static int loginResult = -1;
    public static String playerInfo = "";
    public static String REQUESTID_STR = "REQUESTID_STR";

    // 协议/隐私弹窗相关消息的处理
    static {
        // Runs on the main looper and uses _activity, so it depends on DoInit having stored an
        // activity before AgreeActivity posts any message.
        AgreeActivity.aHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg){
                PPLogUtil.i( "gxpay.aHandler...msg.what:" + msg.what);
                // Message 1002 opens XieYiActivity and 1000 opens PrivActivity. Message 2000
                // records acceptance when AgreeActivity.isReceiveXieYi is set, then resumes any
                // pending login or payment through checkPremissionBack.
                switch (msg.what) {
                    case 1002:
                         _activity.startActivity(new Intent(_activity, XieYiActivity.class));
                        break;
                    case 1000:
                         _activity.startActivity(new Intent(_activity, PrivActivity.class));
                        break;
                    case 2000:
                         if (AgreeActivity.isReceiveXieYi) {
                            XieYiActivity.saveYH_Xieyi(_activity,"1");
                            PrivUtil.receiveXieyi(_activity);
                        }
                        checkPremissionBack();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 服务端回调升级信息的处理函数
     */
    private static class UpdateCallBack implements CheckUpdateCallBack{


        /**
         * Weak, so a pending update check does not keep a destroyed activity alive. When the
         * activity is gone, onUpdateInfo shows nothing.
         */
        private WeakReference<AppActivity> activityRef;

        private UpdateCallBack(AppActivity activity) {
            Log.i("update", "-----new UpdateCallBack.");
            activityRef = new WeakReference<AppActivity>(activity);
        }

        @Override
        public void onUpdateInfo(Intent intent) {
            Log.i("update", "-----onUpdateInfo.");
            if (intent != null) {
                AppActivity mActivity = null;
                if(activityRef != null && activityRef.get() != null) {
                    mActivity = activityRef.get();
                }
                //升级状态码
                int status = intent.getIntExtra("status", 0);
                //错误码
                int rtnCode = intent.getIntExtra("failcause", 0);
                //错误信息
                String rtnMessage = intent.getStringExtra("failreason");
                Log.i("update", "-----onUpdateInfo.status=" + status);
                Log.i("update", "-----onUpdateInfo.rtnCode=" + rtnCode);
                Log.i("update", "-----onUpdateInfo.rtnMessage=" + rtnMessage);

                // A dialog is shown only when the extra is an ApkUpgradeInfo and the activity
                // still exists. The info is stored in upgradeInfo, which showUpdateDialog reads,
                // and the update is offered as optional.
                Serializable upobj = intent.getSerializableExtra("updatesdk_update_info");
                if (upobj instanceof ApkUpgradeInfo && mActivity != null) {
                    upgradeInfo = (ApkUpgradeInfo)upobj;
                    showUpdateDialog(false);
                }
            }
        }

        @Override
        public void onMarketInstallInfo(Intent intent) {
        }

        @Override
        public void onMarketStoreError(int responseCode) {
        }

        @Override
        public void onUpdateStoreError(int responseCode) {
        }
    }

    /**
     * 应用升级信息
     * 保存服务端返回的应用升级信息,一旦符合升级条件将其传递给updateSDK升级弹窗
     */
    private  static ApkUpgradeInfo upgradeInfo = null;

    /**
     * 华为应用内支付初始化
     * 包括初始化上下文、查询已购商品并检查应用更新
     *
     * 输入参数：activity 当前运行的Activity对象
     */
    public static void DoInit(AppActivity activity){

        // Only the first activity is kept. Later calls with a different activity still use the
        // stored one.
        if (_activity == null){
            _activity = activity ;
            XieYiActivity.getYH_XY_sts(_activity);
            CommPay.setContext(_activity);
        }
        // These settings are reapplied on every call, because they come before the isInit guard.
        PrivActivity.PRIV_SDK_TYPE = "HW";
        CommPay.setDeviceVersion(CommPay.D_VERSION.DV_DEVICEID);
        Util.isDebug = PPLogUtil.isIsdebug();
        // Everything below runs once per process, however many times DoLogin or DoPay call DoInit.
        if (isInit) return;

        isInit = true;
        // Runs one owned-purchase query per sub-package. Each query returns early when membership
        // is already stored locally.
        for(int i=0;i<Constants.wx_pay_pkg.length;i++) {
            GxPay.hmsPayQury(Constants.wx_pay_pkg[i]);
        }

        AppUpdateClient client = JosApps.getAppUpdateClient(_activity);
        client.checkAppUpdate(_activity, new UpdateCallBack(_activity));

        // Registers unregHandler with GxUtil. A message with what set to 1 later triggers
        // unRegSucc.
        GxUtil.SetUnregHandler(unregHandler,_activity);

        PPLogUtil.i("GxPay.DoInit .init over>>");
    }

    /**
     * 华为登录操作通过Cocos调用本方法
     * @param activity 当前运行的Activity对象
     */
    public static void DoLogin(AppActivity activity){
        // Runs DoInit first so that _activity is set before sign-in uses it.
        DoInit(activity);
        // 操作是否被允许
        if(isOperAllowed(AgreeActivity.ENUM_OPER_TYPE.OP_LOGIN.getNumVal())) {
            startLogin(activity);
        }
    }

    /**
     * 执行华为内购，通过Cocos调用本方法
     */
    public static void DoPay(AppActivity activity, String pkgName){
        DoInit(activity);
        // A null or blank name keeps the previous selectedPkg. With nothing selected yet,
        // getIdxByPkg("") resolves to the first product.
        if (pkgName != null && pkgName.trim().length()>0) {
            selectedPkg = pkgName.trim();
        }
        // 操作是否被允许
        if(isOperAllowed(AgreeActivity.ENUM_OPER_TYPE.OP_PAY.getNumVal())) {
            startPurchase(activity, selectedPkg);
        }
    }

    /**
     * 华为登录接口，通过执行Account Kit接口完成登录操作
     */
    private static void startLogin(AppActivity activity){
        // The sign-in intent is started from _activity with CommPay.ACTIVITY_BACK_CODE_LOGIN.
        // hmsLoginBack parses the returned intent.
        try {
            // 配置登录请求参数，setIdToken表示需要返回ID Token，setAccessToken表示需要返回Access Token
            // setEmail表示需要申请邮箱
            authParams = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM).
                    setIdToken().setAccessToken().setEmail().createParams();
            // 根据上述配置的登录请求参数，通过getService接口获取AccountAuthService实例
            authService = AccountAuthManager.getService(_activity, authParams, 1);
            // 进行登录操作
            _activity.startActivityForResult(authService.getSignInIntent(), CommPay.ACTIVITY_BACK_CODE_LOGIN);

        PPLogUtil.i("login : start");

        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 应用内支付，通过Iap接口的CreatePurchaseIntent函数完成购买商品的操作
     * @param activity 上下文活动界面
     */
    private static void startPurchase(AppActivity activity, String pkgName){
        try {
        // Maps the sub-package to a product id by index. An unknown name resolves to 0,
        // "TC_ENQM_HY".
        int ipos = Constants.getIdxByPkg(pkgName);
        // 通过调用这个函数完成商品购买 priceType:0 ：消耗商品，1：非消耗商品，2：订阅
        PurchaseIntentReq req = new PurchaseIntentReq();

        // 通过产品ID完成支付
        req.setProductId(productIds[ipos]);
        // 设置内购类型 0 ：消耗，1：非消耗, 2：订阅
        req.setPriceType(1);
        //开发者购买流程中的渠道标识（自定义字符串），透传参数。
        req.setDeveloperPayload("test");

        // Runs asynchronously. On success with a resolution, it opens the payment UI with
        // CommPay.ACTIVITY_BACK_CODE_PAY, and hmsPayBack parses that result.
        Task<PurchaseIntentResult> task = Iap.getIapClient(activity).createPurchaseIntent(req);
        // 设置回调方法
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>(){
            @Override
            public void onSuccess(PurchaseIntentResult result){
                // 判断操作是否成功
                Status status = result.getStatus();
                // When the status has no resolution, nothing is reported to the JS layer.
                if(status.hasResolution()){
                    try {
                        status.startResolutionForResult(activity, CommPay.ACTIVITY_BACK_CODE_PAY);
                    }catch (IntentSender.SendIntentException exp){
                        callPayBackJs(0);
                    }
                }
            }
        });
        // 设置失败回调
        task.addOnFailureListener(new OnFailureListener(){
            @Override
            public void onFailure(Exception exception) {
                if (exception instanceof IapApiException) {
                    IapApiException apiException = (IapApiException)exception;
                    Status status = apiException.getStatus();
                    int returnCode = apiException.getStatusCode();
                }
                // Every failure, whatever its type, reports sts 0 to cc.onPayBack.
                callPayBackJs(0);
            }
        });
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理登录的回调函数
     * @param requestCode 请求码
     * @param resultCode  结果码，同startActivityForResult时传入的resultCode
     * @param data        登录返回码
     */
    public static void hmsLoginBack(int requestCode , int resultCode , Intent data){
        
        // Stays null when parsing reports no success, which leads to callUserBackJs("0").
        AuthAccount authAccount = null;
        try {
        // 从Intent对象中获取登录信息
        Task<AuthAccount> task = AccountAuthManager.parseAuthResultFromIntent(data);
        if (task.isSuccessful()) {
                // 获取AuthAccount对象，通过AuthAccount对象可以获取登录信息
                authAccount = task.getResult();
                PPLogUtil.i("serverAuthCode:" + authAccount.getAuthorizationCode());
        } else {
                // 登录错误处理
                PPLogUtil.e("sign in failed:" +
                        ((ApiException)task.getException()).getStatusCode());
        }

        if (null!=authAccount){

                // 成功登录处理
                PPLogUtil.i("DoLogin: onResult: playerinfo getOpenId=" + authAccount.getOpenId() );
                PPLogUtil.i("DoLogin: onResult: playerinfo getDisplayName =" + authAccount.getDisplayName() );

                // Set to 1 only here, on a successful parse.
                loginResult = 1;

                // 得到当前玩家实体，并将玩家信息传递给cocos的js代码，在js登录回调中获取json串参数显示在界面上

                playerInfo = "{";
                playerInfo += (" uid:'" + authAccount.getUnionId() + "'");
                playerInfo += (" ,deviceid:'" + CommPay.getDeviceID() + "'");
                playerInfo += (" ,gender:'" + authAccount.getGender() + "'");
                playerInfo += (" ,openId:'" + authAccount.getOpenId() + "'");

                playerInfo += (" ,nickname:'" + escapeJsStr(authAccount.getDisplayName()) + "'");
                playerInfo += (" ,headimg:'" + authAccount.getAvatarUri() + "'");
                playerInfo += (" ,usertype:'hw'");
                 
                // Stores the open id and union id so that Constants.getUserStatus and getOhStatus
                // can send them later.
                CommPay.saveStorageOpenid(authAccount.getOpenId());
                CommPay.SaveUID(authAccount.getUnionId());

                final String openId = authAccount.getOpenId();
                // 在后台线程向服务端上报登录信息
                Thread t= new Thread() {
                public void run() {
                     String retStr = CommPay.loginCallBackVI(playerInfo + " ,comp:'" + Constants.comp_name + "'", 
                        openId, pkg_, Constants.wx_pay_pkg, Constants.pay_key);
                retStr = (retStr==null? "":retStr).trim();
                // A trimmed reply of "1" marks the user as a member. Null or any other reply gives
                // status '0'.
                if("1".equals(retStr)) {
                    playerInfo += (" ,status:'1'");
                }else {
                    playerInfo += (" ,status:'0'");
                }
                playerInfo += "}";
                // 通过cocos的Java JavaScript绑定机制调用js代码中的 cc.onUserBack 函数
                callUserBackJs(playerInfo);
                }
                };
                t.start();
        }else{

            // Calls cc.onUserBack(0).
            callUserBackJs("0");
        }

        }catch(Exception e) {
            e.printStackTrace();
        }


    }

    // 转义单引号字符串中的反斜杠和单引号，避免拼接到js代码中时被注入
    private static String escapeJsStr(String value) {
        // String.valueOf turns null into "null". Backslashes are escaped before quotes so the
        // backslashes added for quotes are not doubled. For example, a'b\c becomes a\'b\\c.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * 处理支付的回调函数
     * @param requestCode 请求码
     * @param resultCode  结果码，同startActivityForResult时传入的resultCode
     * @param data 支付返回码
     */
    public static void hmsPayBack(int requestCode , int resultCode , Intent data){
        try {
        // Returns without any cc.onPayBack call.
        if (null == data) {
            Log.e("onActivityResult", "data is null");
            return;
        }

        // 通过Iap的parsePurchaseResultInfoFromIntent函数获取购买结果
        PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(_activity).parsePurchaseResultInfoFromIntent(data);
        switch(purchaseResultInfo.getReturnCode()) {
            case 0:
                // 支付成功
                String inAppPurchaseData = purchaseResultInfo.getInAppPurchaseData();
                String inAppPurchaseDataSignature = purchaseResultInfo.getInAppDataSignature();
                // Fallback ids are "requestid" or "orderid" followed by the current epoch seconds.
                // They are used when parsing the purchase data fails.
                String requestid = "requestid" + System.currentTimeMillis()/1000;
                String orderid = "orderid" + System.currentTimeMillis()/1000;
                try {
                    InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
                    orderid = inAppPurchaseDataBean.getPayOrderId();
                    String orderID = inAppPurchaseDataBean.getOrderID();
                    // The order id replaces the fallback request id only when it is longer than 10
                    // characters.
                    if (orderID.length() > 10) requestid = orderID;
                    PPLogUtil.i( "inAppPurchaseDataBean.getOrderID() requestid :" + inAppPurchaseDataBean.getOrderID());
                    PPLogUtil.i( "inAppPurchaseDataBean.getPayOrderId() orderid:" + inAppPurchaseDataBean.getPayOrderId());
                    PPLogUtil.i( "inAppPurchaseDataBean.getOriSubscriptionId():" + inAppPurchaseDataBean.getOriSubscriptionId());
                }catch (Exception e) {
                    e.printStackTrace();
                }
                // Saves the member flag locally before the server report, so later GetIsHuiyuan
                // checks succeed at once.
                CommPay.SaveIsHuiyuan(_activity,selectedPkg);
                notifyPayFinished(orderid, requestid, _activity);
                break;
            case -1:
                // 支付失败
                callPayBackJs(0);
                break;
            case 60051:
                // 已拥有该商品
                CommPay.SaveIsHuiyuan(_activity,selectedPkg);
                // Marks the user as a member and shows a dialog, but does not call cc.onPayBack.
                CommPay.showResultDialog(_activity, "您已是会员，不能重复支付。返回首页或重新登录可刷新会员状态。");
                break;
            case 60000:
                // 用户取消支付
                callPayBackJs(0);
                break;
            default:
                // 其他结果按支付未成功通知cocos
                callPayBackJs(0);
                break;
        }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds out whether the current user already owns the product for one sub-package. It skips
     * the IAP query when membership is already stored locally, and otherwise saves the flag when
     * an owned purchase matches.
     */
    public static void hmsPayQury(String pkgName) {
        try {
        int ipos = Constants.getIdxByPkg(pkgName);

        PPLogUtil.i(">>>>>hmsPayQury begin>>");

        if (CommPay.GetIsHuiyuan(_activity, pkgName)) {
            PPLogUtil.i(">>>>>hmsPayQury status 1 return>>");
            return;
        }
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        // IapClient.PriceType:
        // 0: consumable
        // 1: non-consumable
        // 2: subscription
        req.setPriceType(1);

        // 查询已拥有的非消耗型商品
        Task<OwnedPurchasesResult>  task = Iap.getIapClient(_activity). obtainOwnedPurchases(req);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>(){
            @Override
            public void onSuccess(OwnedPurchasesResult result){
                PPLogUtil.i(">>>>>hmsPayQury success>>");
                if(result != null && result.getInAppPurchaseDataList() != null){
                    for(int i=0; i< result.getInAppPurchaseDataList().size(); i++){
                         String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                         // Reads the signature list at the same index, assuming it is parallel to
                         // the purchase data list.
                         String inAppDataSignature = result.getInAppSignature().get(i);
                        // 解析购买数据，获取InAppPurchaseData信息
                        try {
                            InAppPurchaseData inAppPurchaseDataBean   = new InAppPurchaseData(inAppPurchaseData);
                            PPLogUtil.i(">>>>>" + inAppPurchaseDataBean.getPurchaseState() + "-" 
                                + inAppPurchaseDataBean.getPackageName() + ","
                                + inAppPurchaseDataBean.getProductId());

                            // 购买状态0为已购买
                            if (inAppPurchaseDataBean.getPurchaseState() == 0 
                                && inAppPurchaseDataBean.getPackageName().equals(pkg_) 
                                && productIds[ipos].equals(inAppPurchaseDataBean.getProductId())) {
                                    CommPay.SaveIsHuiyuan(_activity,pkgName);
                                    PPLogUtil.i(">>>>>SAVE USER STATUS 1");
                             }
                        }catch(JSONException e){
                        }
                    }
                }
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            // 接口调用失败处理
            @Override
            public void onFailure(Exception e) {
                // Failure is only logged, and the stored membership flag stays unchanged.
                PPLogUtil.i(">>>>>hmsPayQury fail>>");
                // 判断e是否为IapApiException
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException)e;
                    Status status = apiException.getStatus();
                    int statusCode = apiException.getStatusCode();
                }
            }
        });

        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    // 支付完成后向服务端上报订单，并通知cocos支付结果
    private static void notifyPayFinished(String orderId, String requestid, AppActivity activity) {
        String deviceid = CommPay.getDeviceID();
        // Uses the same selectedPkg index as the purchase. The amount is price × 100; for "enq",
        // 26.6f × 100 is sent as '2660.0'.
        int ipos = Constants.getIdxByPkg(selectedPkg);

        String payBody = "{ requestid:'" + requestid + "'";
                payBody += (" ,deviceid:'" + deviceid + "'");
                payBody += (" ,pkg:'" + getFullPkgName() + "'");
                payBody += (" ,comp:'" + Constants.comp_name + "'");
                float amount = Constants.wx_pay_price[ipos] * 100;
                payBody += (" ,amount:'" + amount + "'");
                payBody += (" ,orderid:'" + orderId + "'");
                payBody += "}";

        final String sendBody = payBody;

        // The report is sent on its own thread, and callPayBackJs(1) runs without waiting for the
        // server's reply.
        Thread t= new Thread() {
            public void run() {
                    HttpUtils.submitPostDataWithsign(CommPay.LOGIN_HOST + "?Action=payfini", sendBody, Constants.pay_key);
            }
        };
        t.start();

        callPayBackJs(1);
    }

    /**
     * 调用Cocos中的cc.onPayBack函数，通知支付结果
     */
    private static void callPayBackJs(int sts){
        // Produces, for example, {pkg:'tangshi',sts:'1'}, which is passed to cc.onPayBack.
        String paySts  = "{pkg:'" + selectedPkg + "',sts:'" + sts + "'";
        paySts += "}";

        // 将支付结果发送给Javascript层
        final String jsCallStr = String.format("cc.onPayBack(" + paySts + ");");
        PPLogUtil.i("gxpay.DoPayBackJs..jsCallStr:" + jsCallStr);

        // The JS string is evaluated on the GL thread, where the Cocos JavaScript engine runs.
        _activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                PPLogUtil.i("runOnGLThread: jsCallStr == " + jsCallStr);
                // 执行这段js代码
                Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
            }
        });
    }

    /**
     * 当前对所有操作均放行
     */
    private static boolean isOperAllowed(int OP_TYPE){

       // Returns true for every operation type, so DoLogin and DoPay always go straight to sign-in
       // or purchase.
       return true;

    }

    //判断是否有权限
    private static boolean hasPermissions(){
        // Requires both the SDK permission check and acceptance of the agreement.
        return CommPay.checkSdkPermission() && XieYiActivity.receiveXieYi;
    }

    // 弹出应用升级对话框
    private static void showUpdateDialog(boolean forceUpdate) {
        // Shows the upgradeInfo stored by UpdateCallBack. The callback passes false, so the update
        // is optional.
        JosApps.getAppUpdateClient(_activity).showUpdateDialog(_activity, upgradeInfo, forceUpdate);
        Log.i("TAG", "checkUpdatePop success");
    }


    /**
     * 处理协议/权限确认后的待执行操作：
     * 将 AgreeActivity.OPER_TYPE 置为 OP_NULL ，并调用相应函数执行业务处理
     *
     * @return 是否有待处理的事情
     */
    public static boolean checkPremissionBack() {
        PPLogUtil.i("gxpay.checkPremissionBack...................AgreeActivity.OPER_TYPE:" + AgreeActivity.OPER_TYPE);
        //支付业务处理
        if(AgreeActivity.ENUM_OPER_TYPE.OP_PAY.getNumVal() == AgreeActivity.OPER_TYPE ) {
            AgreeActivity.OPER_TYPE = AgreeActivity.ENUM_OPER_TYPE.OP_NULL.getNumVal();
            if (hasPermissions()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DoPay(_activity, selectedPkg);
                    }
                }).start();
            } else {
                callPayBackJs(0);
            }
            return true;
        }
        //登录业务处理
        else if(AgreeActivity.ENUM_OPER_TYPE.OP_LOGIN.getNumVal() == AgreeActivity.OPER_TYPE) {
            AgreeActivity.OPER_TYPE = AgreeActivity.ENUM_OPER_TYPE.OP_NULL.getNumVal();
            if (hasPermissions()) {
                DoLogin(_activity);
            } else {
                callUserBackJs("0");
            }

            return true;
        }

        // Returns false when no login or payment was pending.
        return false;

    }

    /**
     * 调用Cocos中的cc.onUserBack函数
     */
    private static void callUserBackJs(String playerInfo){
        // 将玩家信息发送给Javascript层
        final String jsCallStr = String.format("cc.onUserBack(%s);", playerInfo);
        _activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                PPLogUtil.i("runOnGLThread: jsCallStr == " + jsCallStr);
                // 执行这段js代码
                Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
            }
        });
    }

    /**
     * 检测服务端用户的状态
     *
     */
    public static String getUserStatus(String pkg_sub){
        String ret = "";
        // Checks in order. A locally stored membership gives "sub,1". A failed SDK permission
        // gives "sub,0" with no network call. Otherwise the server is queried through Constants on
        // the caller's thread.
        if (CommPay.GetIsHuiyuan(_activity, pkg_sub)) {
            ret = pkg_sub + ",1";
        }else if (!CommPay.checkSdkPermission()){
            PPLogUtil.i(" GxPay.getUserStatus.CommPay.checkSdkPermission()=false");
            ret = pkg_sub + ",0";
        } else {
            if (pkg_sub != null && pkg_sub.trim().length()>0) {
                selectedPkg = pkg_sub.trim();
            }
            ret = Constants.getUserStatus(pkg_sub, _activity);
        }
        return ret;
    }

    public static String vipUserCheck(String pkg_sub) {
        if (pkg_sub != null && pkg_sub.trim().length()>0) {
            selectedPkg = pkg_sub.trim();
        }
        // Constants.vipUserCheck returns "1" for every input, so this call mainly updates
        // selectedPkg.
        return Constants.vipUserCheck(pkg_sub, _activity);
    }

    private static String getFullPkgName() {
        // For example, with selectedPkg "tangshi" the result is pkg_ + ".tangshi". With nothing
        // selected, pkg_ is returned alone.
        String ret = pkg_;
        if (selectedPkg != null && selectedPkg.length()>0) {
            ret += ("." + selectedPkg);
        }

        return ret;
    }

    /**
     * Runs on the main looper. Only what equal to 1 has an effect, and any exception is logged.
     */
    public static Handler unregHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg){
            try {
            PPLogUtil.i( "gxpay.unregHandler...msg.what:" + msg.what);
            if (msg.what == 1) {
                unRegSucc();
            } 
            }catch(Exception e) {
                PPLogUtil.e("Gxpay.err:"+e.getMessage());
            }
        }
    };

    private static void sendUnregRequest() {
        // Prefers GxUtil.OID and falls back to the stored open id. An id of "-1" stops before any
        // request is sent.
        String openId = GxUtil.OID;
        if (openId == null || openId.length()<1) {
            openId = CommPay.getStorageOpenid();
        }

        if ("-1".equals(openId)) {
            Util.LogInfo("GxUtil.sendUnRegMsg.OID IS -1:RETURN");
            return;
        }

        String url = CommPay.WEB_HOST + "test/unreg/accunregii.jsp";
        String pkgName = WindPPUtil.pkgname;
        if (pkgName == null || pkgName.length() < 1) {
            WindPPUtil.getUMengName(_activity);
            pkgName = WindPPUtil.pkgname;
        }
        // Sends the unregister request with the full sub-package list, the comp name and pay_key.
        GxUtil.DoUnReg(url, openId, pkgName, Constants.wx_pay_pkg, Constants.comp_name, Constants.pay_key);
    }

    protected static void unRegSucc() {
        try {
            // cc.onUnregAccBack is called after sendUnregRequest returns, including when it
            // returned early for an open id of "-1".
            sendUnregRequest();
            final String jsCallStr = String.format("cc.onUnregAccBack();");
            Util.LogInfo("GxUtil.unRegSucc..jsCallStr:" + jsCallStr);
            _activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Util.LogInfo("runOnGLThread: jsCallStr == " + jsCallStr);
                    // 执行这段js代码
                    Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                }
            });
        }catch(Exception e) {
            Util.LogInfo("GxUtil.err:"+e.getMessage());
        }
    }
}
