/*
 * Downloads and shows the fast-handling image of an accident. initView looks up the views and
 * starts downPic. downPic takes the URL from the resbookimgurl extra, names the target file after
 * the current time and asks AsyncHttpUtil.downFile_post to fetch it. The callbacks toggle the
 * progress bar and, on success, decode the saved file into the DragImage. On failure they offer a
 * dialog whose positive button calls downPic again.
 */
package com.lanleza.driving.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lanleza.driving.common.Constants;
import com.lanleza.driving.dialog.MyDialog;
import com.lanleza.driving.util.AsyncHttpUtil;
import com.lanleza.driving.view.DragImage;
import com.lanleza.driving_simple.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 
 * 功能描述：事故快处信息
 *
 */
public class AccidentFastInfoActivity extends BaseActivity{
	private ImageView iv_return;				//返回键
	private DragImage iv_fast_info;				//快处图片
	private ProgressBar pb;						//图片加载进度值
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindow(true, true);
		setContentView(R.layout.accident_fast_info);
		initView();
		// initDB is empty; the download is started from initView, after pb and iv_fast_info are
		// assigned, so the callbacks can reach both views.
		initDB();
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			finish();
			break;
		default:
			break;
		}
		finish();
	}

	@Override
	public void initView() {
		iv_return = (ImageView) findViewById(R.id.iv_return);
		pb=(ProgressBar) findViewById(R.id.pb);
		//点击事件
		iv_return.setOnClickListener(this);
		//图片
		iv_fast_info = (DragImage) findViewById(R.id.iv_fast_info);
		//快处图片加载
		downPic();
	}
	@Override
	public void initDB() {
		
	}
	
	// 下载照片接口
	public void downPic() {
		// 获取地址名
		String address = getIntent().getStringExtra("resbookimgurl");
		// 获取时间
		DateFormat format = new DateFormat();
		// Each call, including each retry, builds a fresh name from the current time, so a retry
		// asks for a different file name than the attempt that failed.
		final String filename = format.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
		System.out.println("address=" + address);
		System.out.println("filename=" + filename);
		// 异步请求
		new AsyncHttpUtil(mActivity).downFile_post(address, filename, new AsyncHttpUtil.AsynyDownloadInterface() {
					@Override
					public void onSuccess(Bundle bundle) {
						System.out.println("照片加载成功");
						// 下载成功关闭
						if(pb!=null){
							// pb is shown in onStart and hidden again on both success and failure.
							pb.setVisibility(View.GONE);
						}
						// 设置照片
						if(iv_fast_info!=null){
							// The decode path is Constants.MYINFOPATH plus the same filename
							// passed to downFile_post, so the two must stay in step.
							iv_fast_info.setImageBitmap(BitmapFactory.decodeFile(Constants.MYINFOPATH + filename));
						}
					}

					@Override
					public void onProgress(int totalSize, int bytesWritten) {

					}

					@Override
					public void onStart() {
						if(pb!=null){
							pb.setVisibility(View.VISIBLE);
						}
						System.out.println("开始加载照片");
					}

					@Override
					public void onFailure() {
						// 下载失败显示对话框，是否重新尝试
						if(pb!=null){
							pb.setVisibility(View.GONE);
						}
						new MyDialog().creatDialog("图片下载失败是否重新尝试", "是", "否", mActivity, new MyDialog.DialogImp() {
							
							@Override
							public void setPosotive() {
								// Retrying calls downPic again from the top, which re-reads the
								// extra and builds a new filename.
								downPic();
							}
							
							@Override
							public void setNegative() {
								
							}
							
							@Override
							public void onCancel() {
								
							}
						}).show();
					}
				}, 2);
	}
}
