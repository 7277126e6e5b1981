/*
 * Splash screen that starts background work on creation and then decides which screen opens next.
 * The background work enables push, stores a hashed device string, starts periodic location with
 * reverse geocoding, and refreshes cached event categories, action types, play-together data and
 * splash banners. Two timed paths share the decision. mHandler's message 0 fires 4500 ms after
 * onCreate and routes by welcome, login and profile state. onResume posts a 500 ms task that shows
 * the cached splash ad, runs a countdown and calls finalSwitchActivity. The flags isClicked and
 * isSkipped stop both paths once the user taps the ad or the skip text.
 */
package com.selvaren.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.selvaren.app.bean.ActionTypeStatus;
import com.selvaren.app.bean.EventCatStatus;
import com.selvaren.app.bean.HomeBannerData;
import com.selvaren.app.bean.HomeBannerDetailData;
import com.selvaren.app.bean.PlaySingleUserData;
import com.selvaren.app.bean.PlayUserData;
import com.selvaren.app.net.HttpRequest;
import com.selvaren.app.net.ResponseXListener;
import com.selvaren.app.utils.DBManager;
import com.selvaren.app.utils.FileUtils;
import com.selvaren.app.utils.MD5;
import com.selvaren.app.utils.ObjectUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.message.PushAgent;

public class LogoActivity extends SherlockFragmentActivity implements OnGetGeoCoderResultListener {
	/**
	 * Used twice: as the location scan interval and, minus 500, as the delay of the first handler
	 * message (5000 - 500 = 4500 ms).
	 */
	private static final int UPDATE_TIME = 5000;

    private static int LOCATION_COUNTS = 0;

    /**
     * Holds this activity; the ad click handler uses it to read the package name and start the
     * ad's target.
     */
    Context _context;
    private LocationClient locationClient = null;

    GeoCoder mSearch = null; //地理编码检索
    BaiduMap mBaiduMap = null;//地图控制器
    MapView mMapView = null;// 地图控件
    
	private SharedPreferences spd;
    private WindowManager manage;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView; Android rejects window features
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Initialised before the LocationClient and GeoCoder below are created.
		SDKInitializer.initialize(getApplicationContext());
		_context = this;
		setContentView(R.layout.activity_logo);
		PushAgent mPushAgent = PushAgent.getInstance(_context);
		mPushAgent.enable();
		manage = this.getWindowManager();
		// initView must run here because the runnable posted in onResume reads the views it
		// assigns.
		initDeviceInfo();
		initView();
		initLocation();
		loadEventCat();
		loadActionType();
		// 初始化地理编码检索
        mSearch = GeoCoder.newInstance();
        // Reverse geocode results requested by the location listener arrive in
        // onGetReverseGeoCodeResult through this registration.
        mSearch.setOnGetGeoCodeResultListener(this);
        // Message 0 is handled by handleMessage in mHandler, about 4.5 s after creation.
        mHandler.sendEmptyMessageDelayed(0, UPDATE_TIME - 500);
        /**
         * 获取玩在一起缓存数据
         */
        HttpRequest.executePlayTogether(new ResponseXListener<PlayUserData>() {

			@Override
			public void onSuccess(PlayUserData t) {
				// 有数据，标红点
				if (t != null && t.getList().size() > 0) {
					// Compares the first user of the fresh list with the first user of the saved
					// list. A different id, or no saved data, turns the red point on; the same id
					// turns it off.
					PlayUserData last = ObjectUtil.getPlayDataFromFile(FileUtils.PTO_PATH);
					if (last != null && last.getList().size() > 0) {
						String userId = last.getList().get(0).getUserId();
						PlaySingleUserData user = t.getList().get(0);
						if (!userId.equals(user.getUserId())) {
							Preferences.getInstance().setFoundRedPoint(true);
						} else {
							Preferences.getInstance().setFoundRedPoint(false);
						}
					} else {
						Preferences.getInstance().setFoundRedPoint(true);
					}
					// Saved only when the response list is non-empty, so the next launch compares
					// against it; an empty response leaves both the file and the red point as they
					// were.
					ObjectUtil.savePlayDataObjInFile(FileUtils.PTO_PATH, t);
				}
			}

			@Override
			public void onError(PlayUserData status) {
			}

			@Override
			public void onFail(PlayUserData failObj) {
			}
		});
        
        HttpRequest.executeAppBanner(new ResponseXListener<HomeBannerData>() {

			@Override
			public void onSuccess(HomeBannerData t) {
				// Only a response with errno 0 is stored. The DBManager is opened and closed
				// within this callback.
				if (t != null && t.errno == 0) {
					DBManager dbManager = new DBManager(BaseApp.getAppContext());
					dbManager.saveSplashData(t);
					dbManager.closeDB();
				}
			}

			@Override
			public void onError(HomeBannerData t) {
				
			}

			@Override
			public void onFail(HomeBannerData t) {
				
			}
		});
	}

	private ImageView mOldImg;
	private RelativeLayout mContentLayout;
	private ImageView mContentImgView;
	private TextView mTxtTimerView;
	private WebView wv_ad;
	
	/**
	 * Binds the splash views, sets up the ad WebView with JavaScript on and zoom off, and turns
	 * the timer text into a skip button.
	 */
	private void initView() {
		mOldImg = (ImageView) findViewById(R.id.view_old_bg);
		mContentLayout = (RelativeLayout) findViewById(R.id.view_content_layout);
		mContentImgView = (ImageView) findViewById(R.id.view_ad);
		mTxtTimerView = (TextView) findViewById(R.id.txt_view_timer);
		wv_ad = (WebView) findViewById(R.id.wv_ad);
		WebSettings webSettings = wv_ad.getSettings();
		
        webSettings.setBuiltInZoomControls(false);// 不使用内置的缩放工具
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
		WebViewClient webViewClient = new WebViewClient(){
	        @Override
	        public void onPageStarted(WebView view, String url, Bitmap favicon) {
	            super.onPageStarted(view, url, favicon);
	        }

	        @Override
	        public void onReceivedError(WebView view,int errorCode, String description, String failingUrl){
	        	// On a load error it shows a toast and replaces the page body with a fixed text
	        	// through a javascript: URL.
	        	ToastHelper.showLongInfo("页面加载失败，请检查网络再试！");

	        	String data = "Page NO FOUND！";
	        	view.loadUrl("javascript:document.body.innerHTML=\"" + data+"\"");
	        }
	        
	        @Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        	// Returns the default result, so the WebView itself loads links tapped inside the
	        	// ad page.
	        	return super.shouldOverrideUrlLoading(view, url);

			}
	    };
	    wv_ad.setWebViewClient(webViewClient);
		mTxtTimerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Once the ad has been tapped (isClicked), skip does nothing. isSkipped is set
				// before navigating so later ad taps and the timed switch are ignored.
				if (Utils.isFastDoubleClick() || isClicked) {
					return;
				}
				isSkipped = true;
				gotoHomeActivity();
			}
		});
	}
	
	/**
	 * Builds a device string from the telephony device id and the Wi-Fi MAC, hashes it with MD5
	 * and stores it in Preferences.
	 */
	private void initDeviceInfo() {

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A null id still concatenates as the text "null", so only an empty id together with an
		// empty MAC leaves deviceString empty.
		String deviceid = tm.getDeviceId(); // 取出IMEI
		// MAC地址
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String macAddress = info.getMacAddress();
		// Colons are removed, for example "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff"; an empty or
		// null MAC becomes "".
		if (!StringUtils.isEmpty(macAddress)) {
			macAddress = macAddress.replaceAll(":", "");
		} else {
			macAddress = "";
		}

		String deviceInfo = deviceid + macAddress;
		String deviceString = "";
		if (!TextUtils.isEmpty(deviceInfo)) {
			deviceString = MD5.toMD5(deviceInfo);
		}

		Preferences.getInstance().setDeviceString(deviceString);
	}
	
	/**
	 * Requests high-accuracy fixes in bd09ll coordinates every UPDATE_TIME ms, with address fields
	 * included; each fix is handled by the listener below.
	 */
	private void initLocation() {

		//百度地图定位baidu
		locationClient = new LocationClient(this);

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(UPDATE_TIME); // 定位时间间隔5秒更新一次位置
		option.setIsNeedAddress(true); // 返回他的详细地址
		option.setNeedDeviceDirect(true);// 设置手机机头 的方向
		locationClient.setLocOption(option);

		BDLocationListener mBDLocationListener = new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					// Builds a query-style string such as "&loctype=..&lat=..&lng=.."; any null
					// field is appended as "null".
					StringBuffer sb = new StringBuffer(256);
					sb.append("&loctype=");
					sb.append(location.getLocType());
					sb.append("&lat=");
					sb.append(location.getLatitude());
					sb.append("&lng=");
					sb.append(location.getLongitude());
					sb.append("&radius=");
					sb.append(location.getRadius());
					sb.append("&province=");
					sb.append(location.getProvince());
					sb.append("&city=");
					sb.append(location.getCity());
					sb.append("&citycode=");
					sb.append(location.getCityCode());
					sb.append("&district=");
					sb.append(location.getDistrict());
					sb.append("&street=");
					sb.append(location.getStreet());
					sb.append("&addr=");
					sb.append(location.getAddrStr());
					// Persisted only when both coordinates are non-zero. Constant.USER_LOCATION is
					// overwritten on every callback, even with zero coordinates.
					if (location.getLatitude() != 0 && location.getLongitude() != 0) {
						Preferences.getInstance().setLocation(sb.toString());
					}

					Constant.USER_LOCATION = sb.toString();

					try {
						// Each fix starts a reverse geocode; the result arrives asynchronously in
						// onGetReverseGeoCodeResult.
						LatLng ptCenter = new LatLng(location.getLatitude(), location.getLongitude());
						// 反Geo搜索
						mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));

					} catch (Exception e) {
					}
					Log.d("locdebug", "  location-->" + sb.toString());
				}
			}
		};
		locationClient.registerLocationListener(mBDLocationListener);
		locationClient.start();
		if (locationClient != null)
			locationClient.requestLocation();
		else
			Log.d("LocSDK4", "locClient is null or not started");

	}

	/**
	 * Stops location and destroys the geocoder only when the client is still running.
	 */
	@Override protected void onDestroy() {
		super.onDestroy();
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
			mSearch.destroy();
			locationClient = null;
		}
		// Drops every pending message and runnable, so none of the timed navigation steps runs
		// after destruction.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	
	/**
	 * Replaces the stored event categories: deletes all rows, then inserts the new list. On error
	 * or failure the table is left unchanged.
	 */
	private void loadEventCat() {
        HttpRequest.eventCatList(new ResponseXListener<EventCatStatus>() {
            @Override
            public void onSuccess(EventCatStatus status) {
                DBManager manager = new DBManager(BaseApp.getAppContext());
                manager.deleteAllEventCat();
                manager.add(status.getDoings());
                manager.closeDB();
            }

            @Override
            public void onError(EventCatStatus status) {
            }

            @Override
            public void onFail(EventCatStatus failObj) {
            }
        });
    }
	
	@Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
		// Shows a long toast when the result is missing or has an error; a successful result is
		// ignored.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
		    Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
		        .show();
		}
	}
	
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On a missing or failed result it shows a toast and returns, leaving addr and the saved
		// address unchanged.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
		    //没有找到检索结果
		    Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
		        .show();
		    return;
		} else {
		    //获取反向地理编码结果

			addre = result.getAddress();
			String province = result.getAddressDetail().province;
			String city = result.getAddressDetail().city;
			String dir = result.getAddressDetail().district;
			Log.d("geodebug", " ------------------------ location-->" + result.getAddress());
			// Drops the last character of each part. Equal province and city give "city district":
			// province "PQs", city "PQs", district "Rd" gives "PQ R". Otherwise the result is
			// "province city".
			if (province.equals(city) && !TextUtils.isEmpty(dir)) {
				addr = city.substring(0, city.length() - 1) + " "
						+ dir.substring(0, dir.length() - 1);
			} else if (!province.equals(city) && !TextUtils.isEmpty(city)) {
				addr = province.substring(0, province.length() - 1) + " "
						+ city.substring(0, city.length() - 1);
			}


			// Written in both branches' absence too; if neither branch matched, addr keeps its
			// previous value (null on the first result). commit writes synchronously.
			SharedPreferences manageAddrSpd = getSharedPreferences("SP",Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = manageAddrSpd.edit();
			edit.putString("address", addr);
			edit.commit();


		}
	}
	
	/**
	 * Shortened address built by onGetReverseGeoCodeResult; addre below keeps the full address
	 * text.
	 */
	String addr;
	
	String addre;
    
    /**
     * Replaces the stored action types with the same delete-then-insert pattern as loadEventCat.
     */
    private void loadActionType() {
        HttpRequest.actionTypeList(new ResponseXListener<ActionTypeStatus>() {
            @Override
            public void onSuccess(ActionTypeStatus status) {
                Log.e("xinplus", status.toString());
                DBManager manager = new DBManager(BaseApp.getAppContext());
                manager.deleteAllActionType();
                manager.addActionType(status.getDoings());
                manager.closeDB();
            }

            @Override
            public void onError(ActionTypeStatus status) {
            }

            @Override
            public void onFail(ActionTypeStatus failObj) {
            }
        });
    }
    
    /**
     * Receives only message 0; the runnables posted through this handler run their own code and
     * never reach handleMessage.
     */
    private Handler mHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // After an ad tap the user is in the ad's target, so this routing is dropped; onResume
            // sends them home when they come back.
            if (isClicked) {
                return;
            }
            if(spd == null) {
                spd = getSharedPreferences("xinPlusWelcome", Context.MODE_PRIVATE);
            }
            boolean isWelcome = spd.getBoolean("isWelcomeSIXTEEN", false);
            Intent intent1 = new Intent(LogoActivity.this, ThirdpartyActivity.class);
            Intent intent2 = null;
            final Intent mainIntent = new Intent(LogoActivity.this,
                WelcomeActivity.class);
            
            // True when either a QQ or a Wx value is stored.
            boolean gameNumber = false;
	        if (!TextUtils.isEmpty(Preferences.getInstance().getUserQQ())) {
	            gameNumber = true;
	        }
	        if (!TextUtils.isEmpty(Preferences.getInstance().getUserWx())) {
	            gameNumber = true;
	        }

                // Welcome seen and logged in but flush unset: opens the first missing setup step
                // (event, then tag, then game number). When all are present nothing happens here,
                // and checkJumpSelect opens the home screen. With flush set, nothing happens here
                // either, because finalSwitchActivity handles it.
                if (isWelcome && Preferences.getInstance().isLogin()) {
                    if (!Preferences.getInstance().getUserFlush()) {
                    	if (TextUtils.isEmpty(Preferences.getInstance().getUserEvent())) {
                            intent2 = new Intent(LogoActivity.this, GameChooseActivity.class);
                        } else if (TextUtils.isEmpty(Preferences.getInstance().getUserTag())) {
                            intent2 = new Intent(LogoActivity.this, TagChooseActivity.class);
                        } else if (!gameNumber) {
                            intent2 = new Intent(LogoActivity.this, GameNumberActivity.class);
                        }
                    	
                    	if (intent2 != null) {
                    		intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    		startActivity(intent2);
                    		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                    		finish();
                    	}
                    }
                } else if (isWelcome && !Preferences.getInstance().isLogin()) {
                	startActivity(intent1);
                	overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                	finish();
                } else if (!isWelcome) {
                	startActivity(mainIntent);
                	overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                	finish();
                }
        }
    };
	
    /**
     * Countdown shown on the skip text. The countdown runnable decrements it and nothing resets
     * it.
     */
    private int SECONDS = 3;
    @Override
	protected void onStart() {
		super.onStart();
	}
    /**
     * Set when an ad tap launches its target and cleared if the launch fails. It blocks the
     * handler routing, the skip button and finalSwitchActivity.
     */
    private boolean isClicked = false;
    /**
     * Set by the skip button; it blocks ad taps and finalSwitchActivity.
     */
    private boolean isSkipped = false;
	@Override
	public void onResume() {
		super.onResume();
		// Coming back from an ad target goes straight to the home screen instead of restarting the
		// splash flow.
		if (isClicked) { // 如果点击了按钮，点击了，就从后台切到前台，要进入主页
			gotoHomeActivity();
			return;
		}
		// After 500 ms it reads the cached splash data from the database and schedules the switch.
		mHandler.postDelayed(new Runnable() {
			@Override public void run() {
				// Skips the work when the handler message or the skip button has already finished
				// the activity.
				if (isFinishing()) return;
	            DBManager dbManager = new DBManager(BaseApp.getAppContext());
	            final HomeBannerDetailData adSplashData = dbManager.getSplashAdData();
		        if (spd == null) {
                    spd = getSharedPreferences("xinPlusWelcome", Context.MODE_PRIVATE);
                }
	            HomeBannerDetailData webSplashData = dbManager.getSplashWebData();
	            dbManager.closeDB();
	            // The web splash is loaded whenever its action URL is non-empty, independently of
	            // the image ad below.
	            if (webSplashData != null) {
		            String wvUrl = webSplashData.getAction();
		            // 加载
		            if (!TextUtils.isEmpty(wvUrl)) {
			            wv_ad.setVisibility(View.VISIBLE);
		            	wv_ad.loadUrl(wvUrl);
		            }
	            }
                final boolean isWelcome = spd.getBoolean("isWelcomeSIXTEEN", false);
                if (adSplashData != null) {
                	// An ad with a thumb hides the default background and runs the countdown. An
                	// ad without a thumb, or no ad at all, waits 3000 ms and then calls
                	// finalSwitchActivity.
                	if (!TextUtils.isEmpty(adSplashData.getThumb())) {
                        mOldImg.setVisibility(View.GONE);
                        mContentLayout.setVisibility(View.VISIBLE);
                    	// Caches on disk only, honours EXIF orientation and rounds corners by 1
                    	// px.
                    	DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(false)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .displayer(new RoundedBitmapDisplayer(1))
                        .build();
                        ImageLoader.getInstance().displayImage(adSplashData.getThumb(), mContentImgView, options, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    if(loadedImage != null) {

                                        double height = loadedImage.getHeight();
                                        double width = loadedImage.getWidth();
                                        double screenWidth = manage.getDefaultDisplay().getWidth();
                                        // Scales the height so the image fills the screen width at
                                        // its aspect ratio: a 750x1000 image on a 1080 px screen
                                        // gives 1080 / 750 * 1000 = 1440.
                                        int viewHeight = (int) (screenWidth / width * height);
                                        ImageView imageView = (ImageView) view;
                                        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                                        layoutParams.height = viewHeight;
                                        imageView.setLayoutParams(layoutParams);
                                        imageView.setImageBitmap(loadedImage);
                                    }
                                }
                            });
                    	mContentImgView.setOnClickListener(new View.OnClickListener() {
        					
        					@Override
        					public void onClick(View v) {
								// Ignores fast repeated taps, and taps made after the user has
								// already skipped.
								if (Utils.isFastDoubleClick() || isSkipped) {
									return;
								}
        						int type = adSplashData.getType();
        						String action = adSplashData.getAction();
        						StringBuilder builder = new StringBuilder();
        						// For an activity ad, the action holds a class simple name,
        						// optionally followed by "?"; the name is prefixed with the
        						// package and loaded by reflection.
        						if (type == HomeBannerDetailData.TYPE_ACTIVITY) {// 活动
									String sid = "";
									String activityName;
		                        	if (action.indexOf("?") != -1) {
		                                // ShaiShaiTopicActivity?sid=123456
		                                String[] array = action.split("\\?");
		                                activityName = array[0];
		                                if ("ShaiShaiTopicActivity".equals(activityName)) {
		                                    // For "ShaiShaiTopicActivity?sid=123456", array[1] is
		                                    // "sid=123456", and the split on "=" below yields
		                                    // 123456 for ShaiShaiTopicActivity.sid.
		                                    sid = array[1];
		                                }
		                            } else {
		                            	activityName = action;
		                            }
		                        	builder.append(_context.getPackageName()).append(".").append(activityName);
        							try {
        								// Set before launching so the countdown and handler
        								// routing stand down; reset when the class is not found so
        								// the timed switch can still run.
        								isClicked = true;
										Class<?> cls = Class.forName(builder.toString());
										Intent intent = new Intent(_context, cls);
										if ("ShaiShaiTopicActivity".equals(activityName)) {
											intent.putExtra("titile", adSplashData.getTitle());
											ShaiShaiTopicActivity.sid = Integer.valueOf(sid.split("=")[1]);
		                                }
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										_context.startActivity(intent);
									} catch (ClassNotFoundException e) {
										e.printStackTrace();
										isClicked = false;
									}

        						} else if (type == HomeBannerDetailData.TYPE_WEB) {// web
        							// A web ad opens TaskWebActivity with the action as its url
        							// extra and the ad title.
        							isClicked = true;
        							builder.append(action);
        							Intent intent = new Intent(_context, TaskWebActivity.class);
        							intent.putExtra("url", builder.toString());
        							intent.putExtra("title", adSplashData.getTitle());
        							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        							_context.startActivity(intent);
        						} else if (type == HomeBannerDetailData.TYPE_GROUP) {
									isClicked = true;
        							Intent intent = new Intent();
        		                    intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + action));
        		                    try {
        		                    	_context.startActivity(intent);
        		                    } catch (Exception e) {
										isClicked = false;
        		                    }
        						}
        					}
        				});
                    	// 刷新倒计时
                    	changeTimerTxt(SECONDS);
	                    // Shows 3, then 2 after one second, then 1; at the third tick it calls
	                    // finalSwitchActivity. With the 500 ms start delay, this is about 3.5 s
	                    // after resume.
	                    mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								SECONDS--;
								if (SECONDS <= 0) {
									finalSwitchActivity(isWelcome);
								} else {
									changeTimerTxt(SECONDS);
									mHandler.postDelayed(this, 1 * 1000);
								}
							}
						}, 1 * 1000);
                	} else {
                		mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								finalSwitchActivity(isWelcome);
							}
						}, 3 * 1000);
                	}
					
                    
                } else {
                	mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							finalSwitchActivity(isWelcome);
						}
					}, 3 * 1000);
                }
			}
		}, 500);
	}
	
	/**
	 * Acts only for a user who has seen the welcome screen and is logged in, and only if they have
	 * not clicked or skipped. With flush set it goes home; otherwise checkJumpSelect runs. All
	 * other states are left to the handler message.
	 */
	private void finalSwitchActivity(boolean isWelcome) {
		if (isWelcome && Preferences.getInstance().isLogin() && Preferences.getInstance().getUserFlush()) {
			if (!isClicked && !isSkipped) {
            	gotoHomeActivity();
			}
        } else if (isWelcome && Preferences.getInstance().isLogin() && !Preferences.getInstance().getUserFlush()) {
        	if (!isClicked && !isSkipped) {
				checkJumpSelect();
        	}
        }
	}
	
	/**
	 * Opens HomeActivity only when event, tag and a QQ or Wx value are all stored. Otherwise it
	 * does nothing, and the handler message opens the missing setup screen.
	 */
	private void checkJumpSelect() {
		Intent intent2 = null;
		boolean gameNumber = false;
        if (!TextUtils.isEmpty(Preferences.getInstance().getUserQQ())) {
            gameNumber = true;
        }
        if (!TextUtils.isEmpty(Preferences.getInstance().getUserWx())) {
            gameNumber = true;
        }
		if (!TextUtils.isEmpty(Preferences.getInstance().getUserEvent())
				&& !TextUtils.isEmpty(Preferences.getInstance().getUserTag()) && gameNumber) {
			intent2 = new Intent(LogoActivity.this, HomeActivity.class);
		}
		if (intent2 != null) {
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent2);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			finish();
		}
	}
	
	/**
	 * Replaces the whole task with HomeActivity, so Back does not return to the splash.
	 */
	private void gotoHomeActivity() {
		Intent intent = new Intent(LogoActivity.this, HomeActivity.class);
		// CLEAR_TASK only takes effect together with NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		finish();
	}
	
	 /**
	  * Values of zero or below leave the text unchanged; 2 displays "2S跳过".
	  */
	 private void changeTimerTxt(int second) {
    	 if (second > 0) {
    		 StringBuilder builder = new StringBuilder();
    		 String format = "S跳过";
             builder.append(second).append(format);
             mTxtTimerView.setText(builder.toString());
    	 }
     }
}
