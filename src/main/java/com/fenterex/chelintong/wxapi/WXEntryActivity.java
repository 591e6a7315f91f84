/*
 * Receives WeChat SDK callbacks by registering the API through GlobalVariable and passing each
 * launching or new intent to handleIntent, which calls back onReq or onResp on this activity.
 * onResp closes the activity without animation and shows a long toast for four known result codes.
 */
package com.fenterex.chelintong.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import com.fenterex.chelintong.R;
import com.fenterex.chelintong.custom.GlobalVariable;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @SuppressWarnings("unused")
    private Button gotoBtn, regBtn, launchBtn, checkBtn;
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weixin_result);
        api = GlobalVariable.regToWx(this);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the newer intent so later getIntent calls return it rather than the one that
        // created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Incoming requests are accepted and ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Each response ends the activity, and the zero transition resources suppress the exit
        // animation.
        finish();
        overridePendingTransition(0,0);
        String result = "";
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = "成功";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "用户取消";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "拒绝";
                break;
            case BaseResp.ErrCode.ERR_COMM:
                result = "异常";
        }
        // Codes outside the four cases leave result empty, so no toast appears.
        if (result.length()>0)
            Toast.makeText(this, result, Toast.LENGTH_LONG).show();
    }
}
