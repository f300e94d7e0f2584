// Stand-in for the Xiaomi game center SDK's Global (a sign-in and billing service, not rebuilt
// here): it only keeps the application.
package com.mi.milink.sdk.base;

import android.app.Application;

public class Global {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }
}
