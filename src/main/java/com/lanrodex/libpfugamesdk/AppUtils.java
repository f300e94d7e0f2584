/*
 * Gives the SDK static access to the app's Application, which init stores, and uses it to check
 * installed packages, size views to the screen, test connectivity, show toasts and read the host
 * package name. installApk works from the context it is given. Every other method but init reads
 * the stored application, so init must run before them.
 */
package com.lanrodex.libpfugamesdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.File;

/**
 * 工具类: what the SDK asks of the app and the system.
 */
public class AppUtils {
    /**
     * The shorter side of the screen that the icon's design sizes are drawn for.
     */
    private static final float DESIGN_WIDTH = 720f;
    private static Application application;

    /**
     * Calling init again replaces the stored application for every later call.
     */
    public static void init(Application app) {
        application = app;
    }

    public static Context getContext() {
        return application;
    }

    public static boolean checkAppInstalled(String packageName) {
        // Null or empty names answer false without asking the PackageManager.
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            application.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Sizes the view from its design sizes to this screen.
     */
    public static void setPopContainerScale(View view, int width, int height) {
        DisplayMetrics dm = application.getResources().getDisplayMetrics();
        // The shorter side keeps the scale the same in portrait and landscape. For example, on
        // 1080×1920 the scale is 1080 / 720 = 1.5, so a design width of 120 becomes 180 pixels.
        float scale = Math.min(dm.widthPixels, dm.heightPixels) / DESIGN_WIDTH;
        // The view must already have layout params, since they are changed in place and set back.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = Math.round(width * scale);
        params.height = Math.round(height * scale);
        view.setLayoutParams(params);
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo gives null, which counts as not connected.
        return info != null && info.isConnected();
    }

    public static void showToast(String msg) {
        Toast.makeText(application, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 调用系统安装: the apk goes to the installer through the app's FileProvider.
     */
    public static void installApk(Context context, String apkPath) {
        // The authority is the package name plus ".fileprovider", so the manifest needs a
        // FileProvider with that authority whose paths include the apk's folder; otherwise
        // getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(apkPath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public static String getRootAppPackageName() {
        return application.getPackageName();
    }
}
