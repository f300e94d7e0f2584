/*
 * Connects one cross-promotion SDK object to the shared handler lifecycle: it is built when the
 * activity is created, and afterwards it receives activity results, resumes, and show or hide
 * requests.
 */
package com.lo.Android_PfuCross;

import android.content.Intent;

import com.lo.sdk.LoSdkHandler;
import com.lanrodex.libpfugamesdk.PfuGameSdk;

public class MainHandler extends LoSdkHandler {
    private PfuGameSdk sdk;

    @Override
    public void onCreate_application() {

    }

    @Override
    public void onCreate_activity() {
        // The channel is read through getParame, so with paramMark "Android_PfuCross" the key
        // looked up is "Android_PfuCross_channel".
        sdk = new PfuGameSdk(activity, getPackageName(), getParame("channel"));
    }

    @Override
    public void onActivityResult(int requst, int result, Intent intent) {
        super.onActivityResult(requst, result, intent);
        if (sdk != null) {
            sdk.onActivityResult(requst, result, intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (sdk != null) {
            sdk.onResume();
        }
    }

    /**
     * Unlike the lifecycle forwards, this posts to the UI thread without a null check, so
     * onCreate_activity must already have created the SDK.
     */
    public void showGame(final int x, final int y) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                sdk.showGame(x, y);
            }
        });
    }

    public void hideGame() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                sdk.hideGame();
            }
        });
    }
}
