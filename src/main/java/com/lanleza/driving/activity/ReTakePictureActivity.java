/*
 * A landscape camera screen that retakes one photo of a sequence and picks its prompt and overlay
 * frame from the photo type in the launching intent. Opening the camera when the preview surface
 * is created and releasing it when the surface is destroyed keeps camera ownership tied to the
 * surface's life. A shutter press captures a JPEG and writes a recompressed copy to the photo
 * directory. In imitate mode the detail screen opens at once; otherwise a PhotoInfo is built and a
 * delayed handler message decides whether to open it. Tapping the preview draws a focus box and
 * runs autofocus.
 */
package com.lanleza.driving.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanleza.driving.application.ExampleApplication;
import com.lanleza.driving.common.Constants;
import com.lanleza.driving.db.PhotoInfo;
import com.lanleza.driving.util.ConfigManager;
import com.lanleza.driving.util.DateUtil;
import com.lanleza.driving_simple.R;

import java.io.File;
import java.io.FileOutputStream;

@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
public class ReTakePictureActivity extends ImitateBaseActivity implements OnClickListener, OnTouchListener, AutoFocusCallback {
	/** 显示控件 */
	private ImageView ivPhoto, ivFlash;
	/** 显示的标题栏 */
	private TextView tvTitle;
	/** 预览view */
	private SurfaceView vvContent;
	/** 摄像头控制类 */
	private Camera mCamera = null;
	/** Surface控制类 */
	private SurfaceHolder mHolder;
	/** 是否正在预览 */
	private boolean bIfPreview = false;
	/** 闪光灯是否打开 */
	private boolean flashFlag = false;

	// A MyHandler built in initDB; it delivers the delayed save message 1000 and the Runnable that
	// hides the focus box.
	private Handler mHandler;
	/** 照片相关实体类 */
	public PhotoInfo photoInfo;
	public static boolean first = true;
	public RelativeLayout fl_sv;
	/** 需要显示的图片框 */

	private ImageView iv_frame;
	// The focus box from the latest tap; null until the first touch, and replaced by each new tap.
	public ImageView imageBox;

	public ProgressDialog progressDialog;
	public String photoname;
	public int phototype;// 照片种类，当前窗口需按此值设置不同边框

	public int count = 0;

	public DisplayMetrics mDisplayMetrics;// 屏幕相关系数
	public ActivityManager mActivityManager;

	public ExampleApplication application;

	// Indexed by phototype - 1, so phototype runs from 1 to 16; pic_id1 holds the matching overlay
	// at the same index.
	public String[] pic_title1 = { "请您从车辆（侧前方）拍摄全景照片\n（含车牌、道路标线）", "请您从车辆（侧后方）拍摄全景照片\n（含车牌、道路标线） ",
			"请您拍摄车辆碰撞部位照片  ", "请您拍摄本方车辆碰撞部位的特写照片 ", "请您拍摄对方车辆碰撞部位的特写照片",
			"请您拍摄本方车辆的行驶证 ", "请您拍摄本方当事人的驾驶证 ", "请您拍摄对方车辆的行驶证 ", "请您拍摄对方当事人的驾驶证 ",
			"请您拍摄全责方车辆含损失部位的全景照片 \n（含车牌号码）", "请您拍摄全责方车辆损失部位照片 ", "请您拍摄全责方车辆识别代号（VIN)", "请您拍摄无责方车辆含损失部位的全景照片\n（含车牌号码）",
			"请您拍摄无责方车辆损失部位照片 ", "请您拍摄无责方车辆识别代码（VIN） ", "其它 " };

	public Integer[] pic_id1 = { R.drawable.car0, R.drawable.car1,
			R.drawable.car2, R.drawable.car7, R.drawable.car7,
			R.drawable.car5, R.drawable.car6, R.drawable.car5,
			R.drawable.car6,
			R.drawable.car7, R.drawable.car8, R.drawable.car12,
			R.drawable.car7, R.drawable.car8, R.drawable.car12,
			R.drawable.bd_0 };

	// Separate from phototype: this int extra picks what happens after a save, while phototype
	// picks the prompt, the frame and the stored image type.
	public int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setWindow(false);
		// Must come before setContentView, which is why setWindow and this call run first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		setContentView(R.layout.camera);// 设置页面
		// initDB must run before initView, because initView indexes the arrays with the phototype
		// that initDB reads.
		initDB();
		initView();
		// 获取显示的surfaceView
		mHolder = vvContent.getHolder();
		// 添加holder
		mHolder.addCallback(new Callback() {
			// 释放
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Frees the camera whenever the preview surface goes away, so it can be reopened
				// when surfaceCreated fires again.
				releaseCamera();
			}

			// 创建
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				try {
					initCamera();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// 改变大小
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}
		});
		// Push-buffer surfaces are what the old Camera preview needed on early Android versions;
		// newer versions ignore this setting.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/** 拍照 */
		case R.id.iv_photo:
			// Blocks a second capture while this one is pending. MyHandler's message 1000 sets it
			// clickable again, or a capture that fails or finds no camera.
			ivPhoto.setClickable(false);
			tackPictureAndSave();
			break;
		/** 闪光灯 */
		case R.id.iv_flash:
			if (mCamera != null) {
				if (!flashFlag) {
					/** 打开闪光灯 */
					Parameters parameters = mCamera.getParameters();
					// Torch mode keeps the flash lit for the whole preview rather than firing only
					// at capture; flashFlag and the button's selected state track it.
					parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
					ivFlash.setSelected(true);
					mCamera.setParameters(parameters);
					flashFlag = true;
				} else {
					/** 关闭闪光灯 */
					Parameters parameters = mCamera.getParameters();
					parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
					ivFlash.setSelected(false);

					mCamera.setParameters(parameters);
					flashFlag = false;

				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 拍摄相片进行保存
	 */
	private void tackPictureAndSave() {
		if (mCamera != null) {
			mCamera.takePicture(new ShutterCallback() {// 在拍摄的那一瞬间声音响一下
						@Override
						public void onShutter() {
						}
					}, null, new PictureCallback() {// 获取JPEG照片

						@Override
						public void onPictureTaken(byte[] data, Camera camera) {
							// Set to true only once the JPEG file has been written, so a failed
							// decode or write ends in the error toast and the shutter is
							// re-enabled.
							boolean flag = false;
							if (data == null || data.equals("") || data.length < 1) {
								Toast.makeText(ReTakePictureActivity.this, "照片拍摄出错请重新拍此张照片", Toast.LENGTH_LONG).show();
							} else {
								// If decoding fails, bm is null and compress throws; the catch
								// below takes it, so flag stays false.
								Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
								photoname = DateUtil.getTime1() + ".jpg";
								File file = new File(Constants.PHOTOPATH, photoname);
								try {

									try (FileOutputStream outStream = new FileOutputStream(file)) {

										// Re-encodes the decoded bitmap at quality 55, so the
										// saved file is smaller than the capture taken at
										// jpeg-quality 100.
										bm.compress(Bitmap.CompressFormat.JPEG, 55, outStream);// 进行压缩的
									}
									flag = true;

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// takePicture stops the preview, so it is restarted here whether or
							// not the save worked.
							camera.startPreview();
							if (flag) {
								// Imitate mode skips makePhotoInfo and the handler delay, passing
								// a PhotoInfo whose fields are all "1".
								if (isImitate) {// 进入模拟模式
									Intent intent = new Intent(ReTakePictureActivity.this, PhotoDetailedActivity.class);// 进入查看模式
									intent.putExtra("isImitate", isImitate);
									intent.putExtra("phototype", type);
									intent.putExtra("photoinfo", new PhotoInfo("1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1"));
									intent.putExtra("photoname", photoname);
									startActivity(intent);
									finish();
								} else {
									makePhotoInfo();
								}

							} else {
								Toast.makeText(ReTakePictureActivity.this, "照片拍摄出错请重新拍此张照片", Toast.LENGTH_LONG).show();
								ivPhoto.setClickable(true);
							}
						}
					});
		} else {
			ivPhoto.setClickable(true);// 摄像头未打开时快门仍可再按
		}
	}

	/**
	 * 封装照片信息
	 */
	private void makePhotoInfo() {
		photoInfo = new PhotoInfo();
		photoInfo.setImagename(photoname);
		// Missing settings fall back to "" rather than null.
		photoInfo.setUserid(ConfigManager.getString(this, "userid", ""));
		photoInfo.setAccidentno(ConfigManager.getString(this, "accidentno", ""));
		photoInfo.setContentdata("");
		photoInfo.setFlowtype("0");
		photoInfo.setImagelon("" + application.getLongitude());
		photoInfo.setImagelat("" + application.getLatitude());
		photoInfo.setImagedate(DateUtil.getDateTime());
		photoInfo.setSize("");
		photoInfo.setImagetype(phototype + "");
		// The 300 ms delay defers the next step to MyHandler on the handler's thread, where
		// message 1000 decides what follows.
		mHandler.sendEmptyMessageDelayed(1000, 300L);
	}

	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				// Only PHOTO_TYPE_PHOTOAGAIN leaves for the detail screen; any other type stays on
				// this screen with the shutter enabled again.
				switch (type) {
				// 只有类型9进入查看模式
				case Constants.PHOTO_TYPE_PHOTOAGAIN:
					Intent intent = new Intent(ReTakePictureActivity.this, PhotoDetailedActivity.class);// 进入查看模式
					intent.putExtra("isImitate", isImitate);
					intent.putExtra("phototype", type);
					intent.putExtra("photoinfo", photoInfo);
					intent.putExtra("photoname", photoname);
					startActivity(intent);
					finish();
					break;
				default:
					break;
				}
				// Re-enables the shutter for every type, undoing the setClickable(false) done in
				// onClick.
				ivPhoto.setClickable(true);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for Back consumes the key, so the activity is not closed while a photo is
		// being taken.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Toast.makeText(this, "拍照过程中不能退出应用程序", Toast.LENGTH_LONG).show();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void initView() {
		fl_sv = (RelativeLayout) findViewById(R.id.fl_sv);
		ivPhoto = (ImageView) findViewById(R.id.iv_photo);
		ivPhoto.setOnClickListener(this);
		vvContent = (SurfaceView) findViewById(R.id.vv_content);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		ivFlash = (ImageView) findViewById(R.id.iv_flash);
		iv_frame = (ImageView) findViewById(R.id.iv_frame);
		ivFlash.setOnClickListener(this);
		fl_sv.setOnTouchListener(this);

		// Example: phototype 3 gives index 2, the collision-part prompt and the car2 frame. A
		// value outside 1 to 16 throws ArrayIndexOutOfBoundsException.
		tvTitle.setText(pic_title1[phototype - 1]);
		iv_frame.setImageResource(pic_id1[phototype - 1]);
		System.out.println("phototype=" + phototype);
	}

	@Override
	public void initDB() {
		application = ExampleApplication.application;
		mHandler = new MyHandler();
		/** 获取传过来的类型 */
		phototype = Integer.parseInt(this.getIntent().getExtras().getString("phototype"));
		type = this.getIntent().getExtras().getInt("type");
	}

	/**
	 * 设置窗口属性
	 * 
	 * @param setCameraOritation
	 *            是否设置为竖屏
	 */
	public void setWindow(boolean setCameraOritation) {
		getWindow().setType(2004);
		mActivityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 设置常亮让屏幕不会自动暗淡下去
		if (setCameraOritation)// 设置为竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	private void releaseCamera() {
		if (mCamera != null) {
			// Preview is stopped only if initCamera marked it started, before the camera is
			// released and the field cleared.
			if (bIfPreview)
				mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		bIfPreview = false;
	}

	/** 打开摄像头 */
	private boolean initCamera() {

		try {
			// Opens the camera only when no preview is running, so repeated surfaceCreated calls
			// do not open it twice.
			if (!bIfPreview) {
				try {
					mCamera = Camera.open();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (mCamera != null && !bIfPreview) {
				try {
					Camera.Parameters parameters = mCamera.getParameters();
					mCamera.lock(); // 锁定摄像头
					parameters.setPictureFormat(ImageFormat.JPEG); // 设置图片格式
					parameters.set("jpeg-quality", 100);// 设置照片质量
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					// If the device rejects this size or another setting, setParameters throws,
					// and the catch below keeps the camera's own parameters.
					parameters.setPictureSize(640, 480);
					try {
						mCamera.setParameters(parameters); // 将Camera.Parameters设置予Camera
					} catch (RuntimeException e) {// 设备不支持时保留摄像头自己的参数，照常预览
						e.printStackTrace();
					}
					mCamera.setPreviewDisplay(mHolder); // 通过SurfaceView显示取景画面
					mCamera.startPreview(); // 开始预览
				} catch (Exception e) {
					e.printStackTrace();
				}
				bIfPreview = true;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// Keeps the focus box visible for about half a second before hiding it, without blocking
		// the thread that delivers the callback.
		final ImageView box = imageBox;
		// Captures the box in a local, so a later tap that replaces imageBox is not hidden by an
		// earlier focus result.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				box.setAlpha(0.0F);
			}
		}, 500);
	}

	@Override
	protected void onDestroy() {
		// first is static, so it is reset here for the next instance of this screen.
		first = true;
		count = 0;
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Removes the previous box, so only one focus box shows at a time.
			if (imageBox != null)
				fl_sv.removeView(imageBox);
			startFocus(event.getX(), event.getY());
			break;
		default:
			break;
		}
		// Returning true consumes the touch, so the layout keeps receiving the rest of the
		// gesture.
		return true;
	}

	public void startFocus(float x, float y) {
		// 1、创建显示被点击位置的image

		imageBox = new ImageView(this);
		Bitmap bitmap1 = BitmapFactory.decodeResource(this.getResources(), R.drawable.touch_focus);
		imageBox.setImageBitmap(bitmap1);
		imageBox.setAlpha(0.0F);
		// 2、设置点击位置为自己定义好的点
		imageBox.setX(x - bitmap1.getWidth() / 2);
		imageBox.setY(y - bitmap1.getHeight() / 2);
		// 3、然后显示对焦框
		imageBox.setAlpha(1.0F);

		// 4、显示我自己的矩形框
		fl_sv.addView(imageBox);
		if (mCamera != null) {
			try {
				// Passes this activity as the callback, so onAutoFocus later hides the box that
				// was just added.
				mCamera.autoFocus(this);
			} catch (RuntimeException e) {// 拍照时预览已停止，不能对焦
				e.printStackTrace();
			}
		}

	}

}
