/*
 * Shows a task's sample picture next to the user's own picture, and lets the user pick a local
 * image, preview it, zip it and upload it for the task. onCreate reads the TaskDetailBean from the
 * "data" extra. initView binds the widgets, and initData then sets the screen from the task's
 * status. Tapping the picture opens SelectTaskPicActivity for a result, and onActivityResult
 * stores the chosen path in imgUrl. The submit button passes imgUrl to sendUploadImages. A
 * successful upload sets isUploadImage, so the back key and the return button then report
 * RESULT_OK to the caller.
 */
package com.selvaren.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.selvaren.app.bean.BaseObject;
import com.selvaren.app.bean.TaskDetailBean;
import com.selvaren.app.net.HttpRequest;
import com.selvaren.app.net.ResponseXListener;
import com.selvaren.app.utils.FileUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片提交任务页面
 */
public class TaskPictureActivity extends SherlockFragmentActivity implements View.OnClickListener {
	private Context mContext;
	private Resources mRes;
	private ImageView mImgSample;
	private ImageView mImgMyIcon;
	private LinearLayout mLayoutStatus;
	private TextView mTxtImgTip;
	private TextView mTxtStatus;
	private Button mBtnSubmit;
	private Button mBtnBack;
	
	private TaskDetailBean mData;
	/**
	 * Applied only to the local preview in onActivityResult; the server images in initData are
	 * shown without these options.
	 */
	private DisplayImageOptions options;
	
	private final String FILE_PRE = "image";
	/**
	 * Fixed once per activity instance and used both as the zip folder name and as the zip's base
	 * name; a clock value of 12345 gives "image12345".
	 */
	private String mPrintDir = FILE_PRE + System.currentTimeMillis();
	private final int REQUEST_CODE_SELECT_PIC = 1;
	
	public static final String TAG_DATA_TASK_DETAIL = "tag_data_task_detail";
	
	/**
	 * Set only in the upload success callback, and read on leaving to decide whether RESULT_OK is
	 * returned.
	 */
	private boolean isUploadImage = false;
	/**
	 * Local file path of the picked picture; while it is empty the submit button does nothing.
	 */
	private String imgUrl = "";
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_task_picture);
		mContext = this;
		mRes = getResources();
		
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.morentouxiang)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.morentouxiang)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(1))
				.build();
		
		//获取图片
		mData = (TaskDetailBean) getIntent().getSerializableExtra("data");
		
		// initData writes into the views, so initView has to run first.
		initView();
		initData();
	}
	
	/**
	 * 初始化view
	*/
	private void initView() {
		mBtnBack = (Button) findViewById(R.id.btn_return);
		mImgSample = (ImageView) findViewById(R.id.img_sample);
		mImgMyIcon = (ImageView) findViewById(R.id.img_submit);
		mLayoutStatus = (LinearLayout) findViewById(R.id.layout_status);
		mTxtImgTip = (TextView) findViewById(R.id.txt_img_tip);
		mTxtStatus = (TextView) findViewById(R.id.txt_submit_status);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit_img);
		
		mImgMyIcon.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		if (mData != null) {
			if (!TextUtils.isEmpty(mData.getImage())) {
				ImageLoader.getInstance().displayImage(mData.getImage(), mImgSample);
			}
			
			if (!TextUtils.isEmpty(mData.getMyImage())) {
				ImageLoader.getInstance().displayImage(mData.getMyImage(), mImgMyIcon);
			}
			
			// Status 1 and 2 hide the tip and the status row and relabel the submit button. Status
			// 0 depends on whether a submitted image exists, and any other status leaves the
			// layout as inflated.
			if (mData.getStatus() == 1) {
				mTxtImgTip.setVisibility(View.GONE);
				mBtnSubmit.setText(R.string.str_task_examine_doing);
				mLayoutStatus.setVisibility(View.GONE);
			} else if (mData.getStatus() == 2) {
				mTxtImgTip.setVisibility(View.GONE);
				mBtnSubmit.setText(R.string.str_task_examine_fail);
				mLayoutStatus.setVisibility(View.GONE);
			} else if (mData.getStatus() == 0) {
				// With no image yet, the tip and the submit button show; otherwise the submit
				// button hides and the row shows the success text.
				if (TextUtils.isEmpty(mData.getMyImage())) {
					mTxtImgTip.setVisibility(View.VISIBLE);
					
					mLayoutStatus.setVisibility(View.GONE);
					mBtnSubmit.setVisibility(View.VISIBLE);
				} else {
					mTxtImgTip.setVisibility(View.GONE);
					mBtnSubmit.setVisibility(View.GONE);
					mLayoutStatus.setVisibility(View.VISIBLE);
					mTxtStatus.setText(R.string.str_task_examine_success);
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the ACTION_DOWN of back is consumed; returning true skips the default back handling
		// so the slide-out animation runs.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			if (isUploadImage) {
				setResult(RESULT_OK);
			}
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
        }else{
        	return super.onKeyDown(keyCode,event);
        }
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			if (isUploadImage) {
				setResult(RESULT_OK);
			}
			finish();
			break;
		case R.id.img_submit:
			// The picker opens only while the server has no image for this task. After that, or
			// without task data, tapping the picture does nothing.
			if (mData != null && TextUtils.isEmpty(mData.getMyImage())) {
				// 选择图片
				Intent selectPic = new Intent(this, SelectTaskPicActivity.class);
				startActivityForResult(selectPic, REQUEST_CODE_SELECT_PIC);
			}
			break;
		case R.id.btn_submit_img: //图片提交
			// Ignored until a picture has been picked in onActivityResult.
			if (!TextUtils.isEmpty(imgUrl)) {
				sendUploadImages(imgUrl);
			}
			break;
		}
	}
	
	/**
	 * 发送上传图片
	 * 
	 * @param resultUrl 图片路径
	*/
	private void sendUploadImages(String resultUrl) {
		// The non-cancellable dialog is removed in each upload callback, and directly when zipping
		// reports failure.
		DialogHelper.loadingDialog(mContext, mContext.getString(R.string.str_uploading), false, null);
		List<String> resultList = new ArrayList<String>();
		resultList.add(resultUrl);

		// The path built below must match where fileToZip writes; for "image12345" it is APP_PATH
		// + "image12345/image12345.zip".
		boolean flag = FileUtils.fileToZip(resultList, FileUtils.APP_PATH + mPrintDir, mPrintDir);
		if (flag) {
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append(FileUtils.APP_PATH).append(mPrintDir);
			strBuilder.append("/").append(mPrintDir);
			strBuilder.append(".zip");

			File zipFile = new File(strBuilder.toString());
			try {
				String taskId = mData.getGid();
				HttpRequest.uploadTaskImg(taskId, zipFile, new ResponseXListener<BaseObject>() {

					@Override
					public void onSuccess(BaseObject t) {
						DialogHelper.removeLoadingDialog();
						// Switches the screen to the same state initData shows for status 0 with
						// an existing image.
						isUploadImage = true;
						// 删除本地压缩文件
						FileUtils.deleteDir();
						Toast.makeText(mContext, R.string.str_upload_success, Toast.LENGTH_SHORT).show();
						mTxtImgTip.setVisibility(View.GONE);
						mBtnSubmit.setVisibility(View.GONE);
						mLayoutStatus.setVisibility(View.VISIBLE);
						mTxtStatus.setText(R.string.str_task_examine_success);
					}

					@Override
					public void onError(BaseObject t) {
						Toast.makeText(mContext, t.getErrorMsg(), Toast.LENGTH_SHORT).show();
						DialogHelper.removeLoadingDialog();
					}

					@Override
					public void onFail(BaseObject t) {
						Toast.makeText(mContext, "2131100168" + t.getErrorMsg(), Toast.LENGTH_SHORT).show();
						DialogHelper.removeLoadingDialog();
					}
				});
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			DialogHelper.removeLoadingDialog();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled picker leaves imgUrl and the preview as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_SELECT_PIC:
				String selectUrl = data.getStringExtra("img_url");
				// 将本地截图赋值给提交图片
				imgUrl = selectUrl;
				mTxtImgTip.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage("file://" + selectUrl, mImgMyIcon, options);
				
				break;
			}
		}
	}
}
