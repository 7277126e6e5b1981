/*
 * Watches whether a given app stays running long enough, and broadcasts the outcome on the
 * APPOPENRECEIVER action with status "true" or "false". onStartCommand reads packageName and
 * openTime in seconds, puts the service in the foreground and posts a check to mHandler every
 * spaceTime milliseconds. Each check calls appIsOpen. On Lollipop and later, that scans running
 * processes; earlier versions read the top task's activity. The fields startTime, endTime and
 * waitNum carry the timing from one check to the next. Success needs more than openTime of checks
 * that see the app, and maxWaitNum misses in a row end with failure.
 */
package com.selvaren.app.utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jaredrummler.android.processes.ProcessManager;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.selvaren.app.R;
import com.selvaren.app.bean.TaskInfo;

import java.util.ArrayList;
import java.util.List;

public class AppOpenService extends Service{

	private Context mContext; 
	private String packageName ;
	private long startTime ;
	private long endTime ;
	private int waitNum ;
	/**
	 * One intent is reused for every result; each broadcast overwrites its status extra.
	 */
	private Intent resultIntent = new Intent("com.selvaren.app.APPOPENRECEIVER");
	private int openTime;
	/**
	 * Delay between checks, in milliseconds.
	 */
	private long spaceTime = 5000;
	
	// 最大等待次数
	private int maxWaitNum = 3;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		mContext = this;
		startTime = 0;
		endTime = 0;
		waitNum = 0;
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancels checks left from an earlier start, so a new command restarts the watch instead
		// of running two loops side by side.
		mHandler.removeCallbacksAndMessages(null);
		packageName = intent.getStringExtra("packageName");
		openTime = intent.getIntExtra("openTime", 0);
		startTime = 0;
		endTime = 0;
		// A missing package name or an openTime of 0 fails at once, and no check is scheduled.
		if( !TextUtils.isEmpty(packageName) && openTime != 0 ){
			mHandler.sendEmptyMessageDelayed(0,spaceTime);
		}else{
			resultIntent.putExtra("status", "false");
			Log.e("xinplus", "领取奖励失败！");
			sendBroadcast(resultIntent);
		}
		Notification notification = new Notification(R.drawable.ic_launcher, "心加", System.currentTimeMillis());
		PendingIntent pendingintent=PendingIntent.getActivity(this, 0, new Intent(), 0);
		notification.setLatestEventInfo(this, "正在进行任务", "请保持程序在后台运行", pendingintent);
		// The service goes foreground in both branches, even right after a failure broadcast.
		startForeground(0x111, notification); 
		// A restart after the system kills the service delivers this intent again, never null.
		return Service.START_REDELIVER_INTENT;
	}
	
	private boolean appIsOpen(){
		
		boolean appIsOpen = false;
		// Without a network connection the check counts as a miss, the same as the app not
		// running.
		if( TextUtils.isEmpty(packageName) || !NetUtil.isNetworkConnected(mContext) ){
			return appIsOpen;
		}
		
		// Only the first check after a start or a miss sets the start of the timed span; later
		// checks leave it unchanged.
		if( startTime == 0 ){
			startTime = System.currentTimeMillis();
		}
		
		if( Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP){
			appIsOpen = getTaskInfosForCheck(mContext, packageName);
			if( appIsOpen ) Log.e("xinplus",packageName+"");
		}else{
			String name = getTopActivity();
			// ComponentName's string form looks like ComponentInfo{com.a/com.a.Main}. Taking the
			// text between '{' and the last character and splitting on '/' gives [com.a,
			// com.a.Main], and only the package part is compared.
			String []strs = name.substring(name.indexOf("{")+1,name.length()-1).split("/");
			if( strs.length >= 2 ) Log.e("xinplus",strs[0]+","+strs[1]+ " time:"+startTime+"/"+openTime);
			if( packageName.equals(strs[0]) ) appIsOpen = true;
		}

		return appIsOpen;
	}
	
	public String getTopActivity() {
	    ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
	    if (runningTaskInfos != null)
	        return (runningTaskInfos.get(0).topActivity).toString();
	    else
	        return null;
	}
	
	/**
	 * Returns true when any running process is named exactly packageName, so a process named like
	 * com.a:remote alone does not match com.a.
	 */
	public static boolean getTaskInfosForCheck(Context context,String packageName){  
	    //得到ActivityManager  
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
	    //得到PackageManager  
	    PackageManager pm = context.getPackageManager();  
	    //得到当前正在运行的进程  
	    List<AndroidAppProcess> processInfos = ProcessManager.getRunningAppProcesses();  
	  
	    //遍历所有进程  
	    for(AndroidAppProcess processInfo: processInfos){  
	        String packname = processInfo.name;  
	        if( packageName.equals(packname) ){ return true; }
	    } 
	    return false;
	}  
	
	/**
	 * 获取进程列表
	 */
	public static List<TaskInfo> getTaskInfos(Context context){  
	    //得到ActivityManager  
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
	    //得到PackageManager  
	    PackageManager pm = context.getPackageManager();  
	    //得到当前正在运行的进程  
	    List<AndroidAppProcess> processInfos = ProcessManager.getRunningAppProcesses();  
	    //创建一个集合  
	    List<TaskInfo> taskinfos = new ArrayList<TaskInfo>();  
	    //遍历所有进程  
	    for(AndroidAppProcess processInfo: processInfos){  
	        //创建TaskInfo  
	        TaskInfo taskinfo = new TaskInfo();  
	        //得到包名  
	        String packname = processInfo.name;  
	        // Memory is the process's total private dirty size, which Android reports in
	        // kilobytes; multiplying by 1024 gives bytes, e.g. 2048 KB becomes 2,097,152.
	        taskinfo.setPackname(packname);  
	        //得到该包名所占内存  
	        long memsize = am.getProcessMemoryInfo(new int[]{processInfo.pid})[0].getTotalPrivateDirty() * 1024l;  
	        //设置该包名所占内存  
	        taskinfo.setMemsize(memsize);  
	        //设置图标和程序名字  
	        //通过PackageManager得到ApplicationInfo  
	        try {  
	            ApplicationInfo applicationInfo = pm.getApplicationInfo(packname, 0);  
	            //得到图标  
	            Drawable icon = applicationInfo.loadIcon(pm);  
	            taskinfo.setIcon(icon);  
	            //得到程序名字  
	            String name = applicationInfo.loadLabel(pm).toString();  
	            taskinfo.setName(name);  
	  
	            //得到tag  
	            if((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0){//用户进程  
	                // A clear FLAG_SYSTEM bit marks an app the user installed.
	                taskinfo.setUserTask(true);  
	            }else{  
	                taskinfo.setUserTask(false);  
	            }  
	        } catch (PackageManager.NameNotFoundException e) {  
	            // When the package has no installed app info, the entry falls back to the package
	            // name and a stub icon, and userTask is not set.
	            e.printStackTrace();  
	            //设置默认图标和程序名字  
	            taskinfo.setName(packname);  
	            Drawable icon = context.getResources().getDrawable(R.drawable.ic_stub);  
	            taskinfo.setIcon(icon);  
	        }  
	  
	        //将taskinfo添加到集合中去  
	        if(taskinfo != null){  
	            // Each process yields one entry, including those whose app info lookup failed.
	            taskinfos.add(taskinfo); //将对象添加到集合中  
	        }  
	    }  
	    return taskinfos;  
	}  
	
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// With openTime 10, the first check 5 s after the start sets startTime. Later
				// checks see endTime 0, 5, 10 and then 15 s past it. Only 15000 exceeds 10000
				// strictly, so success takes about 20 s from the start command.
				boolean isOpen = appIsOpen();
				if( isOpen ){
					// A check that sees the app clears waitNum, so only consecutive misses count
					// toward maxWaitNum.
					waitNum = 0;
					endTime = System.currentTimeMillis();
					// The next check is queued before the threshold test, and the success branch
					// removes it again, so watching stops right after the broadcast.
					mHandler.sendEmptyMessageDelayed(0,spaceTime);
					if(endTime - startTime > openTime*1000){
						mHandler.removeCallbacksAndMessages(null);
						resultIntent.putExtra("status", "true");
						Log.e("xinplus", "领取奖励成功！");
						sendBroadcast(resultIntent);
					}
				}else{
					// With maxWaitNum 3, the first and second misses raise waitNum to 1 and 2 and
					// restart timing from now. A third miss in a row gives 3, which is not below
					// 3, and fails.
					if( waitNum + 1 < maxWaitNum ){
						waitNum++;
						startTime = System.currentTimeMillis();
						mHandler.sendEmptyMessageDelayed(0,spaceTime);
						Log.e("xinplus", "当前等待次数："+waitNum);
					}else{
						mHandler.removeCallbacksAndMessages(null);
						resultIntent.putExtra("status", "false");
						Log.e("xinplus", "领取奖励失败！");
						sendBroadcast(resultIntent);
					}
				}
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		if(mHandler!=null){
			// Drops pending checks so none runs after the service is destroyed.
			mHandler.removeCallbacksAndMessages(null);
		}
		stopForeground(true);
		super.onDestroy();
	}
	
}
