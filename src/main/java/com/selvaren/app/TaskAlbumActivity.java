/*
 * Shows a welfare list in one of two modes picked by the "albumType" string extra. Mode 0 loads
 * the daily sign list through getWelfareSignData into WelfareSignAdapter. Mode 1 loads the task
 * album for moneyTypeId into TaskAlbumAdapter, together with a completion percentage. Tapping a
 * sign row calls showSignPop, which fetches the money detail and compares the server time with the
 * day's start and end times. From that it offers the open button, a countdown, or a receive-record
 * link, and btn_open then calls getSign. In album mode, btn_album_open is enabled at 100% progress
 * and opens onceSignPop, whose open button calls getOnceSign. Both pops are inflated once in
 * onCreate and reused, and the showPop flag keeps late responses from opening them after
 * destruction.
 */
package com.selvaren.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvaren.app.adapter.TaskAlbumAdapter;
import com.selvaren.app.bean.BaseObject;
import com.selvaren.app.bean.TaskAlbumData;
import com.selvaren.app.bean.TaskListItem;
import com.selvaren.app.bean.WelfareDataDetail;
import com.selvaren.app.bean.WelfareSign;
import com.selvaren.app.net.HttpRequest;
import com.selvaren.app.net.ResponseXListener;
import com.selvaren.app.view.RichTextView;
import com.selvaren.app.view.TimeTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;

import java.util.Date;
import java.util.LinkedList;

/**
 * The activity is itself the click listener for the return and album-open buttons and for both
 * pops' close icons and open buttons, so onClick routes all of these by view id; list rows and
 * link areas get their own anonymous listeners.
 */
public class TaskAlbumActivity extends SherlockFragmentActivity implements
		OnClickListener {
	/**
	 * detailData is the server detail for the row last opened from the sign list, and
	 * mTaskAlbumData is the album response from initData. onceDetail is the album data handed to
	 * showOnceSignPop, and onceDetailData is that request's response. getSign and getOnceSign read
	 * their invite text from detailData and onceDetailData respectively.
	 */
	private TaskAlbumData detailData, mTaskAlbumData, onceDetail,
			onceDetailData;
	/**
	 * Both pops are built once in onCreate; each later show only changes visibility, text and
	 * listeners inside them.
	 */
	private PopupWindow signPop, onceSignPop;
	private String moneyTypeDes, moneyTypeId, title;
	private TextView tv_info, tv_notify, tv_sign_money;
	private TimeTextView tv_time;
	private LinearLayout ll_sign_money, ll_invite, ll_detail, ll_task;
	private LinearLayout ll_once_sign_money, ll_once_invite,
			ll_notify, ll_bottom;
	private Button btn_open, btn_dotask, btn_once_open;
	private RichTextView tv_desc, tv_once_desc;
	private RelativeLayout rl_otherlink, layout_top_include, rl_once_otherlink,
			rl_once_task;
	private RelativeLayout layout_content;
	private RelativeLayout rl_sign_content;
	private ImageView iv_sign_icon, iv_close, iv_once_sign_icon,
			iv_task_icon, iv_once_close;
	private TextView tv_sign_desc, tv_once_info, tv_task_status,
			tv_once_task, tv_once_sign_money, tv_once_invite_link,
			tv_invite_link, tv_task_link;
	private TextView tv_receiver_record, tv_progress;
	private TextView title_name;
	/**
	 * 0 selects the sign list and 1 the task album; any other value loads nothing and leaves the
	 * list empty.
	 */
	private int albumType = 0;

	private PullToRefreshListView lv_album;

	/**
	 * Row data from the last showSignPop call; getSign uses its id and category, and the record
	 * links use its name, description and icon.
	 */
	private WelfareDataDetail detail;
	private WelfareSignAdapter signAdapter;
	/**
	 * Task items for album mode; the item click handler and the progress count both read this same
	 * list.
	 */
	private LinkedList<TaskListItem> mListItems;
	private TaskAlbumAdapter albumAdapter;
	private WelfareSign mWelfareSign;

	private ImageButton ib_close;
	private Context mContext;
	private Button btn_return, btn_album_open;
	private Intent mIntent;
	private Resources mRes;
	private LayoutInflater mInflater;
	/**
	 * Shared by every sign row: an empty icon URI shows ic_empty, images are cached on disk and
	 * decoded as ARGB_4444, which takes two bytes per pixel.
	 */
	static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ic_empty).cacheOnDisk(true)
			.considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_4444)
			.build();
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_taskalbum);
		// initContext must run before the pop builders because they inflate with mInflater and
		// read drawables from mRes.
		initContext();
		initSignPop();
		initOnceSignPop();
		// albumType arrives as a string extra and is parsed to an int. A missing or non-numeric
		// value keeps the default 0.
		try {
			albumType= Integer.parseInt(mIntent.getStringExtra("albumType"));
		} catch (ClassCastException | NumberFormatException e) {
		}
		moneyTypeId = mIntent.getStringExtra("moneyTypeId");
		// initView runs before the switch since both branches touch ll_notify, ll_bottom and
		// lv_album.
		initView();
		switch (albumType) {
		case 0:
			//not task
			ll_notify.setVisibility(View.GONE);
			ll_bottom.setVisibility(View.GONE);
			// Sign mode hides the notice and the bottom bar and fills the list with
			// WelfareSignAdapter rows.
			initSignData();
			break;
		case 1:
			//task
			ll_notify.setVisibility(View.VISIBLE);
			ll_bottom.setVisibility(View.VISIBLE);
			// Album mode shows the notice and the bottom bar holding btn_album_open, then loads
			// the task list.
			initData();
			break;
		default:
			break;
		}
	}

	/**
	 * Caches the context, resources, launching intent and inflater in fields that the rest of the
	 * activity reads.
	 */
	private void initContext() {
		mContext = this;
		mRes = mContext.getResources();
		mIntent = getIntent();
		mInflater = LayoutInflater.from(mContext);
	}

	private void initView() {
		title_name= (TextView) findViewById(R.id.title_name);
		tv_notify = (TextView) findViewById(R.id.tv_notify);
		tv_progress = (TextView) findViewById(R.id.tv_progress);
		lv_album = (PullToRefreshListView)findViewById(R.id.lv_album);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		ll_notify = (LinearLayout) findViewById(R.id.ll_notify);
		btn_album_open = (Button) findViewById(R.id.btn_album_open);
		btn_return = (Button) findViewById(R.id.btn_return);
		layout_top_include = (RelativeLayout) findViewById(R.id.layout_top_include);
		btn_return.setOnClickListener(this);
		btn_album_open.setOnClickListener(this);
		// Pull gestures are switched off, so the widget acts as a plain list.
		lv_album.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the push-right slide; the return button's finish in onClick
		// plays no override animation.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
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
		case R.id.btn_album_open:
			// mTaskAlbumData is set only in initData's success handler, so this passes the latest
			// album response.
			showOnceSignPop(mTaskAlbumData);
			break;
		case R.id.iv_close:
			closeSignPop();
			break;
		case R.id.iv_once_close:
			closeOnceSignPop();
			break;
		case R.id.btn_once_open:
			getOnceSign();
			break;
		case R.id.btn_open:
			getSign();
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the sign list and replaces the adapter each time; getSign's success calls it again so
	 * the row buttons show the new sign state. On error or failure only a toast appears and the
	 * previous adapter stays.
	 */
	private void initSignData() {
		DialogHelper.loadingDialog(mContext, "正在获取数据，请稍候", true, null);
		HttpRequest.getWelfareSignData(new ResponseXListener<WelfareSign>() {

			@Override
			public void onSuccess(WelfareSign result) {
				mWelfareSign = result;
				signAdapter = new WelfareSignAdapter(result.getDataDetails());
				lv_album.setAdapter(signAdapter);
				DialogHelper.removeLoadingDialog();
			}

			@Override
			public void onError(WelfareSign result) {
				DialogHelper.removeLoadingDialog();
				ToastHelper.showLongInfo(result.getErrorMsg());
			}

			@Override
			public void onFail(WelfareSign result) {
				DialogHelper.removeLoadingDialog();
				ToastHelper.showLongInfo(result.getErrorMsg());
			}
		});
	}

	private void initData() {
		DialogHelper.loadingDialog(mContext, "正在获取数据，请稍候", true, null);
		// Requests album data for moneyTypeId with a fixed second argument of 3; success installs
		// the adapter and item clicks, then sets progress, title and notice.
		HttpRequest.getWelfareAlbumData(moneyTypeId, 3,
				new ResponseXListener<TaskAlbumData>() {

					@Override
					public void onSuccess(TaskAlbumData result) {
						mTaskAlbumData = result;
						mListItems = result.getTaskDetailList();
						albumAdapter = new TaskAlbumAdapter(
								mContext, mListItems);
						lv_album.setAdapter(albumAdapter);
						lv_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Subtracts one because the pull-to-refresh list counts its header
								// row first, so the first task arrives as position 1.
								TaskListItem listItem = mListItems
										.get(position - 1);
								 Intent detailIntent = new Intent(mContext,TaskListDetailActivity.class);
								 detailIntent.putExtra("gid", listItem.getGid());
								 mContext.startActivity(detailIntent);
							}
						});
						int finishCount=0;
						// Counts items whose mainstatus is "0"; a null list is iterated as an
						// empty one so the loop cannot throw.
						for (TaskListItem taskListItem : mListItems == null ? new LinkedList<TaskListItem>() : mListItems) {
							if ("0".equals(taskListItem.getMainstatus())) {
								finishCount++;
							}
						}
						if(! (mListItems ==null ||mListItems.size()==0 )){
							// Integer percentage: 3 counted items out of 4 give 300/4 = 75, and 2
							// of 3 give 66. The size check above keeps the division off zero, and
							// only exactly 100 enables btn_album_open.
							int progress = finishCount*100/mListItems.size();
							tv_progress.setText("已完成："+progress+"%");
							if(progress ==100){
								btn_album_open.setEnabled(true);
							}
						}
						title_name.setText(result.getMoneytypename());
						// Strips every '{' and '}' from the description before showing it as the
						// notice, so "a{b}c" displays as "abc".
						moneyTypeDes = result.getMoneytypedes().replaceAll(
								"\\{", "");
						moneyTypeDes = moneyTypeDes.replaceAll("\\}", "");
						tv_notify.setText(moneyTypeDes);
						DialogHelper.removeLoadingDialog();
					}

					@Override
					public void onError(TaskAlbumData result) {
						DialogHelper.removeLoadingDialog();
						ToastHelper.showLongInfo(result.getErrorMsg());
					}

					@Override
					public void onFail(TaskAlbumData result) {
						DialogHelper.removeLoadingDialog();
						ToastHelper.showLongInfo(result.getErrorMsg());
					}
				});
	}

	/**
	 * 初始化每日福袋弹框以及详情窗口
	 */
	private void initSignPop() {
		// Inflates the sign pop layout once and keeps its views in fields that showSignPop and
		// getSign toggle later.
		View viewContent = mInflater.inflate(R.layout.welfare_sign_view, null);
		layout_content = (RelativeLayout) viewContent
				.findViewById(R.id.layout_content);
		rl_otherlink = (RelativeLayout) viewContent
				.findViewById(R.id.rl_otherlink);
		rl_sign_content = (RelativeLayout) viewContent
				.findViewById(R.id.rl_sign_content);
		ll_detail = (LinearLayout) viewContent.findViewById(R.id.ll_detail);
		ll_sign_money = (LinearLayout) viewContent
				.findViewById(R.id.ll_sign_money);
		ll_invite = (LinearLayout) viewContent.findViewById(R.id.ll_invite);
		ll_task = (LinearLayout) viewContent.findViewById(R.id.ll_task);
		iv_close = (ImageView) viewContent.findViewById(R.id.iv_close);
		iv_sign_icon = (ImageView) viewContent.findViewById(R.id.iv_sign_icon);
		iv_task_icon = (ImageView) viewContent.findViewById(R.id.iv_task_icon);
		btn_open = (Button) viewContent.findViewById(R.id.btn_open);
		tv_info = (TextView) viewContent.findViewById(R.id.tv_info);
		tv_desc = (RichTextView) viewContent.findViewById(R.id.tv_desc);
		tv_sign_desc = (TextView) viewContent.findViewById(R.id.tv_sign_desc);
		tv_receiver_record = (TextView) viewContent
				.findViewById(R.id.tv_receiver_record);
		tv_sign_money = (TextView) viewContent.findViewById(R.id.tv_sign_money);
		tv_invite_link = (TextView) viewContent
				.findViewById(R.id.tv_invite_link);
		tv_task_link = (TextView) viewContent.findViewById(R.id.tv_task_link);
		tv_time = (TimeTextView) viewContent.findViewById(R.id.tv_time);
		// Full screen and focusable (third argument), so the pop takes touch and key input while
		// it is shown.
		signPop = new PopupWindow(viewContent, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		signPop.setOutsideTouchable(true);
		signPop.setBackgroundDrawable(mRes
				.getDrawable(R.color.light_transparent));
		// Only btn_open and iv_close go through onClick; rl_otherlink and tv_receiver_record get
		// listeners per response.
		btn_open.setOnClickListener(this);
		iv_close.setOnClickListener(this);
	}

	/**
	 * 初始化任务必读弹框
	 */
	private void initOnceSignPop() {
		// Builds the album pop the same way; btn_once_open is wired to onClick only after
		// showOnceSignPop's request succeeds.
		View viewContent = mInflater.inflate(R.layout.welfare_once_sign_view,
				null);
		rl_once_task = (RelativeLayout) viewContent
				.findViewById(R.id.rl_once_task);
		rl_once_otherlink = (RelativeLayout) viewContent
				.findViewById(R.id.rl_once_otherlink);
		ll_once_sign_money = (LinearLayout) viewContent
				.findViewById(R.id.ll_once_sign_money);
		ll_once_invite = (LinearLayout) viewContent
				.findViewById(R.id.ll_once_invite);
		iv_once_close = (ImageView) viewContent
				.findViewById(R.id.iv_once_close);
		iv_once_sign_icon = (ImageView) viewContent
				.findViewById(R.id.iv_once_sign_icon);
		btn_dotask = (Button) viewContent.findViewById(R.id.btn_dotask);
		btn_once_open = (Button) viewContent.findViewById(R.id.btn_once_open);

		tv_once_desc = (RichTextView) viewContent
				.findViewById(R.id.tv_once_desc);
		tv_once_info = (TextView) viewContent.findViewById(R.id.tv_once_info);
		tv_once_task = (TextView) viewContent.findViewById(R.id.tv_once_task);
		tv_task_status = (TextView) viewContent
				.findViewById(R.id.tv_task_status);
		tv_once_sign_money = (TextView) viewContent
				.findViewById(R.id.tv_once_sign_money);
		tv_once_invite_link = (TextView) viewContent
				.findViewById(R.id.tv_once_invite_link);
		onceSignPop = new PopupWindow(viewContent, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		onceSignPop.setOutsideTouchable(true);
		onceSignPop.setBackgroundDrawable(mRes
				.getDrawable(R.color.light_transparent));
		iv_once_close.setOnClickListener(this);
	}

	/**
	 * Stores the row in detail, then fetches its money detail by id. If the row lacks a start or
	 * end time, the pop opens with the open button enabled. Otherwise the success handler compares
	 * the server timestamp with today's window and picks one of four states: enabled button,
	 * countdown before the start, countdown to tomorrow's start after the end, or the record view
	 * when already done.
	 */
	public void showSignPop(WelfareDataDetail data) {
		detail = data;
		if (TextUtils.isEmpty(detail.getMoneytypestarttime())
				|| TextUtils.isEmpty(detail.getMoneytypeendtime())) {
			DialogHelper.loadingDialog(mContext, "正在获取数据，请稍候", true, null);
			// Resets the pop to just the open button, since its views may still hold the previous
			// row's state.
			rl_otherlink.setVisibility(View.GONE);
			ll_task.setVisibility(View.GONE);
			ll_invite.setVisibility(View.GONE);
			ll_sign_money.setVisibility(View.GONE);
			tv_time.setVisibility(View.GONE);
			ll_detail.setVisibility(View.GONE);

			btn_open.setVisibility(View.VISIBLE);
			btn_open.setText("拆红包");
			btn_open.setEnabled(true);
			HttpRequest.getWelfareMoneyDetail(detail.getMoneytypeid(),
					new ResponseXListener<TaskAlbumData>() {

						@Override
						public void onSuccess(TaskAlbumData result) {
							detailData = result;
							ll_sign_money.setVisibility(View.GONE);
							// The pop opens only when it is not already showing and the activity
							// has not been destroyed.
							if (signPop != null && !signPop.isShowing()
									&& showPop) {
								signPop.showAsDropDown(layout_top_include, 0,
										0);
								tv_info.setText(detail.getMoneytypename());
								tv_desc.setText(detail.getMoneytypedes());
								ImageLoader.getInstance().displayImage(
										detail.getMoneytypeiconurl(),
										iv_sign_icon);
							}
							DialogHelper.removeLoadingDialog();
						}

						@Override
						public void onError(TaskAlbumData result) {
							DialogHelper.removeLoadingDialog();
							ToastHelper.showLongInfo(result.getErrorMsg());
						}

						@Override
						public void onFail(TaskAlbumData result) {
							DialogHelper.removeLoadingDialog();
							ToastHelper.showLongInfo(result.getErrorMsg());
						}
					});
			return;
		}
		DialogHelper.loadingDialog(mContext, "正在获取数据，请稍候", true, null);
		HttpRequest.getWelfareMoneyDetail(detail.getMoneytypeid(),
				new ResponseXListener<TaskAlbumData>() {

					@Override
					public void onSuccess(final TaskAlbumData data) {
						// The response's timestamp is in seconds, as every comparison multiplies
						// it by 1000, and its formatted text supplies today's date part.
						detailData = data;

						TCAgent.onEvent(mContext, "bonus_sign_ck");
						rl_otherlink.setVisibility(View.GONE);
						ll_task.setVisibility(View.GONE);
						ll_invite.setVisibility(View.GONE);
						ll_sign_money.setVisibility(View.GONE);
						tv_time.setVisibility(View.GONE);
						ll_detail.setVisibility(View.GONE);

						btn_open.setVisibility(View.VISIBLE);
						btn_open.setEnabled(true);
						btn_open.setText("拆红包");
						String dateTime = Utils.timestampToStr(data
								.getTimestamp());

						// Keeps the formatted time up to and including the first space and appends
						// the start time plus ":00", so a start of "09:30" gives "<date part>
						// 09:30:00"; the end time is built the same way.
						String strStartTime = dateTime.substring(0,
								dateTime.indexOf(" ") + 1)
								+ data.getMoneytypestarttime() + ":00";
						String strEndTime = dateTime.substring(0,
								dateTime.indexOf(" ") + 1)
								+ data.getMoneytypeendtime() + ":00";

						Date startDate = Utils.getDateByString(strStartTime);
						Date endDate = Utils.getDateByString(strEndTime);

						long startTime = startDate.getTime();
						long endTime = endDate.getTime();

						// 当前时间早于开始时间
						if ((data.getTimestamp() * 1000L) < (startTime)) {
							btn_open.setEnabled(false);
							btn_open.setText("未开始");
							tv_time.setVisibility(View.VISIBLE);
							// A task id that is neither empty nor "0" shows the first task detail
							// entry as a link; tapping it opens TaskListDetailActivity for that id
							// and closes the pop.
							if (!TextUtils.isEmpty(data.getMoneytypetaskid())
									&& !"0".equals(data.getMoneytypetaskid())) {
								TCAgent.onEvent(mContext, "task_bind_show");
								ImageLoader.getInstance().displayImage(
										data.getTaskDetailList().get(0)
												.getIcon(), iv_task_icon);
								tv_task_link
										.setText(data.getTaskDetailList()
												.get(0).getTitle()
												+ data.getTaskDetailList()
														.get(0)
														.getTotalpricetip());
								rl_otherlink.setVisibility(View.VISIBLE);
								ll_task.setVisibility(View.VISIBLE);
								rl_otherlink
										.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												TCAgent.onEvent(mContext,
														"task_bind_ck");
												targetTaskListDetailActivity(data
														.getMoneytypetaskid());
												closeSignPop();
											}
										});
							}
							// countTime is the milliseconds left, split into hours, minutes and
							// seconds: 3,725,000 ms gives 1 h, (3,725,000 − 3,600,000) / 60,000 =
							// 2 min and (125,000 − 120,000) / 1000 = 5 s.
							long countTime = startTime
									- data.getTimestamp() * 1000L;
							long[] time = { countTime / (60 * 60 * 1000),
									(countTime - (60 * 60 * 1000L) * (countTime / (60 * 60 * 1000)))
											/ (60 * 1000),
									(countTime
											- (60 * 60 * 1000L)
											* (countTime / (60 * 60 * 1000))
											- (60 * 1000L)
											* ((countTime - (60 * 60 * 1000L)
													* (countTime / (60 * 60 * 1000)))
													/ (60 * 1000))) / 1000L };
							tv_time.setTimes(time);
							tv_time.beginRun();
							tv_time.setOnTimeStopListener(new TimeTextView.OnTimeStopListener() {
								@Override
								public void onTimeStop() {
									tv_time.setVisibility(View.GONE);
									btn_open.setEnabled(true);
									btn_open.setText("拆红包");
									rl_otherlink.setVisibility(View.GONE);
								}
							});
						} else if ((data.getTimestamp() * 1000L) > (endTime)) {
							btn_open.setEnabled(false);
							btn_open.setText("未开始");
							tv_time.setVisibility(View.VISIBLE);
							if (!TextUtils.isEmpty(data.getMoneytypetaskid())
									&& !"0".equals(data.getMoneytypetaskid())) {
								TCAgent.onEvent(mContext, "task_bind_show");
								ImageLoader.getInstance().displayImage(
										data.getTaskDetailList().get(0)
												.getIcon(), iv_task_icon);
								tv_task_link
										.setText(data.getTaskDetailList()
												.get(0).getTitle()
												+ data.getTaskDetailList()
														.get(0)
														.getTotalpricetip());
								rl_otherlink.setVisibility(View.VISIBLE);
								ll_task.setVisibility(View.VISIBLE);
								rl_otherlink
										.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												TCAgent.onEvent(mContext,
														"task_bind_ck");
												targetTaskListDetailActivity(data
														.getMoneytypetaskid());
												closeSignPop();
											}
										});
							}
							// 倒计时到明日开始时间
							startTime += 24 * 3600 * 1000L;
							// With a start of 09:00 and a server time of 22:00, the count is 09:00
							// + 24 h − 22:00 = 11 h, passed as {11, 0, 0}.
							long countTime = startTime
									- data.getTimestamp() * 1000L;
							long[] time = { countTime / (60 * 60 * 1000),
									(countTime - (60 * 60 * 1000L) * (countTime / (60 * 60 * 1000)))
											/ (60 * 1000),
									(countTime
											- (60 * 60 * 1000L)
											* (countTime / (60 * 60 * 1000))
											- (60 * 1000L)
											* ((countTime - (60 * 60 * 1000L)
													* (countTime / (60 * 60 * 1000)))
													/ (60 * 1000))) / 1000L };
							tv_time.setTimes(time);
							tv_time.beginRun();
							tv_time.setOnTimeStopListener(new TimeTextView.OnTimeStopListener() {
								@Override
								public void onTimeStop() {
									tv_time.setVisibility(View.GONE);
									btn_open.setText("拆红包");
									btn_open.setEnabled(true);
									rl_otherlink.setVisibility(View.GONE);
								}
							});
						} else {
							// Inside the window, moneytypedone 1 swaps the open button for the
							// record view; any other value leaves the button enabled from the
							// reset above.
							if (data.getMoneytypedone() == 1) {
								ll_detail.setVisibility(View.VISIBLE);
								btn_open.setVisibility(View.GONE);
								// 绑定领取记录监听
								tv_receiver_record
										.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent recordIntent = new Intent(
														mContext,
														ReceiveRecordActivity.class);
												recordIntent.putExtra(
														"moneyTypeId",
														data.getMoneytypeid());
												recordIntent.putExtra(
														"moneyTypeName",
														detail.getMoneytypename());
												recordIntent.putExtra(
														"moneyTypedes",
														detail.getMoneytypedes());
												recordIntent.putExtra(
														"moneyTypeIconUrl",
														detail.getMoneytypeiconurl());
												// The record screen receives the day count and limit
												// joined as "count/limit", e.g. "2/5".
												recordIntent.putExtra(
														"moneyTypeNumDesc",
														data.getMoneytypedaycount()
																+ "/"
																+ data.getMoneytypedaylimit());
												startActivity(recordIntent);
												closeSignPop();
											}
										});
								if (!TextUtils.isEmpty(data
										.getMoneytypetaskid())
										&& !"0".equals(data.getMoneytypetaskid())) {
									TCAgent.onEvent(mContext, "task_bind_show");
									ImageLoader.getInstance().displayImage(
											data.getTaskDetailList().get(0)
													.getIcon(), iv_task_icon);
									tv_task_link
											.setText(data.getTaskDetailList()
													.get(0).getTitle()
													+ data.getTaskDetailList()
															.get(0)
															.getTotalpricetip());
									rl_otherlink.setVisibility(View.VISIBLE);
									ll_task.setVisibility(View.VISIBLE);
									rl_otherlink
											.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													TCAgent.onEvent(mContext,
															"task_bind_ck");
													targetTaskListDetailActivity(data
															.getMoneytypetaskid());
													closeSignPop();
												}
											});
								}
							}
						}
						// showPop is false once onDestroy has run.
						if (signPop != null && !signPop.isShowing() && showPop) {
							// The pop opens only after every visibility change above is applied;
							// its name, description and icon come from the row, not the response.
							signPop.showAsDropDown(layout_top_include, 0, 0);
							tv_info.setText(detail.getMoneytypename());
							tv_desc.setText(detail.getMoneytypedes());
							ImageLoader.getInstance().displayImage(
									detail.getMoneytypeiconurl(), iv_sign_icon);
						}
						DialogHelper.removeLoadingDialog();
					}

					@Override
					public void onError(TaskAlbumData result) {
						DialogHelper.removeLoadingDialog();
						ToastHelper.showLongInfo(result.getErrorMsg());
					}

					@Override
					public void onFail(TaskAlbumData result) {
						DialogHelper.removeLoadingDialog();
						ToastHelper.showLongInfo(result.getErrorMsg());
					}
				});

	}

	/**
	 * Stores data in onceDetail, resets the pop to the open button and fetches the detail;
	 * btn_once_open is enabled and gets its listener on success, before the pop is shown.
	 */
	public void showOnceSignPop(TaskAlbumData data) {
		DialogHelper.loadingDialog(mContext, "正在获取数据，请稍候", true, null);
		onceDetail = data;
		ll_once_sign_money.setVisibility(View.GONE);
		rl_once_task.setVisibility(View.GONE);
		btn_once_open.setVisibility(View.VISIBLE);
		TCAgent.onEvent(mContext, "task_must_show");

		HttpRequest.getWelfareMoneyDetail(onceDetail.getMoneytypeid(),
				new ResponseXListener<TaskAlbumData>() {

					@Override
					public void onSuccess(TaskAlbumData result) {
						onceDetailData = result;
						btn_once_open.setEnabled(true);
						btn_once_open.setOnClickListener(TaskAlbumActivity.this);
						if (onceSignPop != null && !onceSignPop.isShowing()
								&& showPop) {
							onceSignPop.showAsDropDown(layout_top_include, 0,
									0);
							tv_once_info.setText(onceDetail.getMoneytypename());
							tv_once_desc.setText(onceDetail.getMoneytypedes());
							ImageLoader.getInstance().displayImage(
									onceDetail.getMoneytypeiconurl(),
									iv_once_sign_icon);
						}
						DialogHelper.removeLoadingDialog();
					}

					@Override
					public void onError(TaskAlbumData result) {
						DialogHelper.removeLoadingDialog();
						ToastHelper.showLongInfo(result.getErrorMsg());
					}

					@Override
					public void onFail(TaskAlbumData result) {
						DialogHelper.removeLoadingDialog();
						ToastHelper.showLongInfo(result.getErrorMsg());
					}
				});
	}

	/**
	 * Does nothing when the pop is absent or already hidden, so link handlers can call it whatever
	 * the pop's state.
	 */
	public void closeSignPop() {
		if (signPop == null || !signPop.isShowing()) {
			return;
		} else {
			signPop.dismiss();
		}
	}

	/**
	 * Same guard as closeSignPop, applied to the album pop.
	 */
	public void closeOnceSignPop() {
		if (onceSignPop == null || !onceSignPop.isShowing()) {
			return;
		} else {
			onceSignPop.dismiss();
		}
	}

	/**
	 * Opens the task detail screen for gid, with the same "gid" extra that the album list's item
	 * clicks use.
	 */
	public void targetTaskListDetailActivity(String gid) {
		Intent detailIntent = new Intent(mContext, TaskListDetailActivity.class);
		detailIntent.putExtra("gid", gid);
		mContext.startActivity(detailIntent);
	}

	/**
	 * Set to false in onDestroy; every response handler that shows a pop checks it first.
	 */
	private boolean showPop = true;

	/**
	 * Signs for the money type last opened in showSignPop, using detail's id and category. On
	 * success the server's message text is shown as the amount and the invite link appears, then
	 * the sign list reloads.
	 */
	public void getSign() {
		DialogHelper.loadingDialog(mContext, "正在拆红包，请稍候", false, null);
		HttpRequest.signWelfare(detail.getMoneytypeid(),
				detail.getMoneytypecategory(), new ResponseXListener<BaseObject>() {

					@Override
					public void onSuccess(BaseObject result) {
						btn_open.setVisibility(View.GONE);
						ll_sign_money.setVisibility(View.VISIBLE);
						tv_sign_money.setText(result.getErrorMsg());
						// Shows the invite text without braces, while the click handler cuts out
						// the braced part with its braces: "share {5} now" displays "share 5 now"
						// and passes "{5}" to inviteFriends.
						String inviteStr = detailData.getInviteShareText()
								.replaceAll("\\{", "").replaceAll("\\}", "");
						tv_invite_link.setText(inviteStr);
						rl_otherlink.setVisibility(View.VISIBLE);
						ll_task.setVisibility(View.GONE);
						ll_invite.setVisibility(View.VISIBLE);
						rl_otherlink
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										String money = detailData.getInviteShareText().substring(
														detailData.getInviteShareText().indexOf("{"),
														detailData.getInviteShareText().indexOf("}")+ 1);
										inviteFriends(money);
										closeSignPop();
									}
								});
						DialogHelper.removeLoadingDialog();
						// Reloading makes the tapped row's button show its signed state.
						initSignData();
					}

					@Override
					public void onError(BaseObject result) {
						DialogHelper.removeLoadingDialog();
						// Error code 1002 switches the pop to the record view with the
						// receive-record link in place of the open button; every error still ends
						// with the message toast.
						if (result.getErrorCode() == 1002) {
							ll_detail.setVisibility(View.VISIBLE);
							btn_open.setVisibility(View.GONE);
							// 绑定领取记录监听
							tv_receiver_record
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent recordIntent = new Intent(
													mContext,
													ReceiveRecordActivity.class);
											recordIntent.putExtra(
													"moneyTypeId",
													detailData
															.getMoneytypeid());
											recordIntent.putExtra(
													"moneyTypeName",
													detail.getMoneytypename());
											recordIntent.putExtra(
													"moneyTypedes",
													detail.getMoneytypedes());
											recordIntent.putExtra(
													"moneyTypeIconUrl",
													detail.getMoneytypeiconurl());
											// This path passes only the day limit, under
											// "moneyTypeDayLimit", while showSignPop's record link
											// passes "count/limit" under "moneyTypeNumDesc".
											recordIntent.putExtra(
													"moneyTypeDayLimit", detailData.getMoneytypedaylimit()+ "");
											startActivity(recordIntent);
											closeSignPop();
										}
									});
						}
						ToastHelper.showLongInfo(result.getErrorMsg());
					}

					@Override
					public void onFail(BaseObject result) {
						DialogHelper.removeLoadingDialog();
						ToastHelper.showLongInfo(result.getErrorMsg());
					}
				});
	}

	/**
	 * Signs for onceDetail's money type. On success the amount and the invite link from
	 * onceDetailData are shown, and btn_album_open is marked as taken.
	 */
	public void getOnceSign() {
		DialogHelper.loadingDialog(mContext, "正在拆红包，请稍候", false, null);

		HttpRequest.signWelfare(onceDetail.getMoneytypeid(),
				onceDetail.getMoneytypecategory(),
				new ResponseXListener<BaseObject>() {

					@Override
					public void onSuccess(BaseObject result) {
						btn_once_open.setVisibility(View.GONE);
						ll_once_sign_money.setVisibility(View.VISIBLE);
						btn_dotask.setVisibility(View.GONE);
						tv_task_status.setVisibility(View.GONE);
						rl_once_task.setVisibility(View.GONE);
						tv_once_sign_money.setText(result.getErrorMsg());
						String inviteStr = onceDetailData.getInviteShareText()
								.replaceAll("\\{", "").replaceAll("\\}", "");
						tv_once_invite_link.setText(inviteStr);
						rl_once_otherlink.setVisibility(View.VISIBLE);
						ll_once_invite.setVisibility(View.VISIBLE);
						rl_once_otherlink
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// Cuts from the first '{' through the first '}' inclusive,
										// the same way getSign's link does.
										String money = onceDetailData
												.getInviteShareText()
												.substring(
														onceDetailData
																.getInviteShareText()
																.indexOf("{"),
														onceDetailData
																.getInviteShareText()
																.indexOf("}") + 1);
										inviteFriends(money);
										closeOnceSignPop();
									}
								});
						// Nothing else on this screen re-enables the button except initData's 100%
						// check.
						btn_album_open.setEnabled(false);
						btn_album_open.setText("已领取");
						DialogHelper.removeLoadingDialog();
					}

					@Override
					public void onError(BaseObject result) {
						DialogHelper.removeLoadingDialog();
						ToastHelper.showLongInfo(result.getErrorMsg());
					}

					@Override
					public void onFail(BaseObject result) {
						DialogHelper.removeLoadingDialog();
						ToastHelper.showLongInfo(result.getErrorMsg());
					}
				});
	}

	/**
	 * Forwards the braced amount fragment to WelfareFriendsActivity as the "money" extra.
	 */
	public void inviteFriends(String str) {
		Intent intent = new Intent(mContext, WelfareFriendsActivity.class);
		intent.putExtra("money", str);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Cleared before super.onDestroy so responses arriving later skip showing any pop.
		showPop = false;
		super.onDestroy();
	}

	/**
	 * Holds a sign row's views in the row's tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public TextView tv_welfare_name, tv_is_sign;
		public RichTextView tv_welfare_money;
		public ImageView iv_welfare_icon;
		public Button btn_welfare;
	}

	/**
	 * Adapter over the sign rows; each row's button opens showSignPop with that row's data.
	 */
	private class WelfareSignAdapter extends BaseAdapter {
		private LinkedList<WelfareDataDetail> moneyDetails;

		public WelfareSignAdapter(LinkedList<WelfareDataDetail> moneyDetails) {
			this.moneyDetails = moneyDetails;
		}

		@Override
		public int getCount() {
			return moneyDetails.size();
		}

		@Override
		public Object getItem(int position) {
			return moneyDetails.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; nothing shown here reads item ids.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates only when no recycled view is offered; otherwise the holder comes back from
			// the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_album_sign, null);
				holder.iv_welfare_icon = (ImageView) convertView
						.findViewById(R.id.iv_welfare_icon); // 图标
				holder.tv_welfare_name = (TextView) convertView
						.findViewById(R.id.tv_welfare_name); // 福袋标题
				holder.tv_welfare_money = (RichTextView) convertView
						.findViewById(R.id.tv_welfare_money); // 福袋描述
				holder.tv_is_sign = (TextView) convertView
						.findViewById(R.id.tv_is_sign); // 是否签到
				holder.btn_welfare = (Button) convertView
						.findViewById(R.id.btn_welfare);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final WelfareDataDetail detail = moneyDetails.get(position);
			holder.tv_welfare_name.setText(detail.getMoneytypename());
			holder.tv_welfare_money.setText(detail.getMoneytypedes());
			ImageLoader.getInstance().displayImage(
					detail.getMoneytypeiconurl(), holder.iv_welfare_icon, options);
			// 如果已经签到
			if (!TextUtils.isEmpty(detail.getMoneytypestatustip())) {
				// A non-empty status tip disables the button and prefixes its label with "已"; an
				// empty tip leaves the plain label enabled.
				holder.btn_welfare.setEnabled(false);
				holder.btn_welfare.setText("已"+detail.getMoneytypebtn());
			} else {
				holder.btn_welfare.setEnabled(true);
				holder.btn_welfare.setText(detail.getMoneytypebtn());
			}
			// The listener is set on every bind, replacing the one from the row's previous
			// position, so a recycled button opens its current row's detail.
			holder.btn_welfare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showSignPop(detail);
				}
			});
			return convertView;
		}
	}
}
