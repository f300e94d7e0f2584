/*
 * Bridges Unity calls to the MiCommplatform game SDK and reports results back through
 * UnitySendMessage. The application hook initializes the SDK, and the activity hook reports user
 * agreement. login, pay and doExit wrap SDK calls whose listeners turn result codes into Unity
 * messages. isLogin is set by a successful login and decides whether pay first starts a login.
 */
package com.lo.Android_Mi;

import android.widget.Toast;

import com.lo.sdk.LoSdkHandler;
import com.mi.milink.sdk.base.Global;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.List;

public class MainHandler extends LoSdkHandler {

    /**
     * Set only in the login success branch. Nothing here clears it.
     */
    boolean isLogin;

    @Override
    public void onCreate_application() {

        // The app id and key come from the getParame values "appid" and "appkey". Global.init runs
        // on the application before MiCommplatform.Init receives them.
        MiAppInfo appInfo = new MiAppInfo();
        appInfo.setAppId(getParame("appid"));
        appInfo.setAppKey(getParame("appkey"));

        Global.init(application);

        MiCommplatform.Init(application, appInfo, new OnInitProcessListener() {
            @Override
            public void finishInitProcess(List<String> list, int code) {
                DebugLog("xiaomi Init finished");
            }

            @Override
            public void onMiSplashEnd() {
            }
        });

    }

    @Override
    public void onCreate_activity() {
        // Posted to the UI thread. No dialog is shown in this code: alertUserAgreement calls
        // onUserAgreed with the activity directly.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                alertUserAgreement();
            }
        });

    }

    private void alertUserAgreement() {
        MiCommplatform.getInstance().onUserAgreed(activity);
    }

    public void login () {
        MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
                // Only code 0 reports success, with the account uid. Code -18006 sends nothing to
                // Unity. Every other code, including -102 and -12, sends a login failure with an
                // empty string.
                switch (code) {
                    case 0:
                        String uid = accountInfo.getUid();
                        isLogin = true;
                        UnitySendMessage(UNITYMSG_LOGINSUCCESS, uid);
                        break;
                    case -102:
                    case -12:
                        UnitySendMessage(UNITYMSG_LOGINFAILED, "");
                        break;
                    case -18006:
                        // login already in progress
                        break;
                    default:
                        UnitySendMessage(UNITYMSG_LOGINFAILED, "");
                        break;
                }
            }
        });
    }

    public void pay (int price, final String description, String orderId,  String itemId) {

        // The payment request below is sent right after this call, not from the login callback.
        if(!isLogin) {
            login();
        }

        MiBuyInfo miBuyInfo = new MiBuyInfo();
        // The description argument fills the order-id field and is also the payload of every Unity
        // message below, so Unity gets back the same string it passed in.
        miBuyInfo.setCpOrderId(description);
        miBuyInfo.setCpUserInfo(getParame("attack"));

        // This is integer division by 100, so a price of 650 gives an amount of 6.
        miBuyInfo.setAmount(price / 100);
        MiCommplatform.getInstance().miUniPay(activity, miBuyInfo, new OnPayProcessListener() {
            @Override
            public void finishPayProcess(int code) {
                // Every result shows a long toast. Code -18006 sends no Unity message, while 0,
                // -18004 and all other codes each send one carrying the description.
                switch (code) {
                    case 0:
                        UnitySendMessage(UNITYMSG_PAYSUCCESS, description);
                        ShowToast("支付成功", Toast.LENGTH_LONG);
                        break;
                    case -18004:
                        UnitySendMessage(UNITYMSG_PAYCANCEL, description);
                        ShowToast("支付取消", Toast.LENGTH_LONG);
                        break;
                    case -18006:
                        ShowToast("支付进行中", Toast.LENGTH_LONG);
                        break;
                    default:
                        UnitySendMessage(UNITYMSG_PAYFAILED, description);
                        ShowToast("支付失败", Toast.LENGTH_LONG);
                        break;
                }
            }
        });

    }

    public void doExit() {
        MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {
            @Override
            public void onExit(int code) {
                // Only exit code 10001 is forwarded to Unity. Any other code is ignored.
                if (code == 10001) {
                    UnitySendMessage(UNITYMSG_EXITGAME, "");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        MiCommplatform.getInstance().onMainActivityDestory();
    }
}
