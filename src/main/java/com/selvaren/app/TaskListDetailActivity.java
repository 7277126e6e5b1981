/*
 * Shows one reward task, loaded by its gid, and guides the user through up to three steps.
 * initData fetches a TaskDetailBean and turns markup in its note into colored, copyable and link
 * spans. It then fills the main, second and third step rows and picks the current step in
 * taskIndex: 1, 2, 3, or -1 when every step is done. For download tasks a background thread
 * streams the APK to external storage and reports progress through the shared handler, which then
 * reports the download to the server and opens the installer. openApp starts the target app or a
 * web page, plus AppOpenService for timed steps; when that service broadcasts success,
 * AppOpenReceiver submits the step and advances taskIndex.
 */
package com.selvaren.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.selvaren.app.bean.BaseObject;
import com.selvaren.app.bean.Integral;
import com.selvaren.app.bean.TaskDetailBean;
import com.selvaren.app.net.HttpRequest;
import com.selvaren.app.net.ResponseXListener;
import com.selvaren.app.utils.AppOpenService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ta.utdid2.android.utils.StringUtils;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

/**
 * Handles the back, install, open and submit buttons itself. Its state lives in fields shared by
 * UI callbacks, network callbacks and the download thread.
 */
public class TaskListDetailActivity extends SherlockFragmentActivity implements View.OnClickListener {
	private Context mContext;
	private Resources mRes;

	/**
	 * Request code for TaskPictureActivity; a RESULT_OK reply reloads the task. Request code 2,
	 * used by startWebTask, is written as a literal.
	 */
	private final int REQUEST_CODE_SUBMIT_PIC = 0x01;

	private Button mBtnBack;
	private Button mBtnInstall;
	private Button mBtnOpen;
	private TextView mTxtStatus;
	private TextView mTxtTitle;
	private TextView mTxtImgTip;
	private ImageView mImgIcon;
	private TextView mTxtTips;
	private TextView tx_price;
	private TextView tx_main_tips;
	private Button mBtnSubmit;

	private LinearLayout ll_main;
	private LinearLayout ll_sub;
	private LinearLayout ll_third;
	private RelativeLayout rl_btn;

	private ImageView iv_main_icon;
	private ImageView iv_sub_icon;
	private ImageView iv_third_icon;
	private View view_interval;
	private View view_sub;
	private View view_third;
	private RelativeLayout rl_download;
	ProgressBar pb_down;
	TextView tv_progress;

	private TextView tv_main_title;
	private TextView tv_sub_title;
	private TextView tv_third_title;
	private TextView tv_main_price;
	private TextView tv_sub_price;
	private TextView tv_third_price;
	private TextView tv_main_status;
	private TextView tv_sub_status;
	private TextView tv_third_status;

	/**
	 * Latest server response; it stays null until initData succeeds, so click handlers check it
	 * before use.
	 */
	private TaskDetailBean mData;
	/**
	 * Service intent for AppOpenService, reused across calls. openApp adds the packageName and
	 * openTime extras, stopAppService reads them to tell whether a timed run is pending, and
	 * AppOpenReceiver removes them after success.
	 */
	private Intent mIntent;

	private DisplayImageOptions options;
	/**
	 * Current step: 1 main, 2 second, 3 third, -1 all finished. setCurrentTask and AppOpenReceiver
	 * set it, and openApp and startWebTask read it. It is also sent to the server with each check
	 * and submit.
	 */
	private int taskIndex = 1;
	/**
	 * Holds the download directory first, then the full APK path once downloadFile appends the
	 * file name; handler case 2 installs from this path.
	 */
	private String filePath;
	/**
	 * Set in onDestroy so the submit-download retry chain in handler case 5 stops posting itself
	 * again.
	 */
	private boolean isResponseDownloadStop = false;
	long fileSize;//文件总大小
	long downLoadFileSize;//已下载文件大小
	/**
	 * Cleared in onDestroy; the download loop checks it after each chunk, then stops and deletes
	 * the partial file.
	 */
	private boolean isDownLoadIng = true;
	private DecimalFormat df;
	/**
	 * Task id from the launching intent, used for the detail request and for submitting a finished
	 * step.
	 */
	private String gid;

	//创建下载后的文件名
	String fileNa,fileEx;
	String filename;

	//监听下载的广播接收者
	private DownloadReceiver downloadReceiver;
	private AppOpenReceiver appOpenReceiver;
	/**
	 * Set by setTaskNum when the server gives no usable second step. Nothing sets it back to
	 * false, so once hidden the row stays hidden for the life of the activity.
	 */
	private boolean isSubTaskGone=false;
	private boolean isThirdTaskGone=false;
	/**
	 * Default package reported to AppOpenService; openApp replaces it with the task's package when
	 * that is not empty.
	 */
	private String packageName="com.selvaren.app";
	private boolean isAppCheckOpen=false;
	/**
	 * A fixed id, so each completion notification replaces the previous one instead of stacking.
	 */
	private int notifyId = 23;
	
	//用于复制粘贴
	private ClipboardManager myClipboard;
	
	//用于下载文件的过滤器
	IntentFilter downFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

	//消息处理器，处理各类handler
	public Handler handler = new Handler() {
		// The handler is created with the activity, on the main thread, so this runs there; the
		// download thread posts progress here instead of touching views.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Shows an error text taken from the message bundle under the key "error".
			case -1:
				String error = msg.getData().getString("error");
				ToastHelper.showShortInfo(error);
				break;
			// 0 arrives once, before the first chunk, and sets the bar's maximum in thousands of
			// bytes. It then falls through into case 1 to draw the initial progress.
			case 0:
				pb_down.setMax((int) (fileSize / 1000));
			case 1:
				pb_down.setProgress((int) (downLoadFileSize / 1000));
				// The percent is computed in whole thousands of bytes. Example: fileSize 2,500,000
				// with 1,000,000 downloaded gives 1000 * 100 / 2500 = 40, shown as "40%".
				int result = (int) (downLoadFileSize / 1000 * 100 / (fileSize / 1000));
				if (result < 0) {
					Log.e("xinplus","result:" + result);
				}
				tv_progress.setText(result + "%");
				break;
			// Download finished. Queued progress messages are dropped so none runs after this,
			// then 5 reports the download to the server and the installer opens.
			case 2:
				handler.removeCallbacksAndMessages(null);
				handler.sendEmptyMessage(5);
				ToastHelper.showLongInfo("下载已完成,安装成功后返回领奖");
				installApk(filePath);
				break;
			// Tells the server the package was downloaded and sets isdownload to 1 on the bean,
			// which isAppInstall requires before it shows the open button. On error or failure the
			// call clears the queue and posts 5 again, retrying until one call succeeds or
			// onDestroy sets isResponseDownloadStop.
			case 5:
				if (mData != null) {
					HttpRequest.submitDownload(mData.getGid(),
							mData.getPkgname(), new ResponseXListener() {
	
						@Override
						public void onSuccess(BaseObject t) {
							Log.e("xinplus", "提交已下载请求onSuccess");
							mData.setIsdownload(1);
						}
	
						@Override
						public void onError(BaseObject t) {
							if (!isResponseDownloadStop) {
								Log.e("xinplus", "提交已下载请求onError");
								// These calls resolve to the enclosing handler, so each retry
								// replaces whatever was queued rather than adding to it.
								removeCallbacksAndMessages(null);
								sendEmptyMessage(5);
							}
						}
	
						@Override
						public void onFail(BaseObject t) {
							if (!isResponseDownloadStop) {
								Log.e("xinplus", "提交已下载请求onFail");
								removeCallbacksAndMessages(null);
								sendEmptyMessage(5);
							}
						}
					});
				}
				break;
			default:
				break;
			}
		};
	};


	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_task_detail);
		mContext = TaskListDetailActivity.this;
		mRes = getResources();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.morentouxiang)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.morentouxiang)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(1)).build();

		Intent intent = getIntent();
		gid = intent.getStringExtra("gid");

		// Receives AppOpenService results under the app's custom action.
		appOpenReceiver = new AppOpenReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.selvaren.app.APPOPENRECEIVER");
		registerReceiver(appOpenReceiver, intentFilter);
		// The download receiver gets this same handler, so a DownloadManager completion follows
		// the same report-then-install path as case 2.
		downloadReceiver = new DownloadReceiver(handler);
		//监听下载的广播
		registerReceiver(downloadReceiver, downFilter);
		// Built once here; later code adds and removes extras on this same instance.
		mIntent = new Intent(mContext, AppOpenService.class);
		df = new DecimalFormat();
		df.applyPattern("0.00");
		
		//获取复制文本
		myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		// Views must be bound before initData, because its callback writes into them.
		initView();
		initData();
	}

	/**
	 * Records an analytics event, binds every view the screen uses and routes the four buttons to
	 * onClick.
	 */
	private void initView() {
		TCAgent.onEvent(mContext, "task_det_show");
		mBtnBack = (Button) findViewById(R.id.btn_return);
		mImgIcon = (ImageView) findViewById(R.id.img_icon);
		mTxtTitle = (TextView) findViewById(R.id.txt_title);
		mTxtTips = (TextView) findViewById(R.id.tx_num);
		tx_price=(TextView)findViewById(R.id.tx_price);
		tx_main_tips=(TextView)findViewById(R.id.tx_main_tips);
		mTxtStatus = (TextView) findViewById(R.id.txt_submit_status);
		mTxtImgTip = (TextView) findViewById(R.id.txt_img_tip);
		rl_btn = (RelativeLayout) findViewById(R.id.rl_btn);
		mBtnInstall = (Button) findViewById(R.id.btn_install_app);
		mBtnOpen = (Button) findViewById(R.id.btn_open_app);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit_img);

		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		ll_sub = (LinearLayout) findViewById(R.id.ll_sub);
		ll_third = (LinearLayout) findViewById(R.id.ll_third);
		iv_main_icon = (ImageView) findViewById(R.id.iv_main_icon);
		iv_sub_icon = (ImageView) findViewById(R.id.iv_sub_icon);
		iv_third_icon = (ImageView) findViewById(R.id.iv_third_icon);
		view_sub = findViewById(R.id.view_sub);
		view_third = findViewById(R.id.view_third);

		tv_main_title = (TextView) findViewById(R.id.tv_main_title);
		tv_sub_title = (TextView) findViewById(R.id.tv_sub_title);
		tv_third_title = (TextView) findViewById(R.id.tv_third_title);
		tv_main_price = (TextView) findViewById(R.id.tv_main_price);
		tv_sub_price = (TextView) findViewById(R.id.tv_sub_price);
		tv_third_price = (TextView) findViewById(R.id.tv_third_price);
		tv_main_status = (TextView) findViewById(R.id.tv_main_status);
		tv_sub_status = (TextView) findViewById(R.id.tv_sub_status);
		tv_third_status = (TextView) findViewById(R.id.tv_third_status);
		view_interval = findViewById(R.id.view_interval);
		rl_download = (RelativeLayout) findViewById(R.id.rl_download);
		pb_down = (ProgressBar) findViewById(R.id.pb_down);
		tv_progress = (TextView) findViewById(R.id.tv_progress);

		mBtnBack.setOnClickListener(this);
		mBtnInstall.setOnClickListener(this);
		mBtnOpen.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
	}

	/**
	 * Shows a loading dialog, fetches the task by gid and renders it on success; every outcome
	 * removes the dialog. onActivityResult calls it again after a picture submission or web task
	 * returns RESULT_OK, so the screen refreshes with the server's new statuses.
	 */
	private void initData() {
		DialogHelper.loadingDialog(mContext, "正在获取数据，请稍候", true, null);
		HttpRequest.getTaskDetailData(gid, new ResponseXListener<TaskDetailBean>() {

			@Override
			public void onSuccess(final TaskDetailBean t) {
				mData = t;
				if (mData != null) {
					ImageLoader.getInstance().displayImage(mData.getIcon(),
							mImgIcon);
					mTxtTitle.setText(mData.getTitle());
					
					// 任务介绍等文字的分析
					int index = -1;
					// The note can carry three kinds of markup: {text} for colored text, [text]
					// for text copied on tap and 《text》 for a link. Each kind is detected in the
					// raw note first, then stripped and spanned in that order, with positions read
					// again from the updated text each time.
					int index2 = -1;

					boolean otherColor = false;
					boolean copyText=false;
					boolean link=false;
					
					String note=mData.getNote();
					
					//复制文本的标记判断
					if(note.indexOf("[")!=-1&&note.indexOf("]")!=-1){
						copyText=true;
					}
					//超链接标记判断
					if(note.indexOf("《")!=-1&&note.indexOf("》")!=-1){
						link=true;
					}
					//彩色字体标记判断
					if(note.indexOf("{")!=-1&&note.indexOf("}")!=-1){
						// Only the first {…} group gets its positions here; the rest are found
						// inside the loop below.
						otherColor=true;
						index=note.indexOf("{");
						// index2 is the closing brace minus one, which becomes the exclusive end
						// of the inner text once the opening brace is removed. Example: in
						// "a{xy}b" the braces sit at 1 and 4, so the span runs from 1 to 3 of
						// "axyb", covering xy.
						index2=note.indexOf("}")-1;
						// String.replace swaps every occurrence of this exact {…} group for its
						// inner text, so identical repeated groups are all unwrapped in one step.
						note=note.replace(note.substring(note.indexOf("{"),note.indexOf("}")+1), note.substring(note.indexOf("{")+1,note.indexOf("}")));
					}
					
					SpannableStringBuilder builder = new SpannableStringBuilder(note);
	
					// 彩色字体
					while(otherColor){
						// Loop: span the current group, then look for another {…} in the rebuilt
						// text, unwrap it in the builder and repeat until no pair remains. The
						// span's onClick is empty; only its draw hook is used, to set the
						// rich-text color and remove the underline.
						builder.setSpan(new ClickableSpan() {  
							// 未调用到onclick就先调用了updateDrawState  
							@Override  
							public void updateDrawState(TextPaint ds) {  
								super.updateDrawState(ds);  
								ds.setColor(getResources().getColor(R.color.txt_rich));  
								// 去掉下划线  
								ds.setUnderlineText(false);  
							}  
					  
							@TargetApi(Build.VERSION_CODES.HONEYCOMB)
							@Override  
							public void onClick(View arg0) {  
					
							}  
						}, index,index2 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						if(note.indexOf("{")!=-1&&note.indexOf("}")!=-1){
							otherColor=true;
							index=note.indexOf("{");
							index2=note.indexOf("}")-1;
							// Deleting from index to index2+2 removes both braces, and the inner
							// text from index+1 to index2+1 is put back in their place.
							builder=builder.replace(index, index2+2, builder.subSequence(index+1, index2+1));
							note=builder.toString();
						}else{
							otherColor=false;
						}
					}
					  
					//复制文本
					if(copyText){
						// Only the first [ ] pair is handled. Example: for "code [abc] ok" the
						// brackets sit at 5 and 9, so name is "abc", the builder becomes "code abc
						// ok" and the red span covers 5 to 8.
						index=note.indexOf("[");
						index2=note.indexOf("]")-1;
						
						// Captured as final so the click handler copies exactly this text.
						final CharSequence name = builder.subSequence(index+1, index2+1);  
						
						builder=builder.replace(index, index2+2, name);
						note=builder.toString();
						
						builder.setSpan(new ClickableSpan() {  
							// 未调用到onclick就先调用了updateDrawState  
							@Override  
							public void updateDrawState(TextPaint ds) {  
								super.updateDrawState(ds);  
								ds.setColor(Color.RED);  
								// 去掉下划线  
								ds.setUnderlineText(false);  
							}  
					  
							// 点击复制文本
							@TargetApi(Build.VERSION_CODES.HONEYCOMB)
							@Override  
							public void onClick(View v) {  
								// A tap toasts the copied text and places it on the clipboard.
								ToastHelper.showLongInfo("已复制："+name.toString());
								myClipboard.setText(name.toString());		
							}  
						}, index,index2 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					// Only the first 《》 pair becomes a link. It is unwrapped the same way, and its
					// inner text is used as the URL.
					if(link){
						index=note.indexOf("《");
						index2=note.indexOf("》")-1;
						final CharSequence url = builder.subSequence(index+1, index2+1);  
						
						builder=builder.replace(index, index2+2, url);
						note=builder.toString();
						
						builder.setSpan(new ClickableSpan() {  
							// 未调用到onclick就先调用了updateDrawState  
							@Override  
							public void updateDrawState(TextPaint ds) {  
								super.updateDrawState(ds);  
								ds.setColor(Color.BLUE);  
								// 去掉下划线  
								ds.setUnderlineText(false);  
							}  
					  
							// 实现点击超链接内容  
							@Override  
							public void onClick(View arg0) {  
								// Tapping the link first fetches the user's invite code and passes
								// it to the web page along with the URL. On error or failure only
								// a toast is shown and the page does not open.
								final Intent it = new Intent(mContext,TaskWebActivity.class);
								it.putExtra("url",url.toString());
								it.putExtra("title", ""); 
								it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  							
								HttpRequest.integral(Preferences.getInstance().getUserId(), new ResponseXListener<Integral>() {
									
									@Override
									public void onSuccess(Integral t) {
										it.putExtra("invitecode",t.getInvite());
										mContext.startActivity(it);
									}
									
									@Override
									public void onError(Integral t) {
										ToastHelper.showLongInfo(t.getErrorMsg());
									}
									
									@Override
									public void onFail(Integral t) {
										ToastHelper.showLongInfo(t.getErrorMsg());
									}
								});  						
							}  
						}, index,index2 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}

			// A transparent highlight hides the tap flash; LinkMovementMethod is what lets the
			// spans receive clicks.
			tx_main_tips.setHighlightColor(Color.TRANSPARENT); // 设置点击后的颜色		
			tx_main_tips.setMovementMethod(LinkMovementMethod.getInstance());			
			tx_main_tips.setText(builder);
		
					mTxtTips.setText(mData.getTips());
					tx_price.setText(mData.getPriceTip());
					if(!TextUtils.isEmpty(mData.getBtnTip())){
						mBtnInstall.setText(mData.getBtnTip());
					}
					// 子任务数量
					setTaskNum();
					// 主任务
					tv_main_title.setText(mData.getMaintitle());
					// Main status codes: 1 under review, 0 claimed, 2 rejected (shown in a warning
					// color), -1 not started. An empty or unknown value leaves the label as laid
					// out.
					if (!TextUtils.isEmpty(mData.getMainstatus())) {
						if ("1".equals(mData.getMainstatus())) {
							tv_main_status.setText("审核中");
						} else if ("0".equals(mData.getMainstatus())) {
							tv_main_status.setText("已领取");
						} else if ("2".equals(mData.getMainstatus())) {
							tv_main_status.setTextColor(getResources().getColor(R.color.color_homep));
							tv_main_status.setText("未通过");
						} else if ("-1".equals(mData.getMainstatus())) {
							// A main step that has not started and has a positive duration is made
							// the current step again.
							if (mData.getMainmills() > 0) {
								taskIndex = 1;
							}
						}
					}
					// Prices arrive in hundredths of a yuan: a price of "250" shows as "+2.5元". A
					// non-numeric main price throws before the second and third rows are filled,
					// so those keep their layout text.
					try {
						tv_main_price.setText("+" + Double.parseDouble(mData.getPrice()) / 100 + "元");

						// 第2个子任务
						if (!isSubTaskGone) {
							// Rows hidden by setTaskNum are skipped. Each visible row shows its
							// title and price and is marked claimed when its status is "0".
							tv_sub_title.setText(mData.getSubtips());
							tv_sub_price.setText("+" + (double) mData.getSubmoney() / 100 + "元");
							if ("0".equals(mData.getSubstatus())) {
								tv_sub_status.setText("已领取");
							}
						}

						// 第3个子任务
						if (!isThirdTaskGone) {
							tv_third_title.setText(mData.getThirdtips());
							tv_third_price.setText("+" + (double) mData.getThirdmoney() / 100 + "元");
							if ("0".equals(mData.getThirdstatus())) {
								tv_third_status.setText("已领取");
							}
						}
					} catch (NumberFormatException e1) {
						e1.printStackTrace();
					}

					// Must run after setTaskNum, because it picks taskIndex from the hidden-row
					// flags.
					setCurrentTask();
					// The picture-submit button belongs only to the main step.
					if (taskIndex != 1) {
						mBtnSubmit.setVisibility(View.GONE);
					}

					// Chooses between the install and open buttons now that the bean is loaded.
					isAppInstall();
				}
				DialogHelper.removeLoadingDialog();
			}

			@Override
			public void onError(TaskDetailBean t) {
				DialogHelper.removeLoadingDialog();
			}

			@Override
			public void onFail(TaskDetailBean t) {
				DialogHelper.removeLoadingDialog();
			}
		});
	}
	


	/**
	 * 下载文件
	 * 
	 * @throws IOException
	 */
	public void downloadFile(String downloadUrl) throws IOException {
		//截取文件名
		filename = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
		
		// The name is whatever follows the last slash, so a URL ending in "/" falls back to
		// task.apk. A query string stays part of the name.
		if(TextUtils.isEmpty(filename)){
			filename = "task.apk";
		}
		
		URL myURL = new URL(downloadUrl);
		URLConnection conn = myURL.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();

		// The content length is required: it scales the progress bar and decides whether an
		// existing file is already complete. A missing or zero length aborts with an IOException,
		// which the download thread only logs.
		this.fileSize = conn.getContentLength();// 根据响应获取文件大小
		if (this.fileSize <= 0) {
			throw new IOException("无法获知文件大小 ");
		}
		if (is == null) {
			throw new RuntimeException("stream is null");
		}
		// 把数据存入路径+文件名
		filePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/XinPlusDownload";
		File pathDir = new File(filePath);
		if (!pathDir.exists()) {
			pathDir.mkdirs();
		}
		// Files are kept under XinPlusDownload on external storage and keyed by file name, so URLs
		// ending in the same name share one path across runs.
		filePath += "/" + filename;
		File apkFile = new File(filePath);
		if (!apkFile.exists()) {
			apkFile.createNewFile();
		}else{
			// available() on a fresh stream is used as the file's length. An exact match with the
			// server's length counts as an earlier finished download, which is reported and
			// installed without fetching again; any other size is deleted and downloaded anew.
			FileInputStream fis = new FileInputStream(apkFile);
			long size = fis.available();//获取文件大小
			fis.close();
			if (size == fileSize) {
				is.close();
				// Posted from this background thread; the handler runs the report on the main
				// thread.
				handler.sendEmptyMessage(5);
				// 已经下载好了
				installApk(filePath);
				return;
			}else{
				apkFile.delete();
				apkFile.createNewFile();
			}
		}
		// Overwrites the file, writing chunks of up to 1024 bytes.
		FileOutputStream fos = new FileOutputStream(filePath);
		byte[] buf = new byte[1024];
		
		downLoadFileSize = 0;
		// Message 0 sets the bar's maximum. After that each chunk posts 1, so the handler receives
		// one message per read.
		sendMsg(0);
		while (true) {

			int numread = is.read(buf);
			if (numread == -1) {
				break;
			}
			fos.write(buf, 0, numread);
			downLoadFileSize += numread;
			// 更新进度条
			sendMsg(1);
			// The stop flag is checked after the write, so a chunk read after onDestroy is still
			// written before the file is deleted.
			if(!isDownLoadIng){
				break;
			}
		}
		// Only a complete run posts 2, which opens the installer; an aborted run removes its
		// partial file.
		if(isDownLoadIng){
			sendMsg(2);
		}else{
			if(apkFile.exists() && apkFile.isFile()){
				apkFile.delete();
			}
		}

		// Close failures are logged and otherwise ignored.
		try {
			fos.close();
			is.close();
		} catch (Exception ex) {
			Log.e("tag", "error: " + ex.getMessage(), ex);
		}
	}
	
	

	/**
	 * Handler.sendMessage may be called from any thread, which is how the download thread reaches
	 * the UI.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	// 安装APK
	private void installApk(final String filePath) {
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		installIntent.setDataAndType(
				Uri.parse("file://" + filePath),
				"application/vnd.android.package-archive");
		mContext.startActivity(installIntent);
	}

	// 根据子任务状态设置当前任务的序号
	private void setCurrentTask() {
		// Derives taskIndex from server statuses, where "0" means claimed. If a second step
		// exists, a claimed main step makes step 2 current and unlocks its row; if none exists, a
		// claimed main step means everything is done (-1).
		if (!isSubTaskGone) {
			if ("0".equals(mData.getMainstatus())) {// 已领取
				resetSubTask();
			}
		} else {
			// 主任务完成
			if ("0".equals(mData.getMainstatus())) {
				taskIndex = -1;
			}
		}

		// A third row exists only when the second does. Once step 2 is claimed, step 3 becomes
		// current unless it is also claimed, which gives -1; either way its row is drawn as
		// unlocked.
		if (!isThirdTaskGone) {
			if ("0".equals(mData.getSubstatus())) {
				if ("0".equals(mData.getThirdstatus())) {
					taskIndex = -1;
				} else {
					taskIndex = 3;
				}
				tv_third_title.setTextColor(getResources().getColor(R.color.color_font_dark_gray));
				tv_third_price.setTextColor(getResources().getColor(R.color.color_font_dark_gray));
				view_third.setBackgroundColor(getResources().getColor(R.color.view_wire_bg));
				iv_third_icon.setImageResource(R.drawable.icon_cash_unlocked);
			}
		}

	}

	/**
	 * Makes step 2 current and draws its row in the unlocked style; resetThirdTask does the same
	 * for step 3.
	 */
	private void resetSubTask() {
		taskIndex = 2;
		tv_sub_title.setTextColor(getResources().getColor(R.color.color_font_dark_gray));
		tv_sub_price.setTextColor(getResources().getColor(R.color.color_font_dark_gray));
		view_sub.setBackgroundColor(getResources().getColor(R.color.view_wire_bg));
		iv_sub_icon.setImageResource(R.drawable.icon_cash_unlocked);
	}

	private void resetThirdTask() {
		taskIndex = 3;
		tv_third_title.setTextColor(getResources().getColor(R.color.color_font_dark_gray));
		tv_third_price.setTextColor(getResources().getColor(R.color.color_font_dark_gray));
		view_third.setBackgroundColor(getResources().getColor(R.color.view_wire_bg));
		iv_third_icon.setImageResource(R.drawable.icon_cash_unlocked);
	}

	private void setTaskNum() {
		// A second step needs tips, a nonzero duration, a nonzero reward and a status. If any is
		// missing, both the second and third rows are hidden, since the third depends on the
		// second; otherwise the third is checked against the same four conditions.
		if (TextUtils.isEmpty(mData.getSubtips()) || mData.getSubmills() == 0 || mData.getSubmoney() == 0 || TextUtils.isEmpty(mData.getSubstatus())) {
			ll_sub.setVisibility(View.GONE);
			ll_third.setVisibility(View.GONE);
			view_sub.setVisibility(View.GONE);
			isSubTaskGone = true;
			isThirdTaskGone = true;
		} else {
			if (TextUtils.isEmpty(mData.getThirdtips()) || mData.getThirdmills() == 0 || mData.getThirdmoney() == 0 || TextUtils.isEmpty(mData.getThirdstatus())) {
				ll_third.setVisibility(View.GONE);
				view_third.setVisibility(View.GONE);
				isThirdTaskGone = true;
			}

		}
	}

	// 返回键监听事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with a right-slide animation and returns true, so the default back
		// handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		// Install checks that both the file URL and the package name are present, swaps the button
		// for the progress view, then downloads on a new thread.
		case R.id.btn_install_app:
			TCAgent.onEvent(mContext, "task_det_start");
			// 下载App
			if (mData != null) {
				final String downloadUrl = mData.getFileurl();
				if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(mData.getPkgname())) {
					ToastHelper.showLongInfo("应用路径错误！");
				} else {
					// 开始下载
					inDownload();
					// 下载App
					downloadApk(downloadUrl);
				}
			}
			break;
		case R.id.btn_open_app:// 打开并进行相应的task
			if (mData != null) {
				openApp(mData.getPkgname());
			}
			break;
		case R.id.btn_submit_img:
			// Passes the whole bean; a RESULT_OK reply reloads the task.
			Intent itt = new Intent(mContext, TaskPictureActivity.class);
			itt.putExtra("data", mData);
			startActivityForResult(itt, REQUEST_CODE_SUBMIT_PIC);
			break;
		}
	}
	
	/**
	 * 切换到下载中的界面
	 */
	private void inDownload(){
		// Disabled and hidden, so a second tap cannot start another download while this one runs.
		mBtnInstall.setEnabled(false);
		mBtnInstall.setVisibility(View.GONE);
		rl_download.setVisibility(View.VISIBLE);
	}
	/**
	 * 下载App
	 * @param downloadUrl
	 */
	private void downloadApk(final String downloadUrl) {
		ToastHelper.showLongInfo("开始下载");
		// 启动新的线程开始下载。

		new Thread() {
			@Override
			public void run() {
				// Errors, including the IOException for a missing length, are only printed.
				try {
					downloadFile(downloadUrl);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Leaving the target app too early ends its timer; isAppInstall then refreshes the
		// buttons, for example after the installer returns.
		stopAppService();
		// 判断是否安装App
		isAppInstall();
	}

	// 停止后台服务
	private void stopAppService() {
		// A package name or open time on mIntent means openApp started a timed run, and for an
		// experience task (type 1) that run is cancelled with a toast. Because openApp always
		// stores a package name, each later resume of a type 1 task stops the service until
		// AppOpenReceiver clears the extras.
		if (mIntent != null) {

			String packageName = mIntent.getStringExtra("packageName");
			int openTime = mIntent.getIntExtra("openTime", 0);
			if (!StringUtils.isEmpty(packageName) || openTime != 0) {
				if (mData.getTasktype() == 1) {
					ToastHelper.showLongInfo("未达到时间要求，请重新体验！");
					stopService(mIntent);
				}
			}
		}
	}

	/**
	 * 启动浏览任务类型界面
	 */
	public void startWebTask(final int taskType) {
		// The page URL is the task's file URL. The extras carry the type code, current step, bean
		// and main duration. The invite code is fetched first, and the page opens only if that
		// call succeeds, using request code 2 so a RESULT_OK return sends a completion
		// notification and reloads.
		final Intent itb = new Intent(mContext, TaskWebActivity.class);
		itb.putExtra("url", mData.getFileurl());
		itb.putExtra("title", "");
		itb.putExtra("taskType", taskType);
		itb.putExtra("taskIndex", taskIndex);
		itb.putExtra("data", mData);
		itb.putExtra("time", mData.getMainmills());
		HttpRequest.integral(Preferences.getInstance().getUserId(), new ResponseXListener<Integral>() {
			
			@Override
			public void onSuccess(Integral t) {
				itb.putExtra("invitecode",t.getInvite());
				startActivityForResult(itb, 2);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
			}
			
			@Override
			public void onError(Integral t) {
				ToastHelper.showLongInfo(t.getErrorMsg());
			}
			
			@Override
			public void onFail(Integral t) {
				ToastHelper.showLongInfo(t.getErrorMsg());
			}
		});
	
		
	}

	/**
	 * 判断App是否安装成功
	 */
	public void isAppInstall() {
		// Types 0 and 1 need the app installed. The open button appears when the task has neither
		// package nor URL, or when the package is installed and the server already recorded the
		// download; otherwise the install button is reset. Type 0 also shows the picture-submit
		// button, and types 2, 3 and 4 skip installation and show open.
		if (mData != null) {
			//普通任务
			if (mData.getTasktype() == 0 || mData.getTasktype() == 1) {

				if ((TextUtils.isEmpty(mData.getPkgname()) && TextUtils.isEmpty(mData.getFileurl())) || (isAppInstalled(mContext,mData.getPkgname()) && mData.getIsdownload() == 1)) {
					mBtnInstall.setVisibility(View.GONE);
					rl_download.setVisibility(View.GONE);
					mBtnOpen.setVisibility(View.VISIBLE);
					if (mData.getTasktype() == 0) {
						view_interval.setVisibility(View.VISIBLE);
						mBtnSubmit.setVisibility(View.VISIBLE);
					}
					// With no download URL, the separator and the button row are hidden.
					if(TextUtils.isEmpty(mData.getFileurl())){
						//如果没有下载路径
						view_interval.setVisibility(View.GONE);
						rl_btn.setVisibility(View.GONE);
					}

				} else {
					mBtnInstall.setEnabled(true);
					mBtnInstall.setVisibility(View.VISIBLE);
					rl_download.setVisibility(View.GONE);
					mBtnInstall.setText(getResources().getText(R.string.str_title_task_install));
				}
			} else {
				//非下载类任务，不用下载
				if ( mData.getTasktype() == 2 || mData.getTasktype() == 3||mData.getTasktype() == 4) {
					mBtnInstall.setVisibility(View.GONE);
					rl_download.setVisibility(View.GONE);
					mBtnOpen.setVisibility(View.VISIBLE);
				}
			}

		}
	}

	@Override
	protected void onDestroy() {
		// Stops the download loop, drops queued progress and retry messages, ends the submit
		// retries and the timer service, and unregisters the two receivers registered in onCreate.
		isDownLoadIng = false;
		handler.removeCallbacksAndMessages(null);
		isResponseDownloadStop=true;
		stopService(mIntent);
		unregisterReceiver(appOpenReceiver);
		//解注册
		unregisterReceiver(downloadReceiver);
		super.onDestroy();
	}

	/**
	 * 打开App
	 * 
	 * @param packName
	 *            由服务器传入
	 */
	private void openApp(final String packName) {
		try {
			// Looks up the launch intent for the given package and replaces the service's package
			// extra with the task package, or with the app's default. What follows depends on
			// taskIndex; any exception thrown inside shows a launch-error toast.
			final Intent appIntent = getPackageManager().getLaunchIntentForPackage(packName);
			mIntent.removeExtra("packageName");

			if (mData != null && !TextUtils.isEmpty(mData.getPkgname())) {
				packageName = mData.getPkgname();
			}
			mIntent.putExtra("packageName", packageName);
			switch (taskIndex) {
			// All steps done: web-style tasks reopen their page with type code 0, and other tasks
			// only show a toast.
			case -1:
				if (mData.getTasktype() == 2 || mData.getTasktype() == 3||mData.getTasktype() == 4) {
					ToastHelper.showLongInfo("任务已完成");
					startWebTask(0);
				} else {
					ToastHelper.showLongInfo("任务全部完成");
				}

				break;
			// Main step by task type: 0 only launches the app; 1 launches it and starts
			// AppOpenService with the main duration in openTime. Types 2, 3 and 4 open the web
			// page with type codes 1, 2 and 3.
			case 1:
				if (mData.getTasktype() == 0 && !TextUtils.isEmpty(mData.getPkgname())) {
					// 下载APP
					startActivity(appIntent);
				} else if (mData.getTasktype() == 1 && !TextUtils.isEmpty(mData.getPkgname())) {
					// 体验APP
					ToastHelper.showLongInfo("开始体验，" + mData.getMainmills() + "秒后发放奖金！");
					startActivity(appIntent);
					mIntent.putExtra("openTime", mData.getMainmills());
					startService(mIntent);
				} else if (mData.getTasktype() == 2) {
					// 浏览网页
					ToastHelper.showLongInfo("浏览" + mData.getMainmills() + "秒，即可获得奖励！");
					startWebTask(1);
				} else if (mData.getTasktype() == 3) {
					// 分享
					ToastHelper.showLongInfo("分享成功，即可获得奖励！");
					startWebTask(2);
				} else if (mData.getTasktype() == 4) {
					// 按步骤完成
					ToastHelper.showLongInfo("按步骤完成，即可获得奖励！");
					startWebTask(3);
				}
				break;
			// Steps 2 and 3 first ask the server whether the step may start. On success the app
			// launches and the timer runs with that step's duration; on error the app launches
			// without a timer; on failure nothing happens.
			case 2:
				// 第2个子任务领取
				final int subMills = mData.getSubmills();
				HttpRequest.openTaskSubmitCheck(mData.getGid(), taskIndex,new ResponseXListener() {

					@Override
					public void onSuccess(BaseObject t) {
						ToastHelper.showLongInfo("开始体验，" + subMills + "秒后发放奖金！");

						startActivity(appIntent);
						mIntent.putExtra("openTime", mData.getSubmills());
						startService(mIntent);
					}

					@Override
					public void onError(BaseObject t) {
						ToastHelper.showLongInfo("未到任务时间！");
						startActivity(appIntent);
					}

					@Override
					public void onFail(BaseObject t) {
					}
				});
				break;
			case 3:
				// 第3个子任务领取
				final int thirdMills = mData.getThirdmills();
				HttpRequest.openTaskSubmitCheck(mData.getGid(), taskIndex,new ResponseXListener() {

					@Override
					public void onSuccess(BaseObject t) {
						ToastHelper.showLongInfo("开始体验，" + thirdMills + "秒后发放奖金！");

						startActivity(appIntent);
						mIntent.putExtra("openTime", mData.getThirdmills());
						startService(mIntent);
					}

					@Override
					public void onError(BaseObject t) {
						ToastHelper.showLongInfo("未到任务时间！");
						startActivity(appIntent);
					}

					@Override
					public void onFail(BaseObject t) {
					}
				});
				break;
			}
		} catch (Exception e) {
			ToastHelper.showLongInfo("应用启动异常！");
			e.printStackTrace();
		}
	}

	/**
	 * 判断App是否安装
	 * 
	 * @param context
	 * @param packageName
	 * @return
	 */
	public boolean isAppInstalled(Context context, String packageName) {
		// Scans every installed package name for an exact match; an empty or null list gives
		// false.
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(packageName);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK replies act. Request 2 comes from startWebTask and also posts a
		// completion notification before reloading.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case REQUEST_CODE_SUBMIT_PIC:
				initData();
				break;
			case 2:
				sendNotification(mData.getTitle());
				initData();
				break;
			}
		}
	}

	// 发任务完成通知
	public void sendNotification(String taskName) {
		// Builds the same completion notice in one of three ways by SDK level: the legacy
		// constructor below API 11, Notification.Builder for API 11 to 15, and NotificationCompat
		// from API 16. Tapping it opens WelfareRecordActivity.
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(mContext, WelfareRecordActivity.class);
		notificationIntent.setFlags(Intent.FLAG_DEBUG_LOG_RESOLUTION);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			Notification notification = new Notification(R.drawable.ic_launcher, "任务完成提醒", System.currentTimeMillis());
			notification.setLatestEventInfo(this, "任务完成", "任务“" + taskName + "”已完成", this.getDefaultIntent(notificationIntent, Notification.FLAG_AUTO_CANCEL));
			mNotificationManager.notify(notifyId, notification);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			Notification.Builder builder = new Notification.Builder(this).setContentTitle("任务完成").setContentText("任务“" + taskName + "”已完成").setContentIntent(getDefaultIntent(notificationIntent, Notification.FLAG_AUTO_CANCEL)).setTicker("任务完成提醒").setVibrate(new long[] { 0, 300, 500, 700 }).setLights(Color.BLUE, 300, 0).setDefaults(Notification.DEFAULT_ALL).setWhen(System.currentTimeMillis()).setAutoCancel(true).setSmallIcon(R.drawable.ic_launcher);
			Notification note = builder.getNotification();
			mNotificationManager.notify(notifyId, note);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setContentTitle("任务完成").setContentText("任务“" + taskName + "”已完成").setContentIntent(getDefaultIntent(notificationIntent, Notification.FLAG_AUTO_CANCEL)).setTicker("任务完成提醒").setVibrate(new long[] { 0, 300, 500, 700 }).setLights(Color.BLUE, 300, 0).setDefaults(Notification.DEFAULT_ALL).setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT).setAutoCancel(true).setSmallIcon(R.drawable.ic_launcher);
			mNotificationManager.notify(notifyId, builder.build());
		}
	}

	public PendingIntent getDefaultIntent(Intent intent, int flags) {
		return PendingIntent.getActivity(this, 1, intent, flags);
	}

	/**
	 * Broadcast receiver to handle download complete locally.
	 * 
	 */
	public class DownloadReceiver extends BroadcastReceiver {

		/**
		 * The activity's handler, passed in from onCreate.
		 */
		private Handler handler;

		public DownloadReceiver(Handler handler) {
			this.handler = handler;
		}

		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		public void onReceive(Context context, Intent intent) {
			DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			// On completion, the finished download is looked up by the id in the broadcast, or 0
			// if it is absent. When it has a local file, the same steps as handler case 2 run:
			// clear the queue, report the download with 5, show a toast and open the installer.
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
				DownloadManager.Query query = new DownloadManager.Query();
				// Filter based on download ID.
				long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				query.setFilterById(id);

				Cursor c = manager.query(query);
				if (c.moveToFirst()) {
					// Fetch the local filename for the downloaded file.
					String filename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
					if (filename != null) {
						handler.removeCallbacksAndMessages(null);
						handler.sendEmptyMessage(5);
						ToastHelper.showLongInfo("下载已完成,安装成功后返回领奖");
						//调用安装功能。
						Intent installIntent = new Intent(Intent.ACTION_VIEW);
						installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						installIntent.setDataAndType(Uri.parse("file://" + filename), "application/vnd.android.package-archive");
						context.startActivity(installIntent);						
					}
				}
				// Closed on both the found and not-found paths.
				c.close();
			} else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
				//点击下载栏里的notification后回调到这里。
				//删除当前任务以及任务文件。
				long[] ids = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
				// A click on the system download notification removes those downloads along with
				// their files.
				manager.remove(ids);
				ToastHelper.showLongInfo("已经取消下载");
			}
		}
	}

	/**
	 * Listens for AppOpenService results. A status of "true" means the timed run finished: the
	 * service is stopped, its extras cleared and the current step submitted. Any other status goes
	 * through stopAppService.
	 */
	public class AppOpenReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {
			String status = intent.getStringExtra("status");
			if ("true".equals(status)) {

				stopService(mIntent);
				mIntent.removeExtra("packageName");
				mIntent.removeExtra("openTime");
				isAppCheckOpen = true;

				DialogHelper.loadingDialog(mContext, "正在提交任务，请稍候", false, null);
				// 调用提交接口
				HttpRequest.openTaskSubmit(gid, taskIndex, new ResponseXListener() {

					@Override
					public void onSuccess(BaseObject t) {
						Log.e("xinplus", "提交完成！");
						sendNotification(mData.getTitle());
						ToastHelper.showLongInfo("恭喜你，任务已完成！");
						// After a successful submit the step advances. Reaching 2 unlocks the
						// second row, or ends at -1 if there is none; reaching 3 marks the second
						// claimed and unlocks the third, or ends; reaching 4 marks the third
						// claimed and ends. Example: with only a second step, finishing step 2
						// gives 3, and since the third is hidden taskIndex becomes -1.
						taskIndex++;
						// 关闭领取按钮
						if (taskIndex == 2) {
							if (!isSubTaskGone) {
								// Picture submission belongs only to the main step, so the button
								// is removed here.
								mBtnSubmit.setVisibility(View.GONE);
								resetSubTask();
							} else {
								// 任务全部完成
								taskIndex = -1;
							}

						} else if (taskIndex == 3) {
							if (!isThirdTaskGone) {
								tv_sub_status.setText("已领取");
								resetThirdTask();
							} else {
								// 任务全部完成
								taskIndex = -1;
							}

						} else if (taskIndex == 4) {
							taskIndex = -1;
							tv_third_status.setText("已领取");
						}
						DialogHelper.removeLoadingDialog();
					}

					@Override
					public void onError(BaseObject t) {
						Log.e("xinplus", "提交失败！");
						ToastHelper.showLongInfo("系统出错了！");
						DialogHelper.removeLoadingDialog();
					}

					@Override
					public void onFail(BaseObject t) {
						DialogHelper.removeLoadingDialog();
					}
				});
			} else {
				stopAppService();
			}

		}

	}
}
