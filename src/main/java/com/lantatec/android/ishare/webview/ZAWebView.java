/*
 * A WebView subclass that sets up JavaScript, caching and cookies when built, and links page
 * script to the hosting screen in both directions. Page script calls methods on the bridge object
 * registered in initWebView; each one converts its arguments and posts the matching call on
 * webViewScriptCallback to mHandler. Results go back to the page as "javascript:" URLs passed to
 * the overridden loadUrl, which first writes app cookies for the target host. A thin progress bar
 * is added as a child after the first layout with nonzero width, and updateLoadingProgress drives
 * it and tells the host when it appears or disappears.
 */
package com.lantatec.android.ishare.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.growingio.android.sdk.agent.VdsAgent;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.lantatec.android.ishare.R;
import com.lantatec.android.ishare.appbase.AppConfig;
import com.lantatec.android.ishare.appbase.AppManager;
import com.lantatec.android.ishare.jsonbean.UserProfile;
import com.lantatec.android.ishare.jsonbean.base.DataBaseItem;
import com.minofen.appbasemodule.http.BackupCookie;
import com.minofen.appbasemodule.system.SystemInfo;
import com.minofen.appbasemodule.utils.CommonUtils;
import com.minofen.appbasemodule.utils.GsonUtils;
import com.minofen.appbasemodule.utils.Logger;
import com.minofen.appbasemodule.ui.widget.HorizontalProgressBarWithNumber;
import com.minofen.appbasemodule.webview.LocalShareData;
import com.minofen.appbasemodule.webview.ShareResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZAWebView extends WebView {

	/**
	 * Created on the thread that builds the view. Methods called from page script run off the UI
	 * thread, so every host callback is posted through this handler instead of being called
	 * directly.
	 */
	Handler mHandler = new Handler();

	/**
	 * share and other method that need return value to javascript. all the outer coding logic nedd implements the callback interface.
	 */
	public interface webViewJavaScriptCallback {
		public void setRightWebViewMenu(MenuItemData itemData);
		public void setLeftWebViewMenu(MenuItemData itemData);
		public void appLocalShare(LocalShareData shareData);
		public void appLogin(LoginToJsResult jsResult);
		public void openAppAboutActivity();
		public void closeWebview();
		public void appSetH5Header(String title, final String type);
		public void appLogout();
		public void takeUserImage(String callback);
		public void userCamera(String callback);
		public void userPhotos(String callback);
		public void showAppLocalProgress(boolean show);
		public void titleColorSet(final float alpha);
		public void readPdf(String url, String title);
		public void readExcel(String url, JSONObject extras);
	}

	/**
	 * Passed as status to notifyPdfResult, where each becomes the numeric "code" field of the JSON
	 * sent to the page.
	 */
	public static final int STATUS_DOWNLOAD_FAILED = -1;
	public static final int STATUS_DOWNLOAD_CANCEL = 1;
	public static final int STATUS_READ_FAILED = 2;
	public static final int STATUS_READ_SUCCESS = 3;

	/**
	 * appLogin fills callbackName and route only. invokeJsByLogin quotes token as it stands, so a
	 * token left unset appears in the script as the text 'null'.
	 */
	public static class LoginToJsResult {
		public String callbackName;
		public String token;
		public String route;
	}

	/**
	 * Built by Gson from page JSON in setRightWebViewMenu and setLeftWebViewMenu; fields are
	 * matched to JSON keys by their exact names.
	 */
	public static class MenuItemData {
		public String text;
		public String image;
		public boolean show;
		public String cbname;
	}

	/**
	 * invokeDataResultJavaScriptMethod wraps both fields in single quotes and passes them as the
	 * two arguments of app2js_onDataResult.
	 */
	public static class JsDataResult {
		public String type;
		public String jsonData;
	}

	public static class AreaInfo extends DataBaseItem {
		public String province;
		public String city;
		public String district;
		public String detail;
	}

	public static class ImageUploadResult {
		public String local;
		public String url;
	}

	/**
	 * Null until setWebViewScriptCallback is called. Every bridge method checks it first, so calls
	 * from the page made before then are dropped.
	 */
	webViewJavaScriptCallback webViewScriptCallback;

	/**
	 * Registered in initWebView under the name returned by getName(). Each method runs on the
	 * bridge thread, does any parsing there, and hands only the finished values to mHandler.
	 */
	ZAJSInterface zajsInterface = new ZAJSInterface() {
		@Override
		@JavascriptInterface
		public void showAppLocalProgress(final boolean state) { //show and hide the loading progress.
			if (webViewScriptCallback != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						webViewScriptCallback.showAppLocalProgress(state);
					}
				});
			}
		}

		@Override
		@JavascriptInterface
		public void appLogin(String callbackName, String route) {
			if (webViewScriptCallback != null) {
				// The result object is built here and captured by the runnable, so the host gets a
				// fully filled object on the handler thread.
				final LoginToJsResult jsResult = new LoginToJsResult();
				jsResult.callbackName = callbackName;
				jsResult.route = route;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						webViewScriptCallback.appLogin(jsResult);
					}
				});
			}

		}

		@Override
		@JavascriptInterface
		public void appAboutDisplay() {
			if (webViewScriptCallback != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						webViewScriptCallback.openAppAboutActivity();
					}
				});
			}
		}

		@Override
		@JavascriptInterface
		public void closeWebview() {
			if (webViewScriptCallback != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						webViewScriptCallback.closeWebview();
					}
				});
			}
		}

		/**
		 * when h5 call upload image, called this method.
		 *
		 * @param callback name of the js callback
		 */
		@Override
		@JavascriptInterface
		public void takeUserImage(final String callback) {
			Logger.d("harish","takeUserImage");
			if (webViewScriptCallback != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						webViewScriptCallback.takeUserImage(callback);
					}
				});
			}
		}

		@Override
		@JavascriptInterface
		public void userCamera(final String callback) {
			if (webViewScriptCallback != null) {
				mHandler.post(new Runnable() {
					@Override public void run() {
						webViewScriptCallback.userCamera(callback);
					}
				});
			}
		}

		@Override
		@JavascriptInterface
		public void userPhotos(final String callback) {
			if (webViewScriptCallback != null) {
				mHandler.post(new Runnable() {
					@Override public void run() {
						webViewScriptCallback.userPhotos(callback);
					}
				});
			}
		}

		@Override
		@JavascriptInterface
		public void appLogout() {
			if (webViewScriptCallback != null) {
				mHandler.post(new Runnable() {
					@Override public void run() {
						webViewScriptCallback.appLogout();
					}
				});
			}
		}

		@Override
		@JavascriptInterface
		public void AppSetH5Header(String json) {
			try {
				// Parsing happens before the callback check. getString throws JSONException when
				// "title" or "type" is missing, so the header call is dropped and only a stack
				// trace is printed.
				Log.e(TAG, "json:" + json);
				JSONObject jsonObject = new JSONObject(json);
				final String title = jsonObject.getString("title");
				final String type = jsonObject.getString("type");
				if (webViewScriptCallback != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							webViewScriptCallback.appSetH5Header(title, type);
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		@JavascriptInterface
		public void setRightWebViewMenu(String json) {
			Log.e("zzz", "setRightWebViewMenu=" + json);
			// Null or empty JSON is skipped; otherwise Gson builds the item on the bridge thread
			// and only that object crosses to mHandler.
			if (!CommonUtils.isEmpty(json)) {
				final MenuItemData obj = GsonUtils.gson.fromJson(json, MenuItemData.class);
				if (webViewScriptCallback != null) {
					mHandler.post(new Runnable() {
						@Override public void run() {
							webViewScriptCallback.setRightWebViewMenu(obj);
						}
					});
				}
			}
		}
		
		@Override
		@JavascriptInterface
		public void setLeftWebViewMenu(String json) {
			Log.e("zzz", "setLeftWebViewMenu=" + json);
			if (!CommonUtils.isEmpty(json)) {
				final MenuItemData obj = GsonUtils.gson.fromJson(json, MenuItemData.class);
				if (webViewScriptCallback != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							webViewScriptCallback.setLeftWebViewMenu(obj);
						}
					});
				}
			}
		}

		@Override
		@JavascriptInterface
		public void appLocalShare(String json) {
			Log.e(TAG, json);
			// Same flow as the menu methods: empty input is ignored, and the parsed LocalShareData
			// is posted to the host.
			if (!CommonUtils.isEmpty(json)) {
				final LocalShareData obj = GsonUtils.gson.fromJson(json, LocalShareData.class);
				if (webViewScriptCallback != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							webViewScriptCallback.appLocalShare(obj);
						}
					});
				}

			}
		}

		@Override
		@JavascriptInterface
        public void titleColorSet(final float alpha) {
            if(webViewScriptCallback!=null){
				mHandler.post(new Runnable() {
					@Override public void run() {
						webViewScriptCallback.titleColorSet(alpha);
					}
				});
            }
        }

		@Override
		@JavascriptInterface
		public void readPdf(final String pdf, final String title) {
			Logger.i(TAG, "readPdf\turl:" + pdf + "\ttitle" + title);
			if (webViewScriptCallback != null) {
				mHandler.post(new Runnable() {
					@Override public void run() {
						webViewScriptCallback.readPdf(pdf, title);
					}
				});
			}
		}

		@Override
		@JavascriptInterface
		public void readDocument(String type, final String url, String param) {
			Log.i(TAG, "readDocumnt\ttype=" + type + "\tparams=" + param + "\turl=" + url);
			// Never null. For example, param {"title":"A"} gives title "A", while an unparseable
			// param such as x gives an empty object, so optString returns "".
			final JSONObject params = parseParams(param);
			switch (type) {
			case "pdf":
				readPdf(url, params.optString("title"));
				break;
			case "excel":
				if (webViewScriptCallback != null) {
					mHandler.post(new Runnable() {
						@Override public void run() {
							webViewScriptCallback.readExcel(url, params);
						}
					});
				}
				break;
			}
		}

		private JSONObject parseParams(String param) {
			JSONObject params;
			try {
				params = new JSONObject(param);
			} catch (JSONException e) {
				e.printStackTrace();
				params = new JSONObject();
			}
			return params;
		}

	};



	public static final String TAG = "bml";

	LocalShareData currentShareData;

	List<BackupCookie> backupCookiesList = new ArrayList<>();

	public void setWebViewScriptCallback(webViewJavaScriptCallback webViewScriptCallback) {
		this.webViewScriptCallback = webViewScriptCallback;
	}

	/**
	 * whether the path of the url points to a login page.
	 *
	 * @param url
	 * @return
	 */
	public boolean isLoginUrl(String url) {
		// Only the encoded path is checked, by substring. For example, a URL with path
		// /mobile/login.htm?r=1 has path /mobile/login.htm, which matches; the host and query are
		// ignored. A null path or a parse exception gives false.
		try {
			Uri uri = Uri.parse(url);
			String path = uri.getEncodedPath();
			if (path != null) {
				if (path.contains("/open/login") || path.contains("/mobile/login.htm")) {
					return true;
				}
			}
		} catch (Exception e) { }
		return false;
	}

	public boolean isRegisterUrl(String url) {
		try {
			Uri uri = Uri.parse(url);
			String path = uri.getEncodedPath();
			if (path != null) {
				// The pattern has no leading slash, so any path containing it matches, such as
				// /mobile/register or /m/mobile/registerStep2.
				if (path.contains("mobile/register")) {
					return true;
				}
			}
		} catch (Exception e) { }
		return false;
	}

	/**
	 * Every constructor runs initWebView after super, so settings, the bridge and the clients are
	 * set up whichever way the view is built.
	 */
	public ZAWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
		super(context, attrs, defStyleAttr, privateBrowsing);
		initWebView();
	}

	public ZAWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initWebView();
	}

	public ZAWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWebView();
	}

	public ZAWebView(Context context) {
		super(context);
		initWebView();
	}

	 /**
	  * Null until the runnable posted from onLayout creates it; before then updateLoadingProgress
	  * does nothing.
	  */
	 HorizontalProgressBarWithNumber pageLoadingProgress;

	/**
	 * Shows the bar once progress reaches 20 and hides it at 100, telling the host only when
	 * visibility changes. Trace: 10 keeps it hidden; 20 shows it and posts
	 * showAppLocalProgress(true); 50 changes nothing; 100 hides it and posts false.
	 */
	public void updateLoadingProgress(int progress) {
		if (pageLoadingProgress != null) {
			if (progress >= 20 && progress < 100) {
				if (pageLoadingProgress.getVisibility() == View.INVISIBLE) {
					if (webViewScriptCallback != null) {
						mHandler.post(new Runnable() {
							@Override public void run() {
								webViewScriptCallback.showAppLocalProgress(true);
							}
						});
					}
					pageLoadingProgress.setVisibility(View.VISIBLE);
				}
			} else if (progress == 100) {
				if (pageLoadingProgress.getVisibility() == View.VISIBLE) {
					if (webViewScriptCallback != null) {
						mHandler.post(new Runnable() {
							@Override public void run() {
								webViewScriptCallback.showAppLocalProgress(false);
							}
						});
					}
					pageLoadingProgress.setVisibility(View.INVISIBLE);
				}
			}
			// Set on every call, even while hidden, so the bar holds the current value when it
			// next appears.
			pageLoadingProgress.setProgress(progress);
		}

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Waits for a nonzero width because the bar's layout width is taken from getWidth().
		// Posting moves the addView call out of the current layout pass.
		if (getWidth() > 0 && pageLoadingProgress == null) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					// 多次布局会各自 post 一次, 只建一个进度条
					if (pageLoadingProgress != null) return;
					pageLoadingProgress = new HorizontalProgressBarWithNumber(getContext());
					pageLoadingProgress.setProgressColor(getResources().getColor(R.color.orange));
					pageLoadingProgress.setShowNumber(false);
					pageLoadingProgress.setNumberColor(Color.WHITE);
					ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(getWidth(), getResources().getDimensionPixelSize(R.dimen.webview_loading_progress_height));
					pageLoadingProgress.setLayoutParams(layoutParams);
					addView(pageLoadingProgress);
					pageLoadingProgress.setVisibility(View.INVISIBLE);
				}
			});
		}
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void initWebView() {
		WebSettings settings = getSettings();
		{
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
			settings.setBuiltInZoomControls(false);
			settings.setSupportZoom(true);
			settings.setJavaScriptEnabled(true);
			// Drops any interface registered under this name so page script cannot reach it.
			removeJavascriptInterface("searchBoxJavaBridge_");
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			settings.setDomStorageEnabled(true); // 开启 DOM storage API 功能
			//启用h5离线存储功能
			settings.setAppCacheMaxSize(33554432L);
			settings.setAppCachePath(getContext().getCacheDir().getAbsolutePath());
			settings.setAllowFileAccess(true);
			settings.setAppCacheEnabled(true);
			settings.setBlockNetworkImage(false);//网络是否屏蔽图片
			settings.setDefaultTextEncodingName("utf-8");
			//加速HTML页面的绘制速度
			settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// Remote debugging of page content is on only when the app is built with the
				// debuggable flag.
				WebView.setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
			}
			/** expose the app methods to the javascript of the page. */
			addJavascriptInterface(zajsInterface, zajsInterface.getName());
		}

		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setAppCacheEnabled(true);
		// LOAD_NO_CACHE makes page loads skip the HTTP cache even though app cache storage was
		// enabled above.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setTextSize(WebSettings.TextSize.NORMAL);
		ZAWebChromeClient zaWebChromeClient = new ZAWebChromeClient();
		// This view is itself a WebView, so the chrome client is registered through
		// VdsAgent.setWebChromeClient.
		if (!(this instanceof WebView)) {
			setWebChromeClient(zaWebChromeClient);
		} else {
			VdsAgent.setWebChromeClient(this, zaWebChromeClient);
		}

		setWebViewClient(new ZAWebviewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (webViewScriptCallback != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (webViewScriptCallback != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
			}

		});

		// createInstance must run before getInstance. The sync flushes cookies that were already
		// stored.
		CookieSyncManager.createInstance(getContext());
		CookieSyncManager.getInstance().sync();
	}

	@Override
	public void loadUrl(String url) {
		synCookies(getContext(), url);
		super.loadUrl(url);
	}

	/**
	 * 给该url的host写入用户及应用相关的cookie，供h5页面读取.
	 *
	 * @param url
	 */
	public void synCookies(Context context, String url) {
		// Cookies are keyed by the URL's authority, which includes the port. For example, a URL
		// with authority host:8080 stores them under "host:8080".
		if (CommonUtils.isEmpty(url)) {
			return;
		}
		Uri uri = Uri.parse(url);
		String host = uri.getAuthority();
		if (CommonUtils.isEmpty(host)) {
			return;
		}
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		UserProfile userProfile = AppManager.getInstance().getUserInfo();
		// 登录凭证只写给应用自己的服务器
		if (!CommonUtils.isEmpty(userProfile.getUserToken()) && host.equals(Uri.parse(AppConfig.getBaseUrl()).getAuthority())) {
			cookieManager.setCookie(host, "http_usertoken=" + userProfile.getUserToken());
			cookieManager.setCookie(host, "ZATECH1000100=" + userProfile.getUserToken());
		}
		// The OS type and app version cookies are written for every host with an authority, logged
		// in or not.
		cookieManager.setCookie(host, "http_ostype=android");

		cookieManager.setCookie(host, "http_appVersion=" + SystemInfo.getAppVersion());
		{
			// Flushes the new cookies so they are stored before super.loadUrl starts the request.
			CookieSyncManager.getInstance().sync();
		}
		Logger.d(TAG, "host url = " + host);
		Logger.d(TAG, "set cookies result = " + cookieManager.getCookie(host));
	}

	@Override
	public void destroy() {
		// Detaches the view from its parent and removes child views, such as the progress bar. Any
		// exception, for example from a missing parent, is swallowed, and the finally block still
		// runs super.destroy().
		try {
			((ViewGroup) getParent()).removeView(this);
			removeAllViews();
		} catch (Exception e) { } finally {
			super.destroy();
		}
	}

	private int[] convertType(String types) {
		// The -1 limit keeps empty pieces, and those, like any other piece that does not parse,
		// are skipped. For example, "1,,x,3" gives [1, 3].
		String[] split = types.split(",", -1);
		List<Integer> resultList = new ArrayList<>();
		for (String aSplit : split) {
			try {
				resultList.add(Integer.parseInt(aSplit));
			} catch (Exception e) {

			}
		}
		int[] resultArr = new int[resultList.size()];
		int index = 0;
		for (Integer value : resultList) {
			resultArr[index] = value.intValue();
			index++;
		}
		return resultArr;
	}

	public void tryToGetWebviewTitle() {
		// Runs the page's AppGetH5Header function; nothing is returned to the caller here.
		String js = "javascript:AppGetH5Header()";
		Logger.d("zaapp", "tryToGetWebviewTitle json = " + js);
		loadUrl(js);
	}

	/**
	 * A null area is ignored. Otherwise the whole object is sent to the page as JSON with type
	 * "popUpAddressChooseView".
	 */
	public void setAreaChooseResult(AreaInfo areaInfo) {
		if (areaInfo == null) {
			return;
		}
		String areaJson = GsonUtils.gson.toJson(areaInfo);
		JsDataResult dataResult = new JsDataResult();
		dataResult.type = "popUpAddressChooseView";
		dataResult.jsonData = areaJson;
		invokeDataResultJavaScriptMethod(dataResult);
	}

	/**
	 * A null result is ignored. Otherwise the JSON of local and url is sent with type
	 * "takeUserImage".
	 */
	public void setImageUploadResult(ImageUploadResult uploadResult) {
		if (uploadResult == null) {
			return;
		}
		String uploadJson = GsonUtils.gson.toJson(uploadResult);
		JsDataResult dataResult = new JsDataResult();
		dataResult.type = "takeUserImage";
		dataResult.jsonData = uploadJson;
		invokeDataResultJavaScriptMethod(dataResult);
	}

	/**
	 * For example, type takeUserImage with JSON {"local":"a","url":"b"} loads
	 * javascript:app2js_onDataResult('takeUserImage','{"local":"a","url":"b"}'). The page receives
	 * the payload as a string, not as an object.
	 */
	public void invokeDataResultJavaScriptMethod(JsDataResult result) {
		if (result == null) {
			return;
		}
		String type = "'" + result.type + "'";
		String contentJsonStr = "'" + result.jsonData + "'";
		String jsMethod = "javascript:app2js_onDataResult(" + type + "," + contentJsonStr + ")";
		Logger.d(TAG, "invokeJavaScriptMethod = " + jsMethod);
		loadUrl(jsMethod);
	}

	/**
	 * Nothing is sent when callbackName is empty, but result itself must not be null. For example,
	 * callback cb, token t and route r load javascript:cb('t','r').
	 */
	public void invokeJsByLogin(LoginToJsResult result){
		if(CommonUtils.isEmpty(result.callbackName)){
			return;
		}
		String method = result.callbackName;
		String token = "'" + result.token + "'";
		String route = "'" + result.route + "'";
		String callbackJs = "javascript:" + method + "(" + token + "," + route + ")";
		Log.e("zzz","js:"+callbackJs);
		loadUrl(callbackJs);
	}
	
	/**
	 * With empty args the function is called with no arguments; otherwise args is passed as one
	 * single-quoted string. For example, method f with args x loads javascript:f('x').
	 */
	public void invokeJavaScriptMethod(String method, String args) {
		if (CommonUtils.isEmpty(method)) {
			return;
		}
		StringBuilder builder = new StringBuilder();
		builder.append("javascript:");
		builder.append(method);
		if (CommonUtils.isEmpty(args)) {
			builder.append("()");
		} else {
			builder.append("(").append("'").append(args).append("'").append(")");
		}
		loadUrl(builder.toString());
	}
	/**
	 * Nothing is sent unless shareData and its cbname are present. The ShareResult JSON, holding
	 * type and the code as a string, is passed unquoted, so the callback receives an object
	 * literal.
	 */
	public void setShareResult(String type, int resultCode, LocalShareData shareData) {
		if (shareData != null && !CommonUtils.isEmpty(shareData.cbname)) {
			ShareResult result = new ShareResult();
			result.type = type;
			result.code = resultCode + "";
			String resultJson = GsonUtils.gson.toJson(result);
			String jsMethod = "javascript:" + shareData.cbname + "(" + resultJson + ")";
			Logger.d(TAG, "share result json = " + jsMethod);
			loadUrl(jsMethod);
		}
	}

	public void faceDetectResult(String base64, final String imgId)
	{
		// The page gets one double-quoted string argument holding 'result' and 'img' fields
		// separated by newlines, not a JSON object.
		final String resultField = "'result':'" + base64 +"'"+",\n";
		final String imgField = "'img':'" + imgId +"'"+"\n";
		String detectResult = "javascript:retStartFaceDetect(" + "\"" +"{" + "\n" + resultField + imgField + "}"+ "\"" + ")";
		Logger.d(TAG, "faceDetectResult result json = " + detectResult);
		loadUrl(detectResult);
	}

	public void idCardDetectResult(String base64Head, final String imgPortrait,final String imgId)
	{
		// Same form as faceDetectResult, with an extra 'imgPortrait' field between 'result' and
		// 'img'.
		final String resultField = "'result':'" + base64Head +"'"+",\n";
		final String portraitField = "'imgPortrait':'" + imgPortrait +"'"+",\n";
		final String imgField = "'img':'" + imgId +"'"+"\n";
		String detectResult = "javascript:retStartIDCardDetect("  +"\"" + "{" + "\n" +resultField +portraitField+ imgField + "}" + "\"" +")";
		Logger.d(TAG, "retStartIDCardDetect result json = " + detectResult);
		loadUrl(detectResult);
	}

	/**
	 * An empty type falls back to "reader". Gson writes status as a number, so STATUS_READ_SUCCESS
	 * with message ok sends keys code 3 and message "ok" through app2js_onDataResult.
	 */
	public void notifyPdfResult(String type, int status, String message) {
		Map<String, Object> map = new HashMap<>();
		map.put("code", status);
		map.put("message", message);
		JsDataResult result = new JsDataResult();
		result.type = TextUtils.isEmpty(type) ? "reader" : type;
		result.jsonData = GsonUtils.gson.toJson(map);
		invokeDataResultJavaScriptMethod(result);
	}
}
