/*
 * Hosts a task's web page and submits the task once its condition is met: a countdown for type 1,
 * a completed share for type 2, or for type 3 a navigation to a url containing the task's image
 * value. onCreate reads the intent extras and splits the url's query to find share=off. It
 * rebuilds the url without the share parameter, appends the invite code, then configures and loads
 * the WebView. InitTitleText shows the panel for the task type and starts the countdown. doTask
 * posts the submission; its success sets taskStatus to 1, which the back key and the return button
 * turn into RESULT_OK.
 */
package com.selvaren.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.selvaren.app.bean.BaseObject;
import com.selvaren.app.bean.TaskDetailBean;
import com.selvaren.app.net.HttpRequest;
import com.selvaren.app.net.ResponseXListener;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class TaskWebActivity extends SherlockFragmentActivity implements View.OnClickListener {

	private Intent intent;
	private String url;
	private String title;
	private String invitecode;
	private TextView title_name;
	private LinearLayout layout_top_include;
	private Button btn_return;
	private Button btn_share;
	private TaskDetailBean mData;
	private RelativeLayout rl_share;
	private RelativeLayout rl_watchtime;
	private String mTitle;
	/**
	 * Cleared when the query has share=off; the share button is hidden when the page title
	 * arrives.
	 */
	private boolean isBtnShareVisible = true;
	/**
	 * Lets the countdown reschedule itself; cleared when it reaches zero and in onDestroy.
	 */
	private boolean isSetTime = true;
	private PopupWindow stepPop;
	
	
	private TextView tv_watchtime;
	private TextView tv_urltask_status;
	private TextView tv_check_step;
	private RelativeLayout rl_content;
	private TextView tv_stepinfo;
	private TextView tv_close;
	
	private RelativeLayout rl_url;
	
	/**
	 * Seconds left on the browse timer, taken from the "time" extra.
	 */
	private int watchTime = 0;
	private int taskType = 0;
	private final int SETTIME = 0;
	
	private LayoutInflater mInflater;
	private Context mContext;
	private Resources mRes;
	
	private int taskIndex; 
	//设置成功
	private int taskStatus = 0;
	/**
	 * Characters removed from the task note before it is shown as steps.
	 */
	private String[] replaceStrs = {"《", "》", "[", "]", "{", "}"};
	private boolean isUrlTask = false;
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mInflater = LayoutInflater.from(mContext);
		mRes = getResources();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_task_web);

		intent = getIntent();
		
		url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");
		invitecode = intent.getStringExtra("invitecode");
		watchTime = intent.getIntExtra("time", 0);
		taskType = intent.getIntExtra("taskType", 0);
		
		taskIndex = intent.getIntExtra("taskIndex", 0);
		
		mData = (TaskDetailBean) intent.getSerializableExtra("data");
		
		Map<String, String> params = new HashMap<String, String>();
		if (url.indexOf("?") != -1) {
			String strParams = url.substring(url.indexOf("?") + 1, url.length());
			
			if (!TextUtils.isEmpty(strParams)) {
				url = url.substring(0, url.indexOf("?") + 1);
				
				String[] arrayParams = strParams.split("&");
				
				for(String s : arrayParams) {
					String[] strParam = s.split("=", 2);
					
					// The limit of 2 keeps any further '=' inside the value; a repeated key keeps
					// its last value.
					params.put(strParam[0], strParam.length > 1 ? strParam[1] : "");
				}
			}
		}
		
		
		if (params.size() > 0) {
			if (params.containsKey("share")) {
						// Matched without case, so "OFF" also hides the share button.
						if("off".equals(params.get("share").toLowerCase())) {
							isBtnShareVisible = false;
						} 
					}
			
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if("share".equals(entry.getKey())) {
					continue;
				} else {
					if ('?' == url.charAt(url.length() - 1)) {
						url += entry.getKey() + "=" + entry.getValue();
					} else {
						url += "&" + entry.getKey() + "=" + entry.getValue();
					}
				}
			}
		}
		
		// Sets isUrlTask and binds title_name and btn_share, which the clients below rely on.
		InitTitleText();

		WebView wv = (WebView) findViewById(R.id.webView1);

		WebSettings webSettings = wv.getSettings();

		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);

		wv.requestFocus();
		// 拼接url参数
		if (!TextUtils.isEmpty(invitecode)) {
			url += (url.indexOf("?") == -1 ? "?" : url.endsWith("?") ? "" : "&") + "code=" + invitecode;
		}
		
		wv.loadUrl(url);

		WebViewClient client = new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				ToastHelper.showLongInfo("页面加载失败，请检查网络再试！");
				String data = "Page NO FOUND！";
				// Replaces the page body with a fixed message through a javascript: url.
				view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only URL tasks (type 3) react here. A navigation whose url contains
				// mData.getImage() submits the task until it is done. Both branches return the
				// default, so navigation itself is never blocked.
				if (!isUrlTask) {
					return super.shouldOverrideUrlLoading(view, url);
				} else {
					// The task's image value is matched as a url substring here.
					if (url.indexOf(mData.getImage()) != -1 && taskStatus != 1) {
						doTask();
					}
				}
				
				return super.shouldOverrideUrlLoading(view, url);
			};
		};

		wv.setWebChromeClient(new WebChromeClient() {
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (title != null) {
					mTitle = title;
					title_name.setText(title);
					// The share button's visibility is left as it is unless share=off was in the
					// query.
					if (isBtnShareVisible == true) {
					} else {
						btn_share.setVisibility(View.GONE);
					}
				}
			}

		});
		
		wv.setWebViewClient(client);
	}

	private void InitTitleText() {
		layout_top_include = (LinearLayout) findViewById(R.id.title);
		title_name = (TextView) findViewById(R.id.title_name);
		btn_share = (Button) findViewById(R.id.btn_share);
		btn_return = (Button) findViewById(R.id.btn_return);
		tv_watchtime = (TextView) findViewById(R.id.tv_watchtime);
		rl_share = (RelativeLayout) findViewById(R.id.rl_share);
		rl_watchtime = (RelativeLayout) findViewById(R.id.rl_watchtime);
		tv_urltask_status = (TextView) findViewById(R.id.tv_urltask_status);
		tv_check_step = (TextView) findViewById(R.id.tv_check_step);
		rl_content = (RelativeLayout) findViewById(R.id.rl_content);
		tv_stepinfo = (TextView) findViewById(R.id.tv_stepinfo);
		tv_close = (TextView) findViewById(R.id.tv_close);
		
		rl_url = (RelativeLayout) findViewById(R.id.rl_url);
		
		tv_close.setOnClickListener(this);
		tv_check_step.setOnClickListener(this);
		title_name.setText("");
		
		switch (taskType) {
		case 1: // 浏览计时
			rl_watchtime.setVisibility(View.VISIBLE);
			tv_watchtime.setText(watchTime + "");
			// The first tick comes one second after the panel appears.
			handler.sendEmptyMessageDelayed(SETTIME, 1000);
			break;
		case 2: //分享
			rl_share.setVisibility(View.VISIBLE);
			break;
		case 3: //url
			rl_url.setVisibility(View.VISIBLE);
			tv_check_step.setVisibility(View.VISIBLE);
			isUrlTask = true;
			break;
		default:
			break;
		}

		btn_return.setOnClickListener(this);
		btn_share.setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			
			if (taskStatus == 1) {
				setResult(RESULT_OK);
			}
			
			finish();
			
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case SETTIME:
				// With time 3 the label shows 3, then 2, then 1, and the next tick shows 0 and
				// submits, about 3 seconds in; with 0 the first tick submits.
				if (watchTime > 1) {
					watchTime--;
					tv_watchtime.setText(watchTime + "");

					if (isSetTime) {
						// Clearing pending messages before rescheduling keeps at most one tick
						// queued.
						handler.removeCallbacksAndMessages(null);
						handler.sendEmptyMessageDelayed(SETTIME, 1000);
					}
				} else {
					tv_watchtime.setText("0");
					rl_watchtime.setVisibility(View.GONE);
					
					ToastHelper.showLongInfo("浏览类任务已完成！");
					
					isSetTime = false;
					handler.removeCallbacksAndMessages(null);
					// isSetTime is false and the queue is empty here, so the timer submits only
					// once.
					doTask();
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void showStepPop() {
		String note = mData.getNote();
		
		// String.replace removes every occurrence of each marker; "《A》" becomes "A".
		for (int i=0; i < replaceStrs.length; i++) {
			if (note.indexOf(replaceStrs[i]) != -1) {
				note = note.replace(replaceStrs[i], "");
			}
		}
		
		tv_stepinfo.setText(note);
		rl_content.setVisibility(View.VISIBLE);
	}
	
	private void closeStepPop() {
		rl_content.setVisibility(View.GONE);
	}
	
	private void showShare() {
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		oks.setImageUrl(mData.getIcon());
		oks.setTitle(mData.getTitle());
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl(url);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(mData.getNote());
		// url在微信、微博，Facebook等平台中使用
		oks.setUrl(url);

		//未完成任务时回调
		if(taskStatus != 1) {
			// Once the task is done, sharing again does not submit again.
			oks.setCallback(actionListener);
		}
		
		// 启动分享GUI
		oks.show(this);
	}

	private PlatformActionListener actionListener = new PlatformActionListener() {

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
			ToastHelper.showLongInfo("恭喜您，分享成功！");
			doTask();
		}

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			
		}

		@Override
		public void onCancel(Platform platform, int action) {
			
		}
	};

	/**
	 * 任务操作
	*/
	public void doTask() {
		// 执行任务逻辑
		DialogHelper.loadingDialog(mContext, "正在提交任务，请稍候", false, null);
		// taskIndex comes from the "taskIndex" extra, which defaults to 0.
		HttpRequest.openTaskSubmit(mData.getGid(), taskIndex, new ResponseXListener() {
			@Override
			public void onSuccess(BaseObject baseObject) {
				Log.e("xinplus", "提交完成！");
				ToastHelper.showLongInfo("恭喜你，任务已完成！");
				taskStatus = 1;
				
				if (taskType == 3) {
					tv_urltask_status.setText("已完成");
				}
				
				DialogHelper.removeLoadingDialog();
			}

			@Override
			public void onError(BaseObject baseObject) {
				Log.e("xinplus", "提交失败！");

				ToastHelper.showLongInfo("系统出错了！");
				
				DialogHelper.removeLoadingDialog();
			}

			@Override
			public void onFail(BaseObject baseObject) {
				ToastHelper.showLongInfo(baseObject.getErrorMsg());
				DialogHelper.removeLoadingDialog();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Stops the countdown so no tick, and no submission, runs after the activity is gone.
		isSetTime = false;
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			if (taskStatus == 1) {
				setResult(RESULT_OK);
			}
			
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			
			break;
		case R.id.tv_close: //关闭
			closeStepPop();
			break;
		case R.id.btn_share://分享
			showShare();
			break;
		case R.id.tv_check_step://查看步骤
			showStepPop();
			break;
		default:
			break;
		}
	}
}
