// Stand-in for the Xiaomi game center SDK (a sign-in and billing service, not rebuilt here).
// Every answer comes on the main thread after the call has returned. Login signs in the one account
// set with setAccount, or fails; pay answers unpaid unless a test has set the next answer; exit
// answers that the player confirmed.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;
import java.util.UUID;

public class MiCommplatform {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_LOGIN_FAILED = -102;
    public static final int CODE_PAY_FAILED = -18003;
    public static final int CODE_PAY_CANCELED = -18004;
    public static final int CODE_EXIT_CONFIRMED = 10001;

    private static MiCommplatform instance;
    private static String accountUid;
    private static int nextPayResult = CODE_PAY_FAILED;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void Init(Context context, MiAppInfo appInfo, final OnInitProcessListener listener) {
        instance = new MiCommplatform();
        instance.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.finishInitProcess(new ArrayList<String>(), CODE_SUCCESS);
            }
        });
    }

    public static MiCommplatform getInstance() {
        return instance;
    }

    /**
     * The account that login signs in; null (the start) makes every login fail.
     */
    public static void setAccount(String uid) {
        accountUid = uid;
    }

    /**
     * For tests only: the answer of the next pay (CODE_SUCCESS or CODE_PAY_CANCELED); after it,
     * pay answers unpaid again.
     */
    public static void setNextPayResult(int code) {
        nextPayResult = code;
    }

    public void onUserAgreed(Activity activity) {
    }

    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        final String uid = accountUid;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (uid == null) {
                    listener.finishLoginProcess(CODE_LOGIN_FAILED, null);
                } else {
                    listener.finishLoginProcess(CODE_SUCCESS, new MiAccountInfo(uid, UUID.randomUUID().toString()));
                }
            }
        });
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
        final int code = nextPayResult;
        nextPayResult = CODE_PAY_FAILED;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.finishPayProcess(code);
            }
        });
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onExit(CODE_EXIT_CONFIRMED);
            }
        });
    }

    public void onMainActivityDestory() {
    }
}
