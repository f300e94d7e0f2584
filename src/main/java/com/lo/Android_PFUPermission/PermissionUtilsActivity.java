/*
 * Shows a consent screen and then asks for runtime permissions before handing control onward
 * through MainHandler.gotoNext.Next() and finishing. onCreate picks a path by OS version. From
 * Android 6.0 up, agreeing hides the tips and requests whichever configured permissions are still
 * missing, and refusing moves on at once. Below 6.0, either button records the first-enter flag as
 * "1" and moves on. The needShow check uses the same split, testing permissions or that stored
 * flag. The clickable policy and agreement links open a full-screen WebView over the decor view,
 * and the back key closes it.
 */
package com.lo.Android_PFUPermission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lo.sdk.LoSdkHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import permissions.tools.CPResourceUtil;
import permissions.tools.CommonUtil;
import permissions.tools.ITipsResultCallback;
import permissions.tools.PermissionUtil;

public class PermissionUtilsActivity extends Activity {

	//权限名称  可在此配置哪些权限需要授权
	public final static String permissionName_1 = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	public final static String permissionName_2 = Manifest.permission.READ_PHONE_STATE;

	//权限列表
	public static List<String> mPermissionList = new ArrayList<>(Arrays.asList(
			permissionName_1,
			permissionName_2
	));
	//隐私政策和用户协议 网址，可在此修改
	public static String privacyPolicyUrl="https://h5.studio.example/proto/all-privacy.html";
	/**
	 * Opened in the in-app WebView when the matching link in the tips text is tapped.
	 */
	public static String userAgreementUrl="https://h5.studio.example/proto/all-agreement.html";

	public static String TAG = "Android__Permission";
	/**
	 * Set to this activity in onCreate and used by ShowWebPage to post to the UI thread and build
	 * the WebView.
	 */
	private Activity m_activity = null;
	/**
	 * The window's decor view, which ShowWebPage uses as the parent for the full-screen WebView
	 * overlay.
	 */
	private FrameLayout m_layout;
	/**
	 * Holds only the most recently opened WebView; onKeyDown uses it for back navigation and
	 * clears it when the overlay is removed.
	 */
	private WebView m_webView;

	/**
	 * Passed to requestPermissions and matched in onRequestPermissionsResult so that only this
	 * activity's request is handled there.
	 */
	private static final int REQUEST_PERMISSIONS_CODE = 100;
	private AlertDialog alertDialog;
	/**
	 * mDialog only moves on to the next step, while alertDialog asks for the permissions again;
	 * both are built in initDiaLogs.
	 */
	private AlertDialog mDialog;

	/**
	 * Name of the settings store that holds the first-enter flag; the pre-6.0 path and needShow
	 * read and write it.
	 */
	private static final String SAVE_FILE_NAME = "GameData";

	private static final String IS_FIRST_ENTER_GAME = "IsFirstEnterGame";

	private static final int NOT_NOTICE = 2;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(CPResourceUtil.getLayoutId(this,"permissions_tips_activity"));
			m_activity = this;
			// Casting the decor view to FrameLayout lets ShowWebPage add a MATCH_PARENT overlay on
			// top of the whole window.
			m_layout = (FrameLayout) m_activity.getWindow().getDecorView();

			m_tipsLayout = m_activity.findViewById(CPResourceUtil.getId(m_activity, "tip_all"));
			// The dialogs must exist before any permission result arrives, because
			// onRequestPermissionsResult shows them but moves on instead when they are null.
			initDiaLogs();

			Log.d(TAG,"onCreate--- Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT );

			// Runtime permission requests exist only from API 23, so older systems get the consent
			// text alone.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				showTips();
			}else {
				showTips_lowVersion();
			}
		} catch (Exception e) {
			// Any failure while building the screen, such as a missing layout or view, still lets
			// the app proceed rather than staying on a broken screen.
			jumpToMainActivity();
		}
	}

	/**
	 * Agreeing hides the tips and starts the permission request, and refusing skips straight to
	 * the next step with nothing requested.
	 */
	private void showTips() {
		Log.d(TAG,"showTips");
		showTipsContent(new ITipsResultCallback() {
			@Override
			public void onResult(boolean isAgreed) {
				Log.d(TAG,"showTips--- isAgreed = " + isAgreed );
				if(isAgreed) {
					if (m_tipsLayout != null) {
						m_tipsLayout.setVisibility(View.GONE);
					}
					checkAndRequestPermissions();
				}else {
					jumpToMainActivity();

				}
			}
		});
	}

	/**
	 * Both buttons lead to the same result here: the flag is set to "1" and the app moves on, so
	 * needShow returns false from then on.
	 */
	private void showTips_lowVersion() {
		Log.d(TAG,"showTips_lowVersion");
		showTipsContent(new ITipsResultCallback() {
			@Override
			public void onResult(boolean isAgreed) {
				Log.d(TAG,"showTips--- isAgreed = " + isAgreed );
				setIsFirstEnterGame(PermissionUtilsActivity.this,IS_FIRST_ENTER_GAME,"1");
				jumpToMainActivity();

			}
		});
	}

	/**
	 * Returns true while at least one entry of mPermissionList is not granted, according to
	 * PermissionUtil.hasPermissions.
	 */
	public static boolean isNeedShowTips(Context context) {
		boolean needShow = !PermissionUtil.hasPermissions(context, PermissionUtilsActivity.mPermissionList);

		MainHandler.DebugLog("get is needShow tips:"+needShow);
		return needShow;
	}

	/**
	 * On API 23 and above this follows the permission state; below it, the tips show only while
	 * the stored flag equals "0".
	 */
	public static boolean needShow(Context context) {
		//判断系统版本小于Android6.0时，做另一种校验判断
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return PermissionUtilsActivity.isNeedShowTips(context);
		}else {
			String isFirstEnter = PermissionUtilsActivity.getIsFirstEnterGame(context, PermissionUtilsActivity.IS_FIRST_ENTER_GAME);
			MainHandler.DebugLog("get low isFirstEnter: "+isFirstEnter);
			if (isFirstEnter.equals("0")) {
				return true;
			}else {
				return false;
			}
		}
	}

	/**
	 * Calls the next step before finish() so that control has somewhere to go once this activity
	 * closes.
	 */
	private void jumpToMainActivity() {
		MainHandler.gotoNext.Next();
		finish();
	}

	private View m_tipsLayout;

	/**
	 * Rebuilt on every call to checkAndRequestPermissions with just the permissions still missing.
	 */
	private List<String> mNeedRequestPMSList = new ArrayList<>();
	private void checkAndRequestPermissions() {
		Log.d(TAG,"checkAndRequestPermissions");
		// Clearing first keeps a repeat call from the alertDialog button from requesting the same
		// permission twice.
		mNeedRequestPMSList.clear();
		if (mPermissionList == null) {
			jumpToMainActivity();
			return;
		}
		for (String permission : mPermissionList) {
			if (!PermissionUtil.hasPermission(this, permission)) {
				mNeedRequestPMSList.add(permission);
			}
		}
		// If every permission is already granted, no system prompt is shown and the app moves
		// straight on.
		if (mNeedRequestPMSList.size() == 0) {
			jumpToMainActivity();
		}else {
			// For example, with storage granted and phone state missing, the array holds only
			// READ_PHONE_STATE and has length 1.
			String[] permissions = new String[mNeedRequestPMSList.size()];
			mNeedRequestPMSList.toArray(permissions);
			ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS_CODE);
		}
	}

	/**
	 * Decides the outcome from the current state of WRITE_EXTERNAL_STORAGE alone, not from
	 * grantResults, so a denied phone-state permission does not block moving on.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,  String[] permissions, int[] grantResults) {
		LoSdkHandler.DebugLog("result code: "+requestCode);
		if(requestCode == REQUEST_PERMISSIONS_CODE){
			// 如果申请不被允许
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				// 如果应用之前请求过此权限，但用户拒绝了请求，此方法将返回 true。此时弹出提示框显示申请权限的理由
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					if (alertDialog != null && ! alertDialog.isShowing()) {
						alertDialog.show();
					}else {
						jumpToMainActivity();
					}
				}else {
					if (mDialog != null && !mDialog.isShowing()) {
						mDialog.show();
					}else {
                        // Reached only when mDialog is null or already showing; the user is warned
                        // that some features will not work.
                        Toast.makeText(this,"由于您未授权会导致部分功能无法使用",Toast.LENGTH_LONG).show();
                        jumpToMainActivity();
					}
				}
			}else {
				jumpToMainActivity();
			}
		}
		
	}

	/**
	 * Sets the window to full screen; from Android 9 it uses the cutout-aware path, and earlier it
	 * replaces the system UI flags outright.
	 */
	public void setHideVirtualKey() {

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			openFullScreenModel();
		}else {
			int uiOptions;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				uiOptions =  View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			}else {
				uiOptions =  View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LOW_PROFILE;
			}
			this.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
		}

	}

	public void openFullScreenModel(){
	    // Android 9.0开启全面屏
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
		}
		// ORs onto the current flags instead of replacing them, so bits already set elsewhere are
		// kept.
		int uiOption = getWindow().getDecorView().getSystemUiVisibility();
		int newUiOption = uiOption | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		getWindow().getDecorView().setSystemUiVisibility(newUiOption);
	}

	/**
	 * Saves a one-entry map under the GameData settings name through CommonUtil.
	 */
	public static void setIsFirstEnterGame(Context context,String key,String value){
		Log.d(TAG,"setIsFirstEnterGame --- "+ "key = " + key + " --- " + "value = " + value);
		Map<String, String> map = new HashMap<>();
		map.put(key,value);
		CommonUtil.saveSettingNote(context, SAVE_FILE_NAME, map);
	}

	/**
	 * The value comes from CommonUtil.getSettingNote, and needShow compares it with "0".
	 */
	public static String getIsFirstEnterGame(Context context,String key){
		String isFirstEnterGame = CommonUtil.getSettingNote(context, SAVE_FILE_NAME, key);
		Log.d(TAG,"getIsFirstEnterGame --- "+ "key = " + key + " --- " + "isFirstEnterGame = " + isFirstEnterGame);
		return isFirstEnterGame;
	}


	/**
	 * Builds the consent text in this order: tips_content_4; the HTML parts 5, 6 and 7; then 8 and
	 * 1; the agreement link from 2; then 9; the privacy link from 10; and finally 3. The agree and
	 * disagree buttons pass true or false to the callback.
	 */
	private void showTipsContent(final ITipsResultCallback callback) {
		Log.d(TAG,"showTipsContent");
		if (m_tipsLayout!=null){
			m_tipsLayout.setVisibility(View.VISIBLE);
		}
		final SpannableString userAgreementLink = new SpannableString(getString(CPResourceUtil.getStringId(this,"tips_content_2")));
		// The span covers the whole string and is drawn blue with no underline, so the entire
		// agreement title acts as one link.
		userAgreementLink.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				ShowWebPage(userAgreementUrl);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(Color.BLUE);
				ds.setUnderlineText(false);
			}
		}, 0, userAgreementLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		final SpannableString privacyPolicyLink = new SpannableString(getString(CPResourceUtil.getStringId(this, "tips_content_10")));
		privacyPolicyLink.setSpan(
				new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						ShowWebPage(privacyPolicyUrl);
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setColor(Color.BLUE);
						ds.setUnderlineText(false);
					}
				}, 0, privacyPolicyLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		TextView tv = findViewById(CPResourceUtil.getId(this, "contentTextView"));
		tv.setText(getString(CPResourceUtil.getStringId(this, "tips_content_4")));
		// FROM_HTML_MODE_LEGACY needs API 24, so older systems use the single-argument fromHtml
		// instead.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			tv.append(Html.fromHtml(getString(CPResourceUtil.getStringId(this, "tips_content_5")),
					Html.FROM_HTML_MODE_LEGACY));
			tv.append(Html.fromHtml(getString(CPResourceUtil.getStringId(this, "tips_content_6")),
					Html.FROM_HTML_MODE_LEGACY));
			tv.append(Html.fromHtml(getString(CPResourceUtil.getStringId(this, "tips_content_7")),
					Html.FROM_HTML_MODE_LEGACY));
		} else {
			tv.append(Html.fromHtml(getString(CPResourceUtil.getStringId(this, "tips_content_5"))));
			tv.append(Html.fromHtml(getString(CPResourceUtil.getStringId(this, "tips_content_6"))));
			tv.append(Html.fromHtml(getString(CPResourceUtil.getStringId(this, "tips_content_7"))));
		}
		tv.append(getString(CPResourceUtil.getStringId(this, "tips_content_8")));
		tv.append(getString(CPResourceUtil.getStringId(this, "tips_content_1")));
		tv.append(userAgreementLink);
		tv.append(getString(CPResourceUtil.getStringId(this, "tips_content_9")));
		tv.append(privacyPolicyLink);
		tv.append(getString(CPResourceUtil.getStringId(this, "tips_content_3")));

		// Without LinkMovementMethod, the TextView would not send taps to the ClickableSpans and
		// the links would do nothing.
		tv.setMovementMethod(LinkMovementMethod.getInstance());

		Button mDisagreeBtn = findViewById(CPResourceUtil.getId(this, "disagreeBtn"));
		final Button mAgreeBtn = findViewById(CPResourceUtil.getId(this, "agreeBtn"));

		mDisagreeBtn.setClickable(true);
		mDisagreeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.d(TAG,"disagreeBtn");
				if(callback != null)
					callback.onResult(false);
			}
		});
		mAgreeBtn.setClickable(true);
		mAgreeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.d(TAG,"agreeBtn");
				if(callback != null)
					callback.onResult(true);

			}
		});


	}

	/**
	 * Every call creates a new WebView and stacks it above the earlier ones, and m_webView then
	 * points only to the newest.
	 */
	public void ShowWebPage(String webUrl) {
		Log.d(TAG,"ShowWebPage --- webUrl = " + webUrl);
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_webView = new WebView(m_activity);

				WebSettings settings = m_webView.getSettings();
				settings.setJavaScriptEnabled(true);
				settings.setDefaultTextEncodingName("UTF-8");
				settings.setJavaScriptCanOpenWindowsAutomatically(true);
				settings.setUseWideViewPort(true);
				settings.setLoadWithOverviewMode(true);
				settings.setDefaultFontSize(40);
				settings.setBuiltInZoomControls(true);

				m_webView.setWebChromeClient(new WebChromeClient());
				// The page starts loading before the WebViewClient is set, so the client only sees
				// navigations that happen after this line.
				m_webView.loadUrl(webUrl);
				Log.d(TAG,"setWebViewClient");
				m_webView.setWebViewClient(new WebViewClient(){

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						Log.d(TAG,"onPageStarted --- url = " + url);
						super.onPageStarted(view, url, favicon);
					}

					// Returning true after loading the URL in the same view keeps every link
					// inside this overlay.
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						Log.d(TAG,"shouldOverrideUrlLoading--- url = " + url);

						showLoadUrl(view,url);
						return true;
					}
				});
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
				m_layout.addView(m_webView, params);
			}
		});
	}

	private void showLoadUrl(WebView view,String url) {
		Log.d(TAG,"showLoadUrl --- url = " + url);
		// The header map is always empty, so this behaves like a plain loadUrl of the same
		// address.
		Map<String, String> extraHeader = new HashMap<String, String>();
		view.loadUrl(url,extraHeader);
	}
	
	// WebView回退问题
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView's history, then removes the overlay. It returns
		// true even when no WebView is open, so back never reaches the default handling that would
		// close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (m_webView != null) {
				if (m_webView.canGoBack()) {
					m_webView.goBack();
				}else {
					if (m_layout != null) {
						m_layout.removeView(m_webView);
						m_webView = null;
					}
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds both dialogs with the same title and message; only their positive actions differ.
	 * Neither can be dismissed by touching outside it.
	 */
	public void initDiaLogs () {

		AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(this);
		mDialogBuilder.setTitle("申请权限");
		mDialogBuilder.setMessage("没有写入权限无法进入游戏");
		mDialogBuilder.setPositiveButton("去授权", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				// Dismissing mDialog and moving on means the app continues without storage
				// permission.
				jumpToMainActivity();
			}
		});

		mDialog = mDialogBuilder.create();
		mDialog.setCanceledOnTouchOutside(false);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("申请权限");
		alertDialogBuilder.setMessage("没有写入权限无法进入游戏");
		alertDialogBuilder.setPositiveButton("去授权", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//重新申请权限
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
				// Runs the check again, which requests only the permissions that are still
				// missing.
				checkAndRequestPermissions();
			}
		});
		alertDialog = alertDialogBuilder.create();
		alertDialog.setCanceledOnTouchOutside(false);

	}

}
