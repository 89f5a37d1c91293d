/*
 * Does all its work in onCreate and then finishes without showing any UI. With a MiniProgramModel
 * extra it sends a WXLaunchMiniProgram request under that model's app id. Otherwise it passes the
 * incoming intent to the WeChat API, which routes replies to onResp. onResp reports success only
 * for ERR_OK, via WeChatShareActivity.sendShareResult.
 */
package com.only.main.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yy.only.base.R;
import com.yy.only.base.ad.model.MiniProgramModel;
import com.yy.only.base.config.ConfigManager;
import com.yy.only.base.share.WeChatShareActivity;

/**
 * The WeChat entry of the app. Started by the app with a MINI_PROGRAM_MODEL extra, it opens that
 * mini program in WeChat; started by WeChat with the answer to a request, it broadcasts the
 * result as com.yy.only.ACTION_SHARE_RESULT (KEY_SHARE_RESULT_CODE 0 is success).
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MiniProgramModel model = (MiniProgramModel) getIntent().getSerializableExtra("MINI_PROGRAM_MODEL");
        // The mini program's own app id takes precedence; without a model the configured WeChat
        // app id is used.
        String appId = model != null ? model.getAppId() : ConfigManager.getInstance().getWechatAppId();
        api = WXAPIFactory.createWXAPI(this, appId, false);
        if (model != null) {
            if (api.isWXAppInstalled()) {
                // The app id is registered before sendReq so the request goes out under that id.
                api.registerApp(appId);
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = model.getMiniProgramOriginId();
                req.path = model.getPath();
                // Opens the released build of the mini program.
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                api.sendReq(req);
            } else {
                // Without WeChat installed the user gets a prompt and no request is sent.
                Toast.makeText(this, R.string.prompt_need_installapp_first, Toast.LENGTH_SHORT).show();
            }
        } else {
            // A launch without a model is treated as WeChat returning a result to the app.
            api.handleIntent(getIntent(), this);
        }
        // Finishes on every path, so the activity never stays on screen.
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        WeChatShareActivity.sendShareResult(this, baseResp.errCode == BaseResp.ErrCode.ERR_OK);
    }
}
