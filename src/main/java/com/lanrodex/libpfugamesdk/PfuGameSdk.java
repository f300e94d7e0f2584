/*
 * Shows a rotating promotional game icon over the host activity's content view, for server-listed
 * games that are not installed on the device. The constructor stores the context in static fields
 * and reads a per-day install flag from SharedPreferences. Unless that flag is set, it fetches the
 * game list, which is parsed, sorted and then filtered down to the games not yet installed.
 * showGame inflates the icon once and starts a 15 second timer, whose messages go through
 * MyHandler to ChangeGame to rotate the icon. Clicks are handed to PfuInstallApk, which calls back
 * StartDownload and HandleDownloadFinish and posts resolved download URLs to MyHandler.
 */
package com.lanrodex.libpfugamesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SDK入口
 */

public class PfuGameSdk {
    /**
     * Set by the constructor and read by MyHandler for timer messages.
     */
    public static PfuGameSdk Instance;
    public static Context gameContext;
    public static Activity gameActivity;
    public static String packageName;
    private static String version = "1.0.1";
    public static String channel;
    public static GameApkInfo curGameInfo;
    /**
     * True when every listed game is installed, or when CheckNewDay finds an install recorded for
     * today; while true, canShowGame refuses to show anything.
     */
    private boolean isInstalled = false;

    private View gameIconView;//游戏图标区域
    private SimpleDraweeView simpleView;
    private Timer timer = new Timer();
    private TimerTask timerTask;
    /**
     * The games from gameInfoList that are not installed, kept in sorted order; curGameIdx indexes
     * into this list.
     */
    private ArrayList<GameApkInfo> mShowGameList=new ArrayList<GameApkInfo>();
    /**
     * Message 1 carries a resolved download URL from PfuInstallApk's worker thread, and message 2
     * is the timer tick that rotates the icon. Both are handled on the looper of the thread that
     * loads this class.
     */
    public static Handler MyHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String downloadUrl=(String)(msg.obj);
                PfuInstallApk.prepareDownload(downloadUrl);
            }
            else if(msg.what == 2)
            {
                Instance.ChangeGame();
            }
        }
    };
    private int curGameIdx = 0;
    private boolean isDownloading = false;
    private boolean isShowing = false;
    /**
     * The last position passed to showGame, reused when ChangeGame redraws the icon after a
     * rotation.
     */
    private int curPosX = 0;
    private int curPosY = 0;

    public static ViewGroup rootView;//Actvity 的顶层View
    /**
     * 游戏列表数据
     */
    ArrayList<GameApkInfo> gameInfoList = new ArrayList<GameApkInfo>();


    /**
     * The context must be an Activity because it is cast. CheckNewDay has to run before the
     * isInstalled test so that the test sees today's flag.
     */
    public PfuGameSdk(Context context, String curPackName, String _channel) {
        Log("PfuSdk init version:" + version);
        Instance = this;
        gameContext = context;
        gameActivity = (Activity) context;
        packageName = curPackName;
        channel = _channel;
        PfuInstallApk.init(gameActivity, this);
        AppUtils.init((Application) context.getApplicationContext());
        Fresco.initialize(gameContext);

        CheckNewDay();
        if(!isInstalled) {
            updateItemList();
        }

        // Starts from the decor view and narrows to the android.R.id.content frame when that frame
        // exists, so the icon is laid out inside the app's content area.
        rootView=(ViewGroup) gameActivity.getWindow().getDecorView();
        if (rootView != null) {
            View contentView = rootView.findViewById(android.R.id.content);
            if(contentView!=null)
            {
                rootView=(ViewGroup)contentView;
            }
        }
        // The task only posts message 2, because TimerTask runs on the Timer's own thread and the
        // view work belongs on the handler's looper.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 2;
                MyHandler.sendMessage(msg);
            }
        };
    }


    /**
     * 更新列表数据
     */
    private void updateItemList() {
        // A failed request is ignored, which leaves the list empty so that no icon appears.
        HttpUtils.getGameInfo(packageName, channel, new HttpUtils.PFUHttpCallBack() {
            @Override
            public void successCallback(String retStr) {
                String resultStr = HttpUtils.getResult(retStr);
                try {
                    JSONObject jsonObject = new JSONObject(resultStr);

                    PfuGameSdk.Log("请求数据:" + jsonObject.toString());
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    PfuGameSdk.Log("游戏列表数量:" + jsonArray.length());
                    // The list is cleared before refilling, so a repeated fetch replaces the old
                    // entries instead of appending to them.
                    gameInfoList.clear();
                    GameApkInfo mItemInfo;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject itemJsonData = (JSONObject) jsonArray.get(i);
                        mItemInfo = new GameApkInfo(itemJsonData);
                        gameInfoList.add(mItemInfo);
                    }

                    // The order comes from GameApkInfo's own comparison.
                    Collections.sort(gameInfoList);

                    refreshItem();
                } catch (Exception ex) {
                    Log.e("PfuSdk", "游戏列表解析失败:" + ex);
                }
            }

            @Override
            public void failureCallback(String ex) {
            }
        });

    }

    /**
     * For example, with three games where the second is installed, the show list holds two games,
     * and the index reset to -1 makes the following ChangeGame pick index 0.
     */
    private void refreshItem()
    {
        curGameIdx=-1;
        mShowGameList.clear();
        for (int i = 0; i<gameInfoList.size(); i++) {
            GameApkInfo curGame=gameInfoList.get(i);
            if (!AppUtils.checkAppInstalled(curGame.jumppkname)) {
                mShowGameList.add(curGame);
            }
        }
        ChangeGame();
    }

    /**
     * 更换游戏
     */
    public void ChangeGame() {
        // curGameInfo is cleared first, so canShowGame fails whenever nothing is left to show.
        curGameInfo=null;
        if(mShowGameList.size()<=0)
        {
            Log("已经全部安装了");
            isInstalled=true;
            hideGame();
            return;
        }
        // The index advances cyclically: with two games, index 1 becomes 2 and then wraps to 0.
        curGameIdx++;
        if(curGameIdx>=mShowGameList.size())
        {
            curGameIdx=0;//循环
        }
        curGameInfo=mShowGameList.get(curGameIdx);
        // The icon is redrawn only if the host asked for it and no download is running, so the
        // downloading animation set by StartDownload is not replaced.
        if (isShowing&&!isDownloading) {
            showGame(curPosX,curPosY);
        }
    }


    private ViewGroup getRootView(Activity context) {
        return context.findViewById(android.R.id.content);
    }

    private boolean canShowGame() {
        if (curGameInfo == null) {
            return false;
        }
        return !isInstalled;
    }

    /**
     * 下载任务执行完毕
     */
    public void HandleDownloadFinish() {

        Log("HandleDownloadFinish");
        isDownloading = false;
        // Reports status 2 for the package recorded in PfuInstallApk.jumpPackageName.
        HttpUtils.sendStatic(packageName, PfuInstallApk.jumpPackageName, channel, 2, new HttpUtils.PFUHttpCallBack() {
            @Override
            public void successCallback(String message) {
            }

            @Override
            public void failureCallback(String message) {

            }
        });
    }

    /**
     * 开始下载
     */
    public void StartDownload() {
        // While this is true, ChangeGame stops redrawing, until HandleDownloadFinish clears it.
        isDownloading = true;
        if (simpleView != null) {
            //显示下载图
            Uri uri = Uri.parse("res://" + gameActivity.getPackageName() + "/" + R.drawable.game_downloading);
            AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setAutoPlayAnimations(true)
                    .build();
            simpleView.setController(draweeController);
        }
    }

    public void showGame(int curPosX, int curPosY) {
        if (rootView == null) {
            Log.e("PfuSdk", "未找到主View");
            return;
        }
        // The flag and the position are stored even when nothing can be shown yet, so a later
        // ChangeGame draws the icon here once data arrives.
        isShowing = true;
        this.curPosX=curPosX;
        this.curPosY=curPosY;
        Log("showGame :" + curPosX + "," + curPosY);
        if (!canShowGame())
            return;

        // The view is inflated only once, so the timer task is scheduled only once.
        if (gameIconView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) gameActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            gameIconView = layoutInflater.inflate(
                    R.layout.pfu_gif_layout, null);

            View gameView = gameIconView.findViewById(R.id.my_image_view);
            AppUtils.setPopContainerScale(gameView,114,145);
            gameView.setClickable(true);
            gameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads curGameInfo when clicked, so a click follows the current rotation.
                    PfuInstallApk.onGameItemClick(curGameInfo);
                }
            });
            simpleView = (SimpleDraweeView) gameView;
            timer.schedule(timerTask,15000L,15000L);

        }

        Uri uriImg=Uri.parse(curGameInfo.iconurl);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uriImg).build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setAutoPlayAnimations(true)
                .build();
        simpleView.setController(controller);


        // Detaches the icon before adding it again, because addView throws if the child already
        // has a parent.
        rootView.removeView(gameIconView);
        FrameLayout.LayoutParams rl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The margins place the icon's top-left corner at the requested position.
        rl.gravity = android.view.Gravity.TOP;
        rl.topMargin = curPosY;
        rl.leftMargin = curPosX;

        rootView.addView(gameIconView);
        gameIconView.setLayoutParams(rl);
        // 把内部子view都重新measure一下
        gameIconView.requestLayout();

    }

    /**
     * This only detaches the view. The timer keeps running and ChangeGame keeps advancing the
     * index, but it no longer redraws.
     */
    public void hideGame() {
        isShowing = false;
        if (gameIconView != null && rootView != null) {
            rootView.removeView(gameIconView);
            Log("hideGame");
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10086 matches the request code used by PfuInstallApk.installApkO when it opens the
        // unknown-sources settings. The APK path is read back from preferences, where installApkO
        // saved it.
        if (requestCode == 10086 && resultCode == Activity.RESULT_OK) {
            String apkPath=getSharedData().getString("installingApk","");
            PfuInstallApk.installApkO(gameContext,apkPath);
        }
    }
    public static void Log(String msg)
    {
        Log.i("PfuSdk",msg);
    }
    private boolean isNet() {
        return AppUtils.isNetworkConnected();
    }
    public SharedPreferences getSharedData() {
        return gameContext.getSharedPreferences("PFUGameSdk", Context.MODE_PRIVATE);
    }

    private void CheckNewDay(){
        SharedPreferences preNewDay=getSharedData();
        SharedPreferences.Editor preNewDayEditor=preNewDay.edit();
        Date date=new Date();
        Calendar cal=Calendar.getInstance();
        cal.setTime(date);
        int day=cal.get(Calendar.DAY_OF_YEAR);
        // The stored value is the day of the year, for example 45 stored and 46 today triggers a
        // reset. The same day number in another year counts as the same day.
        if(day!=preNewDay.getInt("lastDay",-1)) {
            preNewDayEditor.putInt("lastDay", day);//修改为新的一天
            preNewDayEditor.putInt("installGame", 0);//设置游戏未安装
            isInstalled=false;
        } else {
            // installGame is written as 1 by PfuInstallApk.installApkO.
            isInstalled=preNewDay.getInt("installGame",0)==1;//已经装了就不装了
        }
        preNewDayEditor.apply();
    }

    /**
     * Filters the list again so that a game installed while the host was paused drops out. A null
     * curGameInfo means no data is loaded yet, so nothing is filtered.
     */
    public void onResume(){
        if(!isInstalled&&curGameInfo!=null)
        {
            refreshItem();
        }
    }

}
