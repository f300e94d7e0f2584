/*
 * Handles a click on a promoted game: it reports the click, then opens a store page or downloads
 * the APK with DownloadManager and installs it. On Android 8.0 and later it first asks for the
 * unknown-sources permission. All state is static: init supplies the activity and the PfuGameSdk
 * callback target, and prepareDownload sets apkName and downloadApkPath, which the
 * download-complete receiver reads. Only one download is allowed at a time.
 */
package com.lanrodex.libpfugamesdk;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import java.io.File;

public class PfuInstallApk {
    private static String TAG = "PfuSdk";
    public static Context context;
    public static PfuGameSdk agent;
    private static DownloadManager mManager;
    /**
     * Built as the host package name, "_" and the last URL segment; the completion receiver reads
     * it back.
     */
    public static String apkName = "";
    public static String downloadApkPath = "";
    public static String jumpPackageName = "";
    public static Activity act;
    /**
     * Set by backDownload and cleared by the completion receiver, so that further clicks are
     * rejected meanwhile.
     */
    private static boolean isDownloading = false;

    /**
     * Must run before any other method, since they all dereference act or agent. The PfuGameSdk
     * constructor calls it.
     */
    public static void init(Activity _act, PfuGameSdk instance) {
        act = _act;
        context = _act;
        agent = instance;
    }

    /**
     * 点击游戏Icon
     *
     * @param curGame
     */
    public static void onGameItemClick(GameApkInfo curGame) {
        if (curGame == null) {
            AppUtils.showToast("下载信息错误");
            return;
        }
        print("点击了游戏:" + curGame.jumpurl);
        if (isDownloading) {
            AppUtils.showToast("正在下载");
            return;
        }
        jumpPackageName = curGame.jumppkname;
        // Reports status 1, the click, before the installed check, so clicks on installed games
        // are counted too.
        HttpUtils.sendStatic(PfuGameSdk.packageName, curGame.jumppkname, PfuGameSdk.channel, 1, new HttpUtils.PFUHttpCallBack() {
            @Override
            public void successCallback(String message) {
            }

            @Override
            public void failureCallback(String message) {
            }
        });
        if (AppUtils.checkAppInstalled(curGame.jumppkname)) {
            AppUtils.showToast("这个游戏已经安装了哦～");
        } else {
            print("shopUrl:" + curGame.shopurl);
            // A store URL that contains "http" takes priority over any download.
            if (curGame.shopurl != null && !curGame.shopurl.isEmpty() && curGame.shopurl.contains("http")) {
                jumpWebShop(curGame.shopurl);
            } else {
                // A URL containing ".apk" is downloaded directly. Any other URL is resolved by
                // HttpUtils.getRealApkUrl on a new thread, keeping network work off the caller,
                // and is passed back as message 1 to MyHandler, which calls prepareDownload.
                if(curGame.jumpurl.contains(".apk"))
                {
                    prepareDownload(curGame.jumpurl);
                }
                else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String jumpUrl = HttpUtils.getRealApkUrl(curGame.jumpurl);
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = jumpUrl;
                            PfuGameSdk.MyHandler.sendMessage(msg);
                        }
                    }).start();
                }

            }
        }
    }

    /**
     * 跳转商店
     *
     * @param shopUrl
     */
    public static void jumpWebShop(String shopUrl) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // Tries the stock browser component first. If it does not resolve, the component is
            // cleared so the system picks a handler, and a launch failure is caught and shown as a
            // toast.
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            intent.setData(Uri.parse(shopUrl));
            //没有这个浏览器时交给系统选择
            if (intent.resolveActivityInfo(act.getPackageManager(), 0) == null) {
                intent.setComponent(null);
            }
            act.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            AppUtils.showToast("跳转商店失败");
        }
    }

    /**
     * 准备下载
     *
     * @param apkUrl
     */
    public static void prepareDownload(String apkUrl) {
        // For a URL ending in "/files/game.apk" with host package "com.a", apkName is
        // "com.a_game.apk", stored under Download/PfuDownload/.
        String[] urlInfos = apkUrl.split("/");
        String shortUrl = urlInfos[urlInfos.length - 1];

        apkName = PfuGameSdk.packageName + "_" + shortUrl;
        downloadApkPath = getDownloadPath(apkName);
        print("prepareDownload:" + downloadApkPath);

        File mFile = new File(downloadApkPath);
        print(mFile.toString() + ",是否存在:" + mFile.exists());
        // An existing file is installed instead of being downloaded again; the match depends only
        // on the host package and the last URL segment.
        if (mFile.exists()) {
            //启动安装
            AppUtils.showToast("开始安装");
            installApkO(context, mFile.toString());


        } else {
            //开始下载
            AppUtils.showToast("开始下载");
            backDownload(apkUrl);
        }
    }


    /**
     * 安装新的Apk
     */
    public static void installApkO(Context context, String apkPath) {
        print("开始安装:"+apkPath);
        // An empty path, such as the preference default read in onActivityResult, does nothing.
        if (apkPath==null||apkPath.isEmpty())
        {
            return;
        }
        // These are saved before installing: installGame=1 keeps the icon hidden for the rest of
        // the day through CheckNewDay, and installingApk lets onActivityResult resume after the
        // permission screen.
        agent.getSharedData()
                .edit()
                .putString("installingApk",apkPath)
                .putInt("installGame", 1)
                .apply();
        //8.0以上需要安装未知来源应用的权限
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // 先判断是否有安装未知来源应用的权限
            if (context.getPackageManager().canRequestPackageInstalls()) {
                Log.i("PfuSdk", "8.0手机已经拥有安装未知来源应用的权限，直接安装！");
                AppUtils.installApk(context, apkPath);
            } else {
                // The settings result goes to the host activity, which must forward it to
                // PfuGameSdk.onActivityResult.
                Uri packageURI = Uri.parse("package:" + AppUtils.getRootAppPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        packageURI);
                act.startActivityForResult(intent, 10086);
            }
        } else {
            AppUtils.installApk(context, apkPath);
        }
    }

    /**
     * 后台下载
     */
    private static BroadcastReceiver receiver = new BroadcastReceiver() {
        //监听下载完毕后的广播代码
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadManager downloadManager = (DownloadManager) context
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            String action = intent.getAction();
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                isDownloading = false;
                print("后台下载完成");
                // Registered once per download in backDownload, so the receiver is unregistered on
                // the first completion broadcast.
                act.unregisterReceiver(receiver);
                // 获取下载ID
                DownloadManager.Query query = new DownloadManager.Query();
                // 过滤下载表中的下载ID
                long downloadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                query.setFilterById(downloadId);
                // 执行查询功能，利用ContentProvider对底层数据库访问

                Cursor c = downloadManager.query(query);
                // 失败或取消的下载也会发这个广播，只有下载成功才安装
                if (c.moveToFirst() && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                    // 获取下载文件的Uri，既然下载完成，那么也就有了本地文件
                    String fileUri = c.getString(c
                            .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    print("下载文件:" + Uri.parse(fileUri).getPath());
                    // Installs from the path built by getDownloadPath, which matches the
                    // destination given in backDownload, not from the cursor's URI.
                    File apkFile = new File(downloadApkPath);
                    //检查是否为apk文件
                    if (apkName.substring(apkName.length() - 4, apkName.length()).equals(".apk")) {
                        agent.HandleDownloadFinish();
                        installApkO(context, apkFile.toString());
                    }

                }
                c.close();
            }
        }
    };

    /**
     * 后台下载方式
     */
    private static void backDownload(String apkUrl) {
        print("开始后台下载...");
        isDownloading = true;
        mManager = (DownloadManager) act.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(apkUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Allows mobile or Wi-Fi networks, but not roaming.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "PfuDownload"+"/"+apkName);
        //后台下载
        mManager.enqueue(request);

        // The receiver is registered after the download is queued; it also clears isDownloading.
        act.registerReceiver(receiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // Switches the icon to the downloading animation and stops rotation redraws.
        agent.StartDownload();
    }

    /**
     * 存储卡监听
     */
    private static void registerSDCardListener() {
        IntentFilter appInstallFilter = new IntentFilter(
                Intent.ACTION_MEDIA_MOUNTED);
        appInstallFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        appInstallFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        appInstallFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        appInstallFilter.addDataScheme("package");
        // The filter uses the "package" data scheme, so package broadcasts match it.
        act.registerReceiver(apkInstallListener, appInstallFilter);
    }

    private static BroadcastReceiver apkInstallListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                // Unregisters after the first package-added broadcast.
                act.unregisterReceiver(apkInstallListener);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                Log.d(TAG, "安装包监听---ACTION_PACKAGE_REMOVED");
            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
                Log.d(TAG, "安装包监听---ACTION_PACKAGE_REPLACED");
            }
        }
    };



    /**
     * 获得下载路径
     *
     * @return
     */
    public static String getDownloadPath(String fileName) {
        // Builds public Downloads/PfuDownload/fileName, the same place that backDownload targets.
        String str = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator;
        str += "PfuDownload" + File.separator;
        str += fileName;
        return str;
    }

    public static void print(String msg) {
        Log.i("PfuSdk", msg);
    }

}
