/*
 * Shows the welfare screen: animated money totals, a scrolling notice of exchange records, a list
 * of reward categories and a looping image banner. onCreateView binds the views, builds the banner
 * from banner rows in the local database, and fills the money and notice areas from files saved
 * earlier. Each onResume then calls initData, which sends three HTTP requests; their success
 * callbacks refresh the views and rewrite those same files. Banner pages are kept in bannerView,
 * with a copy of the last image in front and a copy of the first behind. The page listener, the
 * dot list imagesView and the executeCycle runnable keep that loop and its dots in step.
 */
package com.selvaren.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.selvaren.app.bean.HomeBannerDetailData;
import com.selvaren.app.bean.Integral;
import com.selvaren.app.bean.WelfareData;
import com.selvaren.app.bean.WelfareDataDetail;
import com.selvaren.app.bean.WelfareMoney;
import com.selvaren.app.bean.WelfareNews;
import com.selvaren.app.bean.WelfareNewsDetail;
import com.selvaren.app.net.HttpRequest;
import com.selvaren.app.net.ResponseXListener;
import com.selvaren.app.utils.DBManager;
import com.selvaren.app.utils.FileUtils;
import com.selvaren.app.utils.ObjectUtil;
import com.selvaren.app.view.BannerViewPager;
import com.selvaren.app.view.CountView;
import com.selvaren.app.view.PublicNoticeView;
import com.selvaren.app.view.RichTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class WelfareFragment extends SherlockFragment implements View.OnClickListener {

  /**
   * countMoney and checkMoney are only set from the cached file. realMoney is set from the cache
   * and again by the money request, and it is what targetExchange passes on.
   */
  private float countMoney, realMoney, checkMoney;

  private LayoutInflater mInflater;
  private TextView tv_record, tv_welfare_desc;
  private PublicNoticeView pnv_news;
  private LinearLayout ll_money, ll_money_count, ll_action_list, layout_top_include,
    notify_layout;
  private RelativeLayout rl_account_money, rl_eheck_money, rl_banner;
  private CountView tv_money_count, tv_account_money, tv_check_money;
  private ListView lv_money;
  private Context mContext;
  private Resources mRes;
  private WelfareData moneyData;
  private WelfareNews newsData;
  private WelfareMoney data;
  private WelfareAdapter adapter;
  private BannerViewPager vp_welfare_banner;
  private LinearLayout dotLayout; // 点容器
  private LinkedList<ImageView> bannerView = new LinkedList<ImageView>();

  /**
   * Each flag is set before its request is sent and cleared in every callback, so repeated
   * onResume calls never start a second request of the same kind while one is pending.
   */
  private boolean isRecordConn = false, isMoneyConn = false, isListConn = false;
  private List<ImageView> imagesView;// 存放点的集合
  private DBManager dbManager;
  private static boolean ISVIEW = false;
  /**
   * Shared by the banner and list image loads: it shows ic_empty for an empty URI, caches on disk,
   * applies EXIF rotation and decodes to ARGB_4444, which takes two bytes per pixel instead of
   * four.
   */
  static DisplayImageOptions options = new DisplayImageOptions.Builder()
    .showImageForEmptyUri(R.drawable.ic_empty).cacheOnDisk(true).considerExifParams(true)
    .bitmapConfig(Bitmap.Config.ARGB_4444).build();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
    View contextView = inflater.inflate(R.layout.fragment_welfare, container, false);
    mContext = this.getActivity();
    mRes = mContext.getResources();
    mInflater = LayoutInflater.from(mContext);
    dbManager = new DBManager(BaseApp.getAppContext());
    // bannerView is an instance field created once, while the view can be rebuilt on the same
    // fragment. Without this clear, a second onCreateView would append a second set of banner
    // pages.
    bannerView.clear();
    imagesView = new ArrayList<ImageView>();
    layout_top_include = (LinearLayout) contextView.findViewById(R.id.title);
    tv_record = (TextView) contextView.findViewById(R.id.tv_record);
    notify_layout = (LinearLayout) contextView.findViewById(R.id.notify_layout);
    ll_money_count = (LinearLayout) contextView.findViewById(R.id.ll_money_count);
    ll_action_list = (LinearLayout) contextView.findViewById(R.id.ll_action_list);
    rl_account_money = (RelativeLayout) contextView.findViewById(R.id.rl_account_money);
    rl_eheck_money = (RelativeLayout) contextView.findViewById(R.id.rl_eheck_money);
    tv_money_count = (CountView) contextView.findViewById(R.id.tv_money_count);
    tv_account_money = (CountView) contextView.findViewById(R.id.tv_account_money);
    tv_check_money = (CountView) contextView.findViewById(R.id.tv_check_money);
    pnv_news = (PublicNoticeView) contextView.findViewById(R.id.pnv_news);
    ll_money = (LinearLayout) contextView.findViewById(R.id.ll_money);
    tv_welfare_desc = (TextView) contextView.findViewById(R.id.tv_welfare_desc);
    lv_money = (ListView) contextView.findViewById(R.id.lv_money);
    rl_banner = (RelativeLayout) contextView.findViewById(R.id.rl_banner);
    vp_welfare_banner = (BannerViewPager) contextView.findViewById(R.id.vp_welfare_banner);
    dotLayout = (LinearLayout) contextView.findViewById(R.id.dot_bannder);

    // With n real banners the pager holds n+2 pages: page 0 copies the last banner and page n+1
    // copies the first. Landing on either copy jumps without animation to the real page, so
    // swiping appears endless.
    vp_welfare_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      public void onPageSelected(int pageCurrent) {
        // A single banner has one page and no dots, so nothing needs to be adjusted.
        if (bannerView.size() > 1) {
          // Example with 3 banners: page 0 jumps to page 3, the real last banner, and the third
          // dot is lit.
          if (pageCurrent < 1) {
            int count = imagesView.size();
            vp_welfare_banner.setCurrentItem(count, false);
            imagesView.get(count - 1).setBackgroundResource(
              R.drawable.img_indicator_focused);
            for (int i = 0; i < imagesView.size() - 1; i++) {
              imagesView.get(i).setBackgroundResource(
                R.drawable.img_indicator_unfocused);
            }
          } else if (pageCurrent > imagesView.size()) {
            vp_welfare_banner.setCurrentItem(1, false);
            imagesView.get(0).setBackgroundResource(R.drawable.img_indicator_focused);
            for (int i = 1; i < imagesView.size(); i++) {
              imagesView.get(i).setBackgroundResource(
                R.drawable.img_indicator_unfocused);
            }
          } else {
            // Real pages 1..n map to dots 0..n-1, so page 2 lights the second dot.
            for (int i = 0; i < imagesView.size(); i++) {
              if (pageCurrent - 1 == i) {
                imagesView.get(i).setBackgroundResource(
                  R.drawable.img_indicator_focused);
              } else {
                imagesView.get(i).setBackgroundResource(
                  R.drawable.img_indicator_unfocused);
              }
            }
          }
        }
      }

      public void onPageScrolled(int arg0, float arg1, int arg2) {}

      public void onPageScrollStateChanged(int arg0) {}
    });
    tv_record.setOnClickListener(this);
    ll_money_count.setOnClickListener(this);
    rl_account_money.setOnClickListener(this);
    rl_eheck_money.setOnClickListener(this);
    rl_banner.setOnClickListener(this);
    // The banner reads the database and the cache reads files, so the screen shows the last known
    // data before onResume starts the network requests.
    loadWelfareBannerData();
    loadCacheData();
    return contextView;
  }

  /**
   * 
   * loadCacheData:读取缓存数据信息
   * 
   */
  private void loadCacheData() {
    // Reads the record list that the record request saved on its last success. The notice and its
    // container are only shown when the stored object has details.
    WelfareNews welfareNews =
      ObjectUtil.getWelfareExchangeRecordDataObjInFile(FileUtils.WELFARE_EXCHANGE_LIST_PATH);
    if (welfareNews != null && welfareNews.getNewsDetails() != null) {
      newsData = welfareNews;
      LinkedList<WelfareNewsDetail> news = welfareNews.getNewsDetails();
      pnv_news.setData(news);
      ll_money.setVisibility(View.VISIBLE);
    }

    WelfareMoney welfareMoney =
      ObjectUtil.getWelfareMoneyDataObjInFile(FileUtils.WELFARE_MONEY_PATH);
    if (welfareMoney != null) {
      countMoney = welfareMoney.getTotalmoney();
      realMoney = welfareMoney.getRealmoney();
      checkMoney = welfareMoney.getVerifyingmoney();
      // CountView animates to each cached amount; the money request later animates to fresh
      // values.
      tv_money_count.showNumberWithAnimation(countMoney);
      tv_account_money.showNumberWithAnimation(realMoney);
      tv_check_money.showNumberWithAnimation(checkMoney);
    }
  }

  /**
   * 
   * initData:加载数据,更新界面
   * 
   */
  private void initData() {
    // Record request: on success the notice text is updated, the response is saved for
    // loadCacheData, and the money container is shown. On error or failure only a toast with the
    // response's message appears.
    if (!isRecordConn) {
      isRecordConn = true;
      HttpRequest.getExchangeRecordData(new ResponseXListener<WelfareNews>() {
        public void onSuccess(WelfareNews welfareNews) {
          if (welfareNews != null && welfareNews.getNewsDetails() != null) {
            newsData = welfareNews;
            LinkedList<WelfareNewsDetail> news = welfareNews.getNewsDetails();
            pnv_news.setData(news);
            ObjectUtil.saveWelfareExchangeRecordDataObjInFile(
              FileUtils.WELFARE_EXCHANGE_LIST_PATH, welfareNews);
            ll_money.setVisibility(View.VISIBLE);
          }
          isRecordConn = false;
        }

        public void onError(WelfareNews welfareNews) {
          isRecordConn = false;
          ToastHelper.showLongInfo(welfareNews.getErrorMsg());
        }

        public void onFail(WelfareNews welfareNews) {
          isRecordConn = false;
          ToastHelper.showLongInfo(welfareNews.getErrorMsg());
        }

      });
    }
    if (!isMoneyConn) {
      isMoneyConn = true;
      // Money request: only realMoney is updated in the fields, while all three counters animate
      // to the new amounts and the object is saved to WELFARE_MONEY_PATH.
      HttpRequest.getWelfareMoneyData(new ResponseXListener<WelfareMoney>() {
        public void onSuccess(WelfareMoney welfareMoney) {
          if (welfareMoney != null) {
            data = welfareMoney;
            realMoney = welfareMoney.getRealmoney();
            tv_money_count.showNumberWithAnimation(welfareMoney.getTotalmoney());
            tv_account_money.showNumberWithAnimation(welfareMoney.getRealmoney());
            tv_check_money.showNumberWithAnimation(welfareMoney.getVerifyingmoney());
            ObjectUtil.saveWelfareMoneyDataObjInFile(FileUtils.WELFARE_MONEY_PATH,
              welfareMoney);
          }
          isMoneyConn = false;
        }

        public void onError(WelfareMoney welfareMoney) {
          isMoneyConn = false;
          ToastHelper.showLongInfo(welfareMoney.getErrorMsg());
        }

        public void onFail(WelfareMoney welfareMoney) {
          isMoneyConn = false;
          ToastHelper.showLongInfo(welfareMoney.getErrorMsg());
        }
      });
    }
    if (!isListConn) {
      isListConn = true;
      // List request: the adapter is created on the first success. Later successes swap its list
      // in place and notify it, so the ListView keeps the same adapter.
      HttpRequest.getWelfareListData(new ResponseXListener<WelfareData>() {
        public void onSuccess(WelfareData welfareData) {
          if (welfareData != null && welfareData.getDataDetails() != null) {
            moneyData = welfareData;
            tv_welfare_desc.setText(welfareData.getTip());
            if (adapter == null) {
              adapter = new WelfareAdapter(welfareData.getDataDetails());
              lv_money.setAdapter(adapter);
            } else {
              adapter.moneyDetails = welfareData.getDataDetails();
              adapter.notifyDataSetChanged();
            }
            // Runs after the adapter holds the new rows, because the height is measured from the
            // adapter's current items.
            setListViewHeightBasedOnChildren(lv_money);
            // 让说明文字获取焦点
            tv_welfare_desc.setFocusable(true);
            tv_welfare_desc.setFocusableInTouchMode(true);
            tv_welfare_desc.requestFocus();
            notify_layout.setVisibility(View.VISIBLE);
            ll_action_list.setVisibility(View.VISIBLE);
          } else {
            // A success without details hides the whole action list, as onFail does below. onError
            // leaves the current visibility unchanged.
            ll_action_list.setVisibility(View.GONE);
          }
          isListConn = false;
        }

        public void onError(WelfareData welfareData) {
          isListConn = false;
          ToastHelper.showLongInfo(welfareData.getErrorMsg());
        }

        public void onFail(WelfareData welfareData) {
          ll_action_list.setVisibility(View.GONE);
          isListConn = false;
          ToastHelper.showLongInfo(welfareData.getErrorMsg());
        }
      });
    }
  }

  /**
   * loadWelfareBannerData:加载banner数据
   * 
   */
  public void loadWelfareBannerData() {
    // The banner area is made visible even when the database returns no rows.
    rl_banner.setVisibility(View.VISIBLE);
    List<HomeBannerDetailData> bannerList = dbManager.getWelfareBannerData();
    if (bannerList != null && bannerList.size() > 0) {
      // bannerList must be non-empty here; a single row produces one page and hides the dots.
      HomeBannerDetailData banner = null, bannerFirst = null, bannerLast = null;
      int size = bannerList.size();
      dotLayout.removeAllViews();
      boolean flagShowBanner = true;
      if (size > 1) {
        dotLayout.setVisibility(View.VISIBLE);
        /**
         * 在第一张添加最后一张
         */
        flagShowBanner = true;
        // Pages are added in this order: last, then each banner in order, then first. Example with
        // 3 banners: b2, b0, b1, b2, b0. One dot is created per real banner, and the first dot
        // starts lit.
        bannerLast = bannerList.get(size - 1);
        addBannerImg(bannerLast);
        for (int i = 0; i < size; i++) {
          // Dot indicator
          View imgView = mInflater.inflate(R.layout.home_page_ditu, null);
          ImageView imgDian = (ImageView) imgView.findViewById(R.id.imageView1);
          imagesView.add(imgDian);
          if (i == 0) {
            imgDian.setBackgroundResource(R.drawable.img_indicator_focused);
          } else {
            imgDian.setBackgroundResource(R.drawable.img_indicator_unfocused);
          }
          LinearLayout.LayoutParams params =
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
              LinearLayout.LayoutParams.WRAP_CONTENT);
          // The 10 is in pixels, as LayoutParams margins are.
          params.rightMargin = 10;
          dotLayout.addView(imgView, params);

          banner = bannerList.get(i);
          addBannerImg(banner);
        }
        /**
         * 在最后一张添加第一张
         */
        bannerFirst = bannerList.get(0);
        addBannerImg(bannerFirst);
      } else {
        banner = bannerList.get(size - 1);
        addBannerImg(banner);
        dotLayout.setVisibility(View.GONE);
      }
      // The adapter reads bannerView, which has to be complete before this call.
      vp_welfare_banner.setAdapter(mPageAdapter);
      // With several dots the pager starts on page 1, the first real banner, not on the copy at
      // page 0.
      if (imagesView.size() > 1) {
        vp_welfare_banner.setCurrentItem(1);
        if (flagShowBanner && HomeActivity.getHomeActivity() != null
          && HomeActivity.getHomeActivity().getHomeHandler() != null) {
          // The home activity's handler is shared. Removing any queued cycle first keeps only one
          // auto-scroll chain running, and the first scroll comes 5000 ms later.
          HomeActivity.getHomeActivity().getHomeHandler()
            .removeCallbacks(executeCycle);
          HomeActivity.getHomeActivity().getHomeHandler()
            .postDelayed(executeCycle, 5000);
        }
      }
    }
  }

  /**
   * 
   * addBannerImg:添加更新banner图片
   * 
   */
  private void addBannerImg(final HomeBannerDetailData banner) {
    // Each banner gets its own inflated ImageView, which is appended to bannerView and becomes one
    // pager page.
    ImageView mImgBanner =
      (ImageView) mInflater.inflate(R.layout.view_img_banner, null).findViewById(
        R.id.img_home_banner);
    bannerView.add(mImgBanner);
    final int type = banner.getType();
    final String action = banner.getAction();
    ImageLoader.getInstance().displayImage(banner.getThumb(), mImgBanner, options,
      null);
    // 为广告设置点击事件
    mImgBanner.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        StringBuilder data = new StringBuilder();
        // For an activity banner, action "Name?a=1&b=2" starts the class package name + ".Name"
        // with string extras a="1" and b="2". For "ShaiShaiTopicActivity?sid=7" the 7 is stored in
        // ShaiShaiTopicActivity.sid instead, and the title goes in as "titile".
        if (type == HomeBannerDetailData.TYPE_ACTIVITY) {
          String activityName = "";
          String sid = "";
          List<String> keyValueList = new ArrayList<>();
          if (action.indexOf("?") != -1) {
            String[] array = action.split("\\?");
            activityName = array[0];
            /*
             * ShaiShaiTopicActivity跳转比较特殊，传值参数存进了全局的ShaiShaiTopicActivity.sid
             */
            if ("ShaiShaiTopicActivity".equals(activityName)) {
              sid = array[1];
            }
            if (array[1].contains("&")) {
              String[] dataArray = array[1].split("\\&");
              int size = dataArray.length;
              for (int index = 0; index < size; index++) {
                keyValueList.add(dataArray[index]);
              }
            } else {
              keyValueList.add(array[1]);
            }
          } else {
            // fragment
            if (action.indexOf(",") != -1) {
              String[] actionArray = action.split(",");
              Log.e("xinplus", actionArray.toString());
              if ("Fragment".equals(actionArray[1])) {
                Fragment fragment;
                try {
                  fragment =
                    (Fragment) Class.forName(
                      mContext.getPackageName() + "." + actionArray[0])
                      .newInstance();
                  // This cast requires the fragment to be hosted by HomeActivity.
                  HomeActivity homeActivity =
                    (HomeActivity) (WelfareFragment.this.mContext);
                  homeActivity.targetFragment(actionArray[0]);
                } catch (ClassNotFoundException e) {
                  e.printStackTrace();
                } catch (java.lang.InstantiationException e) {
                  e.printStackTrace();
                } catch (IllegalAccessException e) {
                  e.printStackTrace();
                }
              }
            }
            // The whole action string is then used as the class name for the activity lookup
            // below.
            activityName = action;
          }
          data.append(mContext.getPackageName()).append(".").append(activityName);
          Intent intent;
          try {
            // If no class with that name exists, the exception is printed and no screen opens.
            intent = new Intent(mContext, Class.forName(data.toString()));
            if ("ShaiShaiTopicActivity".equals(activityName)) {
              intent.putExtra("titile", banner.getTitle());
              ShaiShaiTopicActivity.sid = Integer.valueOf(sid.split("=")[1]);
            } else {
              int listSize = keyValueList.size();
              for (int index = 0; index < listSize; index++) {
                // Each pair is split on "=", and the part before it becomes the extra key.
                String[] params = keyValueList.get(index).split("=");
                intent.putExtra(params[0], params[1]);
              }
            }
            // NEW_TASK is set on both the activity intent and the web intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
          } catch (ClassNotFoundException e) {
            e.printStackTrace();
          }
        } else if (type == HomeBannerDetailData.TYPE_WEB) {
          data.append(action);
          final Intent intent = new Intent(mContext, TaskWebActivity.class);
          intent.putExtra("url", data.toString());
          intent.putExtra("title", banner.getTitle());
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          // 获取邀请码后进入网页
          HttpRequest.integral(Preferences.getInstance().getUserId(),
            new ResponseXListener<Integral>() {

              public void onSuccess(Integral integral) {
                intent.putExtra("invitecode", integral.getInvite());
                mContext.startActivity(intent);
              }

              public void onError(Integral integral) {
                ToastHelper.showLongInfo(integral.getErrorMsg());
              }

              public void onFail(Integral integral) {
                ToastHelper.showLongInfo(integral.getErrorMsg());
              }
            });
        }
      }

    });
  }

  /**
   * 
   * setListViewHeightBasedOnChildren:制定listview的高度
   * 
   */
  public void setListViewHeightBasedOnChildren(ListView listView) {
    // 获取ListView对应的Adapter
    ListAdapter listAdapter = listView.getAdapter();
    if (listAdapter == null) {
      return;
    }
    int totalHeight = 0;
    // Each row is built and measured with measure(0, 0), an unspecified size spec, so every item
    // reports its natural height.
    for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
      View listItem = listAdapter.getView(i, null, listView);
      listItem.measure(0, 0); // 计算子项View 的宽高
      totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
    }

    ViewGroup.LayoutParams params = listView.getLayoutParams();
    // Example: 3 rows of 120 px with a 2 px divider give 360 + 2 × 2 = 364 px.
    params.height =
      totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
    // listView.getDividerHeight()获取子项间分隔符占用的高度
    // params.height最后得到整个ListView完整显示需要的高度
    listView.setLayoutParams(params);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

  }

  @Override
  public void onResume() {
    // initData runs on every resume, so the data refreshes each time the screen comes back. The
    // in-flight flags stop overlapping requests.
    initData();
    super.onResume();

  }

  /**
   * Opens the task detail screen for the given gid.
   */
  public void targetTaskListDetailActivity(String gid) {
    Intent detailIntent = new Intent(mContext, TaskListDetailActivity.class);
    detailIntent.putExtra("gid", gid);
    mContext.startActivity(detailIntent);
  }

  /*
   * 监听点击事件
   */
  @Override
  public void onClick(View view) {
    // The total and pending amounts both open the record screen, like the record text does. Only
    // the usable amount opens the exchange screen. Each tap logs a TalkingData event first.
    switch (view.getId()) {
    case R.id.ll_money_count:
      // TalkingData统计页面
      TCAgent.onEvent(mContext, "bonus_total_ck");
      targetRecord();
      break;
    case R.id.rl_eheck_money:
      // TalkingData统计页面
      TCAgent.onEvent(mContext, "bonus_unusable_ck");
      targetRecord();
      break;
    case R.id.rl_account_money:
      // TalkingData统计页面
      TCAgent.onEvent(mContext, "bonus_usable_ck");
      targetExchange();
      break;
    case R.id.tv_record:
      // TalkingData统计页面
      TCAgent.onEvent(mContext, "bonus_record_ck");
      targetRecord();
      break;
    default:
      break;
    }
  }

  /**
   * 跳转到兑换记录
   */
  public void targetRecord() {
    Intent intent = new Intent(mContext, WelfareRecordActivity.class);
    mContext.startActivity(intent);
  }

  /**
   * Starts the invite screen with the amount text taken from the list row, braces included.
   */
  public void inviteFriends(String money) {
    Intent intent = new Intent(mContext, WelfareFriendsActivity.class);
    intent.putExtra("money", money);
    startActivity(intent);
  }

  /**
   * 跳转兑换
   */
  public void targetExchange() {
    Intent intent = new Intent(mContext, ExchangeListActivity.class);
    // The float is passed as a string; for example 12.5f becomes "12.5".
    intent.putExtra("realmoney", realMoney + "");
    startActivity(intent);
  }

  /**
   * Only albumType (as "1" or "0") and moneyTypeId are put into the intent; the name and
   * description arguments are not.
   */
  public void targetTaskAlbum(int albumType, String moneyTypeName, String moneyTypeId,
    String moneyTypeDes) {
    Intent intent = new Intent(mContext, TaskAlbumActivity.class);
    intent.putExtra("albumType", albumType + "");
    intent.putExtra("moneyTypeId", moneyTypeId);
    startActivity(intent);
  }

  /**
   * Backs lv_money with the category list from the list request. The fragment replaces
   * moneyDetails directly and then notifies the adapter.
   */
  private class WelfareAdapter extends BaseAdapter {

    private LinkedList<WelfareDataDetail> moneyDetails;

    public WelfareAdapter(LinkedList<WelfareDataDetail> moneyDetails) {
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
      // Every row reports id 0.
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      // A new row is inflated only when none is recycled, and its child views are kept in a
      // ViewHolder tag so later binds skip findViewById.
      if (convertView == null) {
        holder = new ViewHolder();
        convertView = mInflater.inflate(R.layout.item_welfare, null);

        holder.iv_welfare_icon =
          (ImageView) convertView.findViewById(R.id.iv_welfare_icon);
        holder.tv_welfare_name = (TextView) convertView.findViewById(R.id.tv_welfare_name);
        holder.tv_welfare_money =
          (RichTextView) convertView.findViewById(R.id.tv_welfare_money);
        holder.tv_is_sign = (TextView) convertView.findViewById(R.id.tv_is_sign);
        holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
        holder.tv_task_count = (TextView) convertView.findViewById(R.id.tv_task_count);

        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      final WelfareDataDetail detail = moneyDetails.get(position);
      holder.tv_welfare_name.setText(detail.getMoneytypename());
      holder.tv_welfare_money.setText(detail.getMoneytypedes());
      ImageLoader.getInstance().displayImage(detail.getMoneytypeiconurl(),
        holder.iv_welfare_icon, options);

      if (!TextUtils.isEmpty(detail.getMoneytypestatustip())) {
      }

      // The task badge is hidden when the count is empty or "0"; otherwise it shows the count
      // text.
      if (TextUtils.isEmpty(detail.getTaskcount())
        || "0".equals(detail.getTaskcount())) {
        holder.tv_task_count.setVisibility(View.GONE);
      } else {
        holder.tv_task_count.setVisibility(View.VISIBLE);
        holder.tv_task_count.setText(detail.getTaskcount());
      }
      holder.ll_content.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {

          // The category string must be numeric. 1 opens the invite screen, 2 the task list for
          // the row's taskcategory, 3 the album screen with type 1 and 4 with type 0. Other
          // numbers do nothing.
          switch (Integer.parseInt(detail.getMoneytypecategory())) {
          case 1:
            // TalkingData统计页面
            TCAgent.onEvent(mContext, "bonus_invite_ck");
            try {
              // This takes the text from the first "{" to the first "}", braces included; "invite
              // {10} more" yields "{10}". If either brace is missing, substring throws, the
              // exception is caught, and no screen opens.
              String money =
                detail.getMoneytypedes().substring(
                  detail.getMoneytypedes().indexOf("{"),
                  detail.getMoneytypedes().indexOf("}") + 1);// 获取{10}里的内容
              inviteFriends(money);
            } catch (IndexOutOfBoundsException e) {}
            break;
          case 2:
            // TalkingData统计页面
            TCAgent.onEvent(mContext, "bonus_task_ck");
            Intent intent = new Intent(mContext, TaskListActivity.class);
            intent.putExtra("taskcategory", detail.getTaskcategory());
            startActivity(intent);
            break;
          case 3:
            targetTaskAlbum(1, detail.getMoneytypename(), detail.getMoneytypeid(),
              detail.getMoneytypedes());
            break;
          case 4:
            targetTaskAlbum(0, detail.getMoneytypename(), detail.getMoneytypeid(),
              detail.getMoneytypedes());
            break;
          default:
            break;
          }
        }
      });
      return convertView;
    }

  }

  /**
   * Holds one row's child views so a recycled row can be rebound directly.
   */
  static class ViewHolder {
    public ImageView iv_welfare_icon;
    public TextView tv_welfare_name;
    public RichTextView tv_welfare_money;
    public TextView tv_is_sign;
    public TextView tv_task_count;
    public LinearLayout ll_content;
  }

  /**
   * Advances the banner every 5000 ms while there are more than two pages, that is, at least two
   * real banners. It reposts itself through the home activity's handler each time.
   */
  private Runnable executeCycle = new Runnable() {
    public void run() {
      int count = mPageAdapter.getCount();
      if (count > 2) {
        int index = vp_welfare_banner.getCurrentItem();
        // With 3 real banners count is 5 and real pages are 1..3: page 1 moves to 2, 2 to 3, and 3
        // wraps to 1. This way the automatic step never lands on a copy page.
        index = index % (count - 2) + 1;
        vp_welfare_banner.setCurrentItem(index, true);
        if (HomeActivity.getHomeActivity() != null
          && HomeActivity.getHomeActivity().getHomeHandler() != null) {
          HomeActivity.getHomeActivity().getHomeHandler()
            .postDelayed(this, 5000);
        }
      }
    }
  };
  /**
   * Each page is the ImageView at the same index in bannerView. instantiateItem returns that view
   * itself, which is why isViewFromObject can compare the two by identity.
   */
  private PagerAdapter mPageAdapter = new PagerAdapter() {

    public void destroyItem(View container, int position, Object object) {
      ((ViewPager) container).removeView(bannerView.get(position));
    }

    public int getCount() {
      return bannerView.size();
    }

    public Object instantiateItem(View container, int position) {
      ((ViewPager) container).addView(bannerView.get(position));
      return bannerView.get(position);
    }

    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }
  };
}
