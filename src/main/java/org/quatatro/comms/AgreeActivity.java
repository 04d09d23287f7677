/*
 * Shows a permission tip screen and reports the user's choices to an outside handler as messages:
 * 1000 and 1002 for the two agreement images, and 2000 when the screen closes. Tapping OK marks
 * the agreement as accepted and asks the system for the permissions listed in CommPay. Whatever
 * the outcome, the permission result callback then sends the close message. The static aHandler
 * must be assigned before this activity is shown, because every click path posts to it.
 */
package org.quatatro.comms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class AgreeActivity extends Activity{
    /**
     * Receives every message this screen sends. It is read on each click, so it must stay set
     * while the screen is open.
     */
    public static Handler aHandler;
    public enum ENUM_OPER_TYPE{
        OP_NULL(0),
        OP_LOGIN(1),
        OP_PAY(2);
        private int numVal;
        ENUM_OPER_TYPE(int numVal) {
            this.numVal = numVal;
        }
        public int getNumVal() {
            return numVal;
        }
    }

    public static int OPER_TYPE = ENUM_OPER_TYPE.OP_NULL.getNumVal();
    public static boolean  isReceiveXieYi = false;

    private static void logMessage(String message) {
        Log.i("pplog", message);
    }
    /**
     * Posts code 2000 and then finishes. If aHandler is null, obtainMessage throws, the exception
     * is printed and finish() is not reached.
     */
    private void sendCloseMessage(){
        try{
            Message msg = aHandler.obtainMessage();
            msg.what = 2000;
            msg.sendToTarget();
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public void RequestPertmiss(){
        // With an empty permission list there is nothing to ask for, so the screen closes straight
        // away without a system request.
        if(CommPay.comm_permissions.length < 1){
            Util.LogInfo("AgreeActivity.RequestPertmiss return comm_permissions.length:"+CommPay.comm_permissions.length);
            sendCloseMessage();
            return;
        }
        List<String> listPermits = new ArrayList<String>();
        for(String s:CommPay.comm_permissions){
            listPermits.add(s);
        }
        String[] permissions = new String[listPermits.size()];
        listPermits.toArray(permissions);
        // 1024 is the request code. onRequestPermissionsResult ignores it and closes for any code.
        requestPermissions(permissions, 1024);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() already finishes the activity; sendCloseMessage still runs so that
        // the handler also gets 2000 on back.
        super.onBackPressed();
        sendCloseMessage();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tip_permission);
        ImageView imgClose = findViewById(R.id.img_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCloseMessage();
            }
        });

        ImageView imgXieYi = findViewById(R.id.img_agreement);
        imgXieYi.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Message msg = aHandler.obtainMessage();
                msg.what = 1000;
                msg.sendToTarget();
            }
        });

        ImageView imgXieYi2 = findViewById(R.id.img_agreement2);
        imgXieYi2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Message msg = aHandler.obtainMessage();
                msg.what = 1002;
                msg.sendToTarget();
            }
        });

        ImageView imgOk = findViewById(R.id.img_ok);
        imgOk.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Set before the request, so the flag records acceptance even if permissions are
                // then denied or the list is empty.
                isReceiveXieYi = true;
                RequestPertmiss();
            }
        });
    }


    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        logMessage("AgreeActivity. onRequestPermissionsResult");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Closes regardless of requestCode or grantResults. Callers that need the outcome must
        // check permissions again, for example with CommPay.checkSdkPermission.
        sendCloseMessage();
    }
}
