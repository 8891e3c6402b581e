/*
 * Runs a landscape camera screen that takes one photo or a fixed series of photos, chosen by the
 * "type" extra stored in phototype. A shutter press disables the button and takes a picture. The
 * JPEG callback re-encodes the image into a timestamped file. takepicAfter then builds a PhotoInfo
 * record, advances count with the on-screen prompt and outline, and posts a message that MyHandler
 * handles TIME ms later: it starts the upload service and either re-enables the shutter or moves
 * to the next screen. The camera is opened when the preview surface is created and released when
 * it is destroyed, and the static first flag with count tracks progress through a police series.
 */
package com.lanleza.driving.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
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
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanleza.driving.application.ExampleApplication;
import com.lanleza.driving.common.AsynStateChange;
import com.lanleza.driving.common.AsynStateChange.StateChangeInterface;
import com.lanleza.driving.common.Constants;
import com.lanleza.driving.db.PhotoInfo;
import com.lanleza.driving.dialog.MyDialog;
import com.lanleza.driving.dialog.MyDialog.DialogImp;
import com.lanleza.driving.util.ConfigManager;
import com.lanleza.driving.util.DateUtil;
import com.lanleza.driving_simple.R;

import java.io.File;
import java.io.FileOutputStream;

@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
public class TakePictureActivity extends ImitateBaseActivity implements
		OnClickListener, android.view.View.OnTouchListener, AutoFocusCallback {
	// Holder of the preview surface; initCamera binds the camera's preview to it.
	private SurfaceHolder mHolder;
	// A MyHandler created in initDB on the UI thread, so the delayed step messages and the
	// focus-marker hide both run on that thread.
	private Handler mHandler;
	// Read from the "type" extra in initDB; it selects the prompt arrays, the record fields
	// written by makePhotoInfo and the screen opened after shooting.
	public int phototype;
	// File name of the most recent saved shot, a time string plus ".jpg"; makePhotoInfo and the
	// detail-screen intents read it, so it must be set before takepicAfter runs.
	public String photoname;
	private ImageView ivFlash;
	private ImageView ivReturn;
	// Null until surfaceCreated opens it and again after releaseCamera; shutter, flash and focus
	// code all check for null before using it.
	private Camera mCamera = null;
	// True once initCamera has set up an opened camera; it stops initCamera from opening the
	// camera again and tells releaseCamera whether to stop the preview.
	private boolean bIfPreview = false;
	// Tracks whether the flash button last requested torch mode, and matches the selected state of
	// ivFlash; initCamera's FLASH_MODE_OFF agrees with its false start value.
	private boolean flashFlag = false;
	// Static, so it survives across instances of this screen until onDestroy resets it; true
	// during the first nine-shot police series, false for the five-shot sets that follow.
	public static boolean first = true;
	// Zero-based index of the next shot in the current series; after the last shot it equals the
	// series length (9, 5, 3 or 6), which onClick and MyHandler use to detect that the series is
	// finished.
	public int count = 0;
	public DisplayMetrics mDisplayMetrics;
	public ActivityManager mActivityManager;
	// The "cartype" extra, 102 when the key is absent; the value 101 sends a finished
	// single-vehicle police series to the car list screen.
	public int type;
	// Delay in milliseconds between a saved shot and MyHandler's upload and navigation step.
	public static final int TIME = 2000;
	
	// Record for the latest shot, replaced by each makePhotoInfo call and passed to the upload
	// service and the detail screen.
	public PhotoInfo photoInfo;
	private ImageView ivPhoto;
	// Nine prompts for the first police series, indexed by count and paired by position with
	// pic_id1.
	public String[] pic_title1 = {
			"请您从车辆（侧前方）拍摄全景照片\n（含车牌、道路标线）",
			"请您从车辆（侧后方）拍摄全景照片\n（含车牌、道路标线） ",
			"请您拍摄车辆碰撞部位照片  ",
			"请您拍摄本方车辆碰撞部位的特写照片 ",
			"请您拍摄对方车辆碰撞部位的特写照片 ",
			"请您拍摄本方车辆的行驶证 ",
			"请您拍摄本方当事人的驾驶证 ",
			"请您拍摄对方车辆的行驶证 ",
			"请您拍摄对方当事人的驾驶证 " };

	// Five prompts for each later police set that starts after the dialog's negative choice,
	// paired with pic_id2.
	public String[] pic_title2 = { "请您从车辆（侧前方）拍摄全景照片 \n（含车牌、道路标线）",
			"请您从车辆（侧后方）拍摄全景照片\n（含车牌、道路标线） ", "请您拍摄车辆碰撞部位照片  ",
			"请您拍摄车辆行驶证 ", "请您拍摄当事人驾驶证 " };

	// Five prompts for the single-vehicle police series, paired with pic_id3.
	public String[] pic_title3 = { "请您从车辆（左前方）拍摄全景照片\n（含车牌）",
			"请您从车辆（右后方）拍摄全景照片\n（含车牌）", "请您拍摄车辆碰撞部位照片",
			"请您拍摄行驶证件照片", "请您拍摄驾驶证件照片" };

	// Six prompts shared by both insurance series; the three-shot series uses only indices 0 to 2.
	public String[] pic_title4 = { "请您拍摄全责方车辆含损失部位的全景照片 \n（含车牌号码）",
			"请您拍摄全责方车辆损失部位照片", "请您拍摄全责方车辆识别代号（VIN)",
			"请您拍摄无责方车辆含损失部位的全景照片\n（含车牌号码）", "请您拍摄无责方车辆损失部位照片",
			"请您拍摄无责方车辆识别代码（VIN）" };
	// Hint placed in tv_back when an insurance series reaches index 2, and index 5 in the six-shot
	// series; nothing here clears it afterwards.
	public String textback = "车辆识别代号常见于车辆风挡玻璃左下角";
	public RelativeLayout fl_sv;
	// Outline drawables shown in iv_frame; each pic_idN has the length and order of pic_titleN, so
	// one count value indexes both arrays.
	public Integer[] pic_id1 = { R.drawable.car0,R.drawable.car1,R.drawable.car2,
			R.drawable.car7, R.drawable.car7,R.drawable.car5,
			R.drawable.car6,R.drawable.car5,R.drawable.car6 };
	public Integer[] pic_id2 = { R.drawable.car0,R.drawable.car1,R.drawable.car2, R.drawable.car5,R.drawable.car6 };
	public Integer[] pic_id3 = { R.drawable.car9,R.drawable.car10,R.drawable.car11, R.drawable.car5,R.drawable.car6  };
	public Integer[] pic_id4 = { R.drawable.car7,R.drawable.car8,R.drawable.car12, R.drawable.car7,R.drawable.car8,R.drawable.car12  };

	// The current touch-focus marker; onTouch replaces it on each press and onAutoFocus hides it.
	public ImageView imageBox;

	private ImageView iv_frame;
	private TextView tv_back;
	private TextView tvTitle;
	private SurfaceView vvContent;
	public ExampleApplication application;

	public String h_city;
	public String h_taskno;
	public String h_winno;
	public String h_company;
	public String h_licenseno;
	public ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, because Android rejects feature
		// requests once content is set. initDB must run before initView because initView switches
		// on phototype.
		super.onCreate(savedInstanceState);
		setWindow(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera);
		initDB();
		initView();
		mHolder = vvContent.getHolder();
		// Ties the camera's lifetime to the preview surface: it opens on create and is released on
		// destroy, so leaving the screen frees the camera and returning reopens it.
		mHolder.addCallback(new SurfaceHolder.Callback() {
			public void surfaceDestroyed(SurfaceHolder holder) {
				releaseCamera();
			}

			public void surfaceCreated(SurfaceHolder holder) {
				try {
					// Failures are only logged; if opening failed, mCamera stays null and a
					// shutter press just makes the button clickable again.
					initCamera();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {

			}
		});
		// Push-buffer surfaces were required for camera previews on early Android releases; newer
		// releases ignore this setting.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			finish();
			break;
		case R.id.iv_photo:
			// Every other listed phototype takes a shot directly. The first police series first
			// checks whether it has already finished, and an unlisted type does nothing.
			switch (phototype) {
			case Constants.PHOTO_TYPE_POLICE_NORMAL:
				if (first) {
					// count 9 means all nine first-series shots are done, because takepicAfter
					// raises it from 8 to 9. Another press asks the same question MyHandler asks
					// instead of shooting again.
					if (count == 9) {
						new MyDialog().creatDialog("是否拍摄其他人照片", "否",
								"是", TakePictureActivity.this,
								new DialogImp() {

									@Override
									public void setPosotive() {
										// The positive choice ends shooting. When isImitate is set
										// it goes straight to the uploading screen; otherwise it
										// posts a state change and leaves only in onSuccess.
										if (isImitate) {
											Intent intent = new Intent(
													TakePictureActivity.this,
													Case_Uploading_Activity.class);
											intent.putExtra("isImitate",
													isImitate);
											startActivity(intent);
											finish();
										} else {
											progressDialog = showProgress("正在提交数据，请稍后");
											new AsynStateChange(mActivity)
													.post_ChangeState(2, 7,
															new StateChangeInterface() {

																@Override
																public void onSuccess(
																		Bundle bundle) {
																	prodialogdis(progressDialog);
																	Intent intent = new Intent(
																			TakePictureActivity.this,
																			Case_Uploading_Activity.class);
																	intent.putExtra(
																			"isImitate",
																			isImitate);
																	startActivity(intent);
																	finish();

																}

																@Override
																public void onFailure() {
																	// On failure only the progress dialog closes, and
																	// the user stays on this screen.
																	prodialogdis(progressDialog);
																}
															});
										}
									}

									@Override
									public void setNegative() {
										// The negative choice restarts the preview, which was
										// stopped after the last shot, and begins a five-shot set
										// from pic_title2 and pic_id2. Clearing first makes later
										// checks use the five-shot limits.
										if (null != mCamera) mCamera.startPreview();
										first = false;
										count = 0;
										tvTitle.setText(pic_title2[count]);
										iv_frame.setImageResource(pic_id2[count]);
									}

									@Override
									public void onCancel() {

									}
								}).show();
					} else {
						// The shutter stays disabled until the shot is handled, so a second press
						// cannot start an overlapping takePicture. MyHandler re-enables it after a
						// saved shot, and tackPictureAndSave does so after a failed one.
						ivPhoto.setClickable(false);
						tackPictureAndSave();
					}
				} else {

					// In later sets, count 5 marks completion because takepicAfter raises it from
					// 4 to 5.
					if (count == 5) {
						new MyDialog().creatDialog("是否拍摄其他人照片", "否",
								"是", TakePictureActivity.this,
								new DialogImp() {

									@Override
									public void setPosotive() {
										if (isImitate) {
											Intent intent = new Intent(
													TakePictureActivity.this,
													Case_Uploading_Activity.class);
											intent.putExtra("isImitate",
													isImitate);
											startActivity(intent);
											finish();
										} else {
											progressDialog = showProgress("正在提交数据，请稍后");
											new AsynStateChange(mActivity)
													.post_ChangeState(
															2,
															7,
															new StateChangeInterface() {

																@Override
																public void onSuccess(
																		Bundle bundle) {
																	prodialogdis(progressDialog);
																	Intent intent = new Intent(
																			TakePictureActivity.this,
																			Case_Uploading_Activity.class);
																	intent.putExtra(
																			"isImitate",
																			isImitate);
																	startActivity(intent);
																	finish();

																}

																@Override
																public void onFailure() {
																	prodialogdis(progressDialog);
																}
															});
										}
									}

									@Override
									public void setNegative() {
										if (null != mCamera) mCamera.startPreview();
										// first is already false here, so only count is reset and
										// another five-shot set starts.
										count = 0;
										tvTitle.setText(pic_title2[count]);
										iv_frame.setImageResource(pic_id2[count]);
									}

									@Override
									public void onCancel() {

									}
								}).show();
					} else {
						ivPhoto.setClickable(false);
						tackPictureAndSave();
					}
				}
				break;
			// These types have no completion check here; their series limits live in takepicAfter,
			// and their navigation lives in MyHandler.
			case Constants.PHOTO_TYPE_POLICE_SUPPLEMENT:
				ivPhoto.setClickable(false);
				tackPictureAndSave();
				break;
			case Constants.PHOTO_TYPE_INSURANCE_NORMAL:
				ivPhoto.setClickable(false);
				tackPictureAndSave();
				break;
			case Constants.PHOTO_TYPE_INSURANCE_SUPPLEMENT:
				ivPhoto.setClickable(false);
				tackPictureAndSave();
				break;
			case Constants.PHOTO_TYPE_PERSON:
				ivPhoto.setClickable(false);
				tackPictureAndSave();
				break;
			case Constants.PHOTO_TYPE_IDCARD_POSITIVE:
				ivPhoto.setClickable(false);
				tackPictureAndSave();
				break;
			case Constants.PHOTO_TYPE_IDCARD_REVERSE:
				ivPhoto.setClickable(false);
				tackPictureAndSave();
				break;
			case Constants.PHOTO_TYPE_BANKID:
				ivPhoto.setClickable(false);
				tackPictureAndSave();
				break;
			case Constants.PHOTO_TYPE_INSURANCE_NORMAL_DOUBLE:
				ivPhoto.setClickable(false);
				tackPictureAndSave();
				break;
			case Constants.PHOTO_TYPE_POLICE_NORMAL_SINGEL:
				ivPhoto.setClickable(false);
				tackPictureAndSave();
				break;
			default:
				break;
			}
			break;
		case R.id.iv_flash:
			// Torch mode keeps the light on during the whole preview, not only at capture; the
			// button does nothing while no camera is open.
			if (null != mCamera) {
				if (!flashFlag) {

					Parameters mParameters = mCamera.getParameters();
					mParameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
					ivFlash.setSelected(true);
					mCamera.setParameters(mParameters);
					flashFlag = true;

				} else {
					Parameters mParameters = mCamera.getParameters();
					mParameters.setFlashMode(Parameters.FLASH_MODE_OFF);
					ivFlash.setSelected(false);
					mCamera.setParameters(mParameters);
					flashFlag = false;
				}
			}
			break;
		default:
			break;
		}
	}


	// Captures one JPEG and writes it under Constants.PHOTOPATH. A successful write hands control
	// to takepicAfter; an empty picture or a failed write leaves count unchanged and re-arms the
	// shutter.
	private void tackPictureAndSave() {
		if (null != mCamera) {
			// The shutter callback is empty and the raw callback is null, so only the JPEG
			// callback does work. takePicture stops the preview, which is why each path after it
			// restarts or deliberately leaves the preview stopped.
			mCamera.takePicture(new ShutterCallback() {
				@Override
				public void onShutter() {
				}
			}, null, new PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					boolean flag = false;
					if (data != null && !data.equals("") && data.length > 0) {
						// The camera's JPEG is decoded and re-encoded at quality 55, so the stored
						// file is usually smaller than the camera output requested at quality 100
						// in initCamera.
						Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
								data.length);
						photoname = DateUtil.getTime1() + ".jpg";
						File fileImage = new File(Constants.PHOTOPATH,
								photoname);
						// try-with-resources closes the stream even if compress throws; flag
						// becomes true only after compress returns.
						try (FileOutputStream fileoutputstream = new FileOutputStream(
								fileImage)) {
							bitmap.compress(CompressFormat.JPEG, 55,
									fileoutputstream);
							flag = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(TakePictureActivity.this,
								"照片拍摄出错请重新拍此张照片", Toast.LENGTH_LONG).show();
					}
					// On a failed write the flow does not advance, so count and the prompt stay on
					// the same shot; the preview restarts and the shutter works again for the retake.
					if (flag) {
						takepicAfter(camera);
					} else {
						camera.startPreview();
						ivPhoto.setClickable(true);
					}
				}
			});
		} else {
			ivPhoto.setClickable(true);// 摄像头未打开时快门仍可再按
		}
	}

	// Runs after a saved shot. It records the shot, advances count, and then either shows the next
	// prompt with a live preview or, after the last shot of a series or any single-shot type,
	// leaves the preview stopped. In both cases it posts message 1000 for MyHandler after TIME ms.
	private void takepicAfter(Camera camera) {
		switch (phototype) {
		case Constants.PHOTO_TYPE_POLICE_NORMAL:
			if (first) {
				// The bound matches pic_title1's length. The shot at count 8 is recorded, and
				// count becomes 9 without reading pic_title1[9], which would be out of range.
				if (count < 9) {
					makePhotoInfo();
					if (count == 8) {
						count = count + 1;
						camera.stopPreview();
					} else {
						count = count + 1;
						tvTitle.setText(pic_title1[count]);
						iv_frame.setImageResource(pic_id1[count]);
						camera.startPreview();
					}
					// The message is sent after every shot, not just the last; MyHandler checks
					// count to tell an intermediate shot from the final one.
					mHandler.sendEmptyMessageDelayed(1000, TIME);
				}
			} else {
				if (count < 5) {
					makePhotoInfo();
					if (count == 4) {
						count = count + 1;
						camera.stopPreview();
					} else {
						count = count + 1;
						tvTitle.setText(pic_title2[count]);
						iv_frame.setImageResource(pic_id2[count]);
						camera.startPreview();
					}
					mHandler.sendEmptyMessageDelayed(1000, TIME);
				}
			}
			break;
		case Constants.PHOTO_TYPE_POLICE_SUPPLEMENT:
			makePhotoInfo();
			camera.stopPreview();
			mHandler.sendEmptyMessageDelayed(1000, TIME);
			break;
		case Constants.PHOTO_TYPE_INSURANCE_NORMAL:
			// Trace: shots at count 0, 1 and 2 record image types 10, 11 and 12. After the third,
			// count is 3, and MyHandler opens the insurance wait screen.
			if (count < 3) {
				makePhotoInfo();
				if (count == 2) {
					count = count + 1;
					camera.stopPreview();

				} else {
					count = count + 1;
					// The hint appears as the series moves to index 2.
					if (count == 2) {
						tv_back.setText(textback);
					}
					tvTitle.setText(pic_title4[count]);
					iv_frame.setImageResource(pic_id4[count]);
					camera.startPreview();
				}
				mHandler.sendEmptyMessageDelayed(1000, TIME);
			}
			break;
		case Constants.PHOTO_TYPE_INSURANCE_SUPPLEMENT:
			makePhotoInfo();
			camera.stopPreview();
			mHandler.sendEmptyMessageDelayed(1000, TIME);
			break;
		case Constants.PHOTO_TYPE_PERSON:
			makePhotoInfo();
			camera.stopPreview();
			mHandler.sendEmptyMessageDelayed(1000, TIME);
			break;
		// ID card and bank card shots build no record here; MyHandler gives the detail screen a
		// new empty PhotoInfo together with photoname.
		case Constants.PHOTO_TYPE_IDCARD_POSITIVE:
			camera.stopPreview();
			mHandler.sendEmptyMessageDelayed(1000, TIME);
			break;
		case Constants.PHOTO_TYPE_IDCARD_REVERSE:
			camera.stopPreview();
			mHandler.sendEmptyMessageDelayed(1000, TIME);
			break;
		case Constants.PHOTO_TYPE_BANKID:
			camera.stopPreview();
			mHandler.sendEmptyMessageDelayed(1000, TIME);
			break;
		case Constants.PHOTO_TYPE_INSURANCE_NORMAL_DOUBLE:
			// Six shots at count 0 to 5 record image types 10 to 15, and the hint is set on
			// reaching indices 2 and 5; count 6 triggers the wait screen.
			if (count < 6) {
				makePhotoInfo();
				if (count == 5) {
					count = count + 1;
					camera.stopPreview();

				} else {
					count = count + 1;
					if (count == 2) {
						tv_back.setText(textback);
					}
					if (count == 5) {
						tv_back.setText(textback);
					}
					tvTitle.setText(pic_title4[count]);
					iv_frame.setImageResource(pic_id4[count]);
					camera.startPreview();
				}
				mHandler.sendEmptyMessageDelayed(1000, TIME);
			}
			break;
		case Constants.PHOTO_TYPE_POLICE_NORMAL_SINGEL:
			// Five shots at count 0 to 4; count 5 tells MyHandler to leave for the car list or the
			// personal-info screen.
			if (count < 5) {
				makePhotoInfo();
				if (count == 4) {
					count = count + 1;
					camera.stopPreview();
				} else {
					count = count + 1;
					tvTitle.setText(pic_title3[count]);
					iv_frame.setImageResource(pic_id3[count]);
					camera.startPreview();
				}
				mHandler.sendEmptyMessageDelayed(1000, TIME);
			}
			break;
		default:
			break;

		}
	}

	// Builds a fresh record from the current photoname, the stored userid and accidentno ("" when
	// unset), the application's current location and the current date-time. It is called before
	// count is raised, so count is the index of the shot just taken.
	private void makePhotoInfo() {
		photoInfo = new PhotoInfo();
		photoInfo.setImagename(photoname);
		photoInfo.setUserid(ConfigManager.getString(this, "userid", ""));
		photoInfo.setAccidentno(ConfigManager.getString(this, "accidentno", ""));
		photoInfo.setContentdata("");
		switch (phototype) {
		case Constants.PHOTO_TYPE_POLICE_NORMAL:
			if (first) {
				// First series: the image type is count + 1, so the shot at count 0 is "1" and the
				// one at count 8 is "9".
				photoInfo.setImagetype(count + 1 + "");
			} else {
				// Later sets map indices 0 to 4 to types 1, 2, 3, 6 and 7; for example count 3
				// gives "6". A count outside 0 to 4 leaves the type unset.
				switch (count) {
				case 0:
					photoInfo.setImagetype(1 + "");
					break;
				case 1:
					photoInfo.setImagetype(2 + "");
					break;
				case 2:
					photoInfo.setImagetype(3 + "");
					break;
				case 3:
					photoInfo.setImagetype(6 + "");
					break;
				case 4:
					photoInfo.setImagetype(7 + "");
					break;
				}
			}
			// Flow type by phototype: "0" for police normal, single-vehicle and person, "1" for
			// police supplement, "2" for insurance supplement, "3" for both insurance series.
			photoInfo.setFlowtype("0");

			break;
		case Constants.PHOTO_TYPE_POLICE_SUPPLEMENT:
			photoInfo.setImagetype(16 + "");
			photoInfo.setFlowtype("1");

			break;
		case Constants.PHOTO_TYPE_INSURANCE_NORMAL:
			switch (count) {
			case 0:
				photoInfo.setImagetype(10 + "");
				break;
			case 1:
				photoInfo.setImagetype(11 + "");
				break;
			case 2:
				photoInfo.setImagetype(12 + "");
				break;
			}
			photoInfo.setFlowtype("3");
			break;
		case Constants.PHOTO_TYPE_INSURANCE_SUPPLEMENT:
			photoInfo.setImagetype(16 + "");
			photoInfo.setFlowtype("2");
			break;
		case Constants.PHOTO_TYPE_PERSON:
			// count is never raised for this type, so its single shot gets image type "1".
			photoInfo.setImagetype(count + 1 + "");
			photoInfo.setFlowtype("0");
			break;

		// Each index maps to 10 + count, from 10 at count 0 up to 15 at count 5.
		case Constants.PHOTO_TYPE_INSURANCE_NORMAL_DOUBLE:
			switch (count) {
			case 0:
				photoInfo.setImagetype(10 + "");
				break;
			case 1:
				photoInfo.setImagetype(11 + "");
				break;
			case 2:
				photoInfo.setImagetype(12 + "");
				break;
			case 3:
				photoInfo.setImagetype(13 + "");
				break;
			case 4:
				photoInfo.setImagetype(14 + "");
				break;
			case 5:
				photoInfo.setImagetype(15 + "");
				break;
			}
			photoInfo.setFlowtype("3");

			break;
		case Constants.PHOTO_TYPE_POLICE_NORMAL_SINGEL:
			switch (count) {
			case 0:
				photoInfo.setImagetype(1 + "");
				break;
			case 1:
				photoInfo.setImagetype(2 + "");
				break;
			case 2:
				photoInfo.setImagetype(3 + "");
				break;
			case 3:
				photoInfo.setImagetype(6 + "");
				break;
			case 4:
				photoInfo.setImagetype(7 + "");
				break;
			}
			photoInfo.setFlowtype("0");
			break;
		}
		photoInfo.setImagelon(application.getLongitude() + "");
		photoInfo.setImagelat(application.getLatitude() + "");
		photoInfo.setImagedate(DateUtil.getDateTime());
		photoInfo.setSize("");
	}

	// Back is consumed with a toast. The screen closes only through the return button, the dialogs
	// and MyHandler's navigation.
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Toast.makeText(this, "拍照过程中不能退出应用程序", Toast.LENGTH_LONG).show();
			return true;
		} else {

			return super.onKeyDown(keyCode, event);
		}
	}

	// Handles message 1000 from takepicAfter. It uploads the latest record, then either finishes
	// the screen by opening the next one or, mid-series, just re-arms the shutter.
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:

				// Outside imitate mode, every type except police supplement sends the current
				// photoInfo field to the upload service. The intent names this app's package
				// explicitly.
				if(!isImitate){
					if (phototype != Constants.PHOTO_TYPE_POLICE_SUPPLEMENT) {
						Intent intent2 = new Intent();
						intent2.setAction("com.lanleza.driving.UploadPicService");
						intent2.setPackage(getPackageName());
						intent2.putExtra("photoinfo", photoInfo);
						startService(intent2);
					}
				}
				// Series types move on only when count equals the series length. Supplement,
				// person, ID card and bank card types always open PhotoDetailedActivity with the
				// type, a record and the file name.
				switch (phototype) {
				case Constants.PHOTO_TYPE_POLICE_NORMAL_SINGEL:
					if (count == 5) {
						if (isImitate) {
							Intent intent2 = new Intent(
									TakePictureActivity.this,
									Case_CarnoListActivity.class);
							intent2.putExtra("type", -2);
							intent2.putExtra("isImitate", isImitate);
							startActivity(intent2);
						} else {
							// Outside imitate mode, cartype 101 also leads to the car list, and
							// any other cartype (102 by default) leads to the single-person info
							// screen.
							if (type == 101) {
								Intent intent2 = new Intent(
										TakePictureActivity.this,
										Case_CarnoListActivity.class);
								intent2.putExtra("type", -2);
								intent2.putExtra("isImitate", isImitate);
								startActivity(intent2);
							} else {
								Intent intent2 = new Intent(
										TakePictureActivity.this,
										Case_Self_SinglePersonInfoActivity.class);
								intent2.putExtra("name", "");
								intent2.putExtra("isImitate", isImitate);
								startActivity(intent2);
							}
						}
						finish();
					}
					break;
				case Constants.PHOTO_TYPE_INSURANCE_NORMAL_DOUBLE:
					if(count==6){
						Intent intent2 = new Intent(TakePictureActivity.this,
								Case_Insurance_WaitActivity.class);
						intent2.putExtra("isImitate", isImitate);
						startActivity(intent2);
						finish();
					}
					break;
				case Constants.PHOTO_TYPE_POLICE_NORMAL:
					// The same end-of-series question as in onClick, shown automatically TIME ms
					// after the last shot; the preview is stopped at this point, and the negative
					// choice restarts it.
					if (first) {
						if (count == 9) {
							new MyDialog().creatDialog("是否拍摄其他事故车辆", "否",
									"是", TakePictureActivity.this,
									new DialogImp() {
										@Override
										public void setPosotive() {
											if (isImitate) {
												Intent intent = new Intent(
														TakePictureActivity.this,
														Case_Uploading_Activity.class);
												intent.putExtra("isImitate",
														isImitate);
												startActivity(intent);
												finish();
											} else {
												progressDialog = showProgress("正在提交数据，请稍后");
												new AsynStateChange(mActivity)
														.post_ChangeState(
																2,
																7,
																new StateChangeInterface() {

																	@Override
																	public void onSuccess(
																			Bundle bundle) {
																		prodialogdis(progressDialog);
																		Intent intent = new Intent(
																				TakePictureActivity.this,
																				Case_Uploading_Activity.class);
																		intent.putExtra(
																				"isImitate",
																				isImitate);
																		startActivity(intent);
																		finish();

																	}

																	@Override
																	public void onFailure() {
																		prodialogdis(progressDialog);
																	}
																});
											}
										}

										@Override
										public void setNegative() {
											if (null != mCamera) mCamera.startPreview();
											first = false;
											count = 0;
											tvTitle.setText(pic_title2[count]);
											iv_frame.setImageResource(pic_id2[count]);
										}

										@Override
										public void onCancel() {
										}
									}).show();
						}

					} else {
						if (count == 5) {
							new MyDialog().creatDialog("是否拍摄其他事故车辆", "否",
									"是", TakePictureActivity.this,
									new DialogImp() {
										@Override
										public void setPosotive() {
											if (isImitate) {
												Intent intent = new Intent(
														TakePictureActivity.this,
														Case_Uploading_Activity.class);
												intent.putExtra("isImitate",
														isImitate);
												startActivity(intent);
												finish();
											} else {
												progressDialog = showProgress("正在提交数据，请稍后");
												new AsynStateChange(mActivity)
														.post_ChangeState(
																2,
																7,
																new StateChangeInterface() {

																	@Override
																	public void onSuccess(
																			Bundle bundle) {
																		prodialogdis(progressDialog);
																		Intent intent = new Intent(
																				TakePictureActivity.this,
																				Case_Uploading_Activity.class);
																		intent.putExtra(
																				"isImitate",
																				isImitate);
																		startActivity(intent);
																		finish();

																	}

																	@Override
																	public void onFailure() {
																		prodialogdis(progressDialog);
																	}
																});
											}

										}

										@Override
										public void setNegative() {
											if (null != mCamera) mCamera.startPreview();
											count = 0;
											tvTitle.setText(pic_title2[count]);
											iv_frame.setImageResource(pic_id2[count]);
										}

										@Override
										public void onCancel() {
										}
									}).show();
						}
					}
					break;
				// This type skips the upload above and hands its record to the detail screen
				// instead.
				case Constants.PHOTO_TYPE_POLICE_SUPPLEMENT:
					Intent intent_main = new Intent(TakePictureActivity.this,
							PhotoDetailedActivity.class);
					intent_main.putExtra("phototype", phototype);
					intent_main.putExtra("photoinfo", photoInfo);
					intent_main.putExtra("photoname", photoname);
					intent_main.putExtra("isImitate", isImitate);
					startActivity(intent_main);
					finish();
					break;
				case Constants.PHOTO_TYPE_INSURANCE_NORMAL:
					if (count == 3) {

						Intent intent2 = new Intent(TakePictureActivity.this,
								Case_Insurance_WaitActivity.class);
						intent2.putExtra("isImitate", isImitate);
						startActivity(intent2);
						finish();
					}
					break;
				case Constants.PHOTO_TYPE_INSURANCE_SUPPLEMENT:
					Intent intent_damage = new Intent(TakePictureActivity.this,
							PhotoDetailedActivity.class);
					intent_damage.putExtra("phototype", phototype);
					intent_damage.putExtra("photoinfo", photoInfo);
					intent_damage.putExtra("photoname", photoname);
					intent_damage.putExtra("isImitate", isImitate);
					startActivity(intent_damage);
					finish();
					break;
				case Constants.PHOTO_TYPE_PERSON:
					Intent intent_save = new Intent(TakePictureActivity.this,
							PhotoDetailedActivity.class);
					intent_save.putExtra("phototype", phototype);
					intent_save.putExtra("photoinfo", photoInfo);
					intent_save.putExtra("photoname", photoname);
					intent_save.putExtra("isImitate", isImitate);
					startActivity(intent_save);
					finish();
					break;
				case Constants.PHOTO_TYPE_IDCARD_POSITIVE:
					Intent intent_positive = new Intent(
							TakePictureActivity.this,
							PhotoDetailedActivity.class);
					intent_positive.putExtra("phototype", phototype);
					// No record was built for this type, so an empty one is passed.
					intent_positive.putExtra("photoinfo", new PhotoInfo());
					intent_positive.putExtra("photoname", photoname);
					intent_positive.putExtra("isImitate", isImitate);
					startActivity(intent_positive);
					finish();
					break;
				case Constants.PHOTO_TYPE_IDCARD_REVERSE:
					Intent intent_reverse = new Intent(
							TakePictureActivity.this,
							PhotoDetailedActivity.class);
					intent_reverse.putExtra("phototype", phototype);
					intent_reverse.putExtra("photoinfo", new PhotoInfo());
					intent_reverse.putExtra("photoname", photoname);
					intent_reverse.putExtra("isImitate", isImitate);
					startActivity(intent_reverse);
					finish();
					break;
				case Constants.PHOTO_TYPE_BANKID:
					Intent intent_bank = new Intent(TakePictureActivity.this,
							PhotoDetailedActivity.class);
					intent_bank.putExtra("phototype", phototype);
					intent_bank.putExtra("photoinfo", new PhotoInfo());
					intent_bank.putExtra("photoname", photoname);
					intent_bank.putExtra("isImitate", isImitate);
					startActivity(intent_bank);
					finish();
					break;
				}
				// Makes the shutter button clickable again after a saved shot.
				ivPhoto.setClickable(true);
				break;
			}
			super.handleMessage(msg);
		}
	}

	// Finds the views, wires click and touch listeners, and shows the prompt and outline for the
	// starting count of the phototype. Types without a prompt list get a fixed title. Only the two
	// ID card sides also get a card outline.
	public void initView() {
		fl_sv = (RelativeLayout)findViewById(R.id.fl_sv);
		ivPhoto = (ImageView) findViewById(R.id.iv_photo);
		ivPhoto.setOnClickListener(this);
		ivReturn = (ImageView) findViewById(R.id.iv_return);
		ivReturn.setOnClickListener(this);
		vvContent = (SurfaceView) findViewById(R.id.vv_content);

		tvTitle = (TextView) findViewById(R.id.tv_title);
		tv_back = (TextView) findViewById(R.id.tv_back);
		ivFlash = (ImageView) findViewById(R.id.iv_flash);
		iv_frame = (ImageView) findViewById(R.id.iv_frame);
		ivFlash.setOnClickListener(this);
		// Touches on the preview container drive tap-to-focus through onTouch.
		fl_sv.setOnTouchListener(this);
		switch (phototype) {
		case Constants.PHOTO_TYPE_POLICE_NORMAL:
			tvTitle.setText(pic_title1[count]);
			iv_frame.setImageResource(pic_id1[count]);
			break;
		case Constants.PHOTO_TYPE_POLICE_SUPPLEMENT:
			tvTitle.setText("事故补拍照片");
			break;
		case Constants.PHOTO_TYPE_INSURANCE_NORMAL:
			tvTitle.setText(pic_title4[count]);
			iv_frame.setImageResource(pic_id4[count]);
			break;
		case Constants.PHOTO_TYPE_INSURANCE_SUPPLEMENT:
			tvTitle.setText("车损补拍照片");
			break;
		case Constants.PHOTO_TYPE_PERSON:
			tvTitle.setText("手持身份证照片");
			break;
		case Constants.PHOTO_TYPE_IDCARD_POSITIVE:
			tvTitle.setText("身份证正面照片");
			iv_frame.setImageResource(R.drawable.car13);
			break;
		case Constants.PHOTO_TYPE_IDCARD_REVERSE:
			tvTitle.setText("身份证反面照片");
			iv_frame.setImageResource(R.drawable.car14);
			break;
		case Constants.PHOTO_TYPE_BANKID:
			tvTitle.setText("银行卡照片");
			break;
		case Constants.PHOTO_TYPE_INSURANCE_NORMAL_DOUBLE:
			tvTitle.setText(pic_title4[count]);
			iv_frame.setImageResource(pic_id4[count]);
			break;
		case Constants.PHOTO_TYPE_POLICE_NORMAL_SINGEL:
			tvTitle.setText(pic_title3[count]);
			iv_frame.setImageResource(pic_id3[count]);
			break;
		}

	}

	// Reads the intent extras and creates the handler. If reading cartype throws, the error is
	// logged and type keeps its default of 0. getInt("type") returns 0 when that key is absent.
	public void initDB() {
		try {
			type = this.getIntent().getExtras().getInt("cartype", 102);
		} catch (Exception e) {
			e.printStackTrace();
		}
		application = ExampleApplication.application;
		// Created on the UI thread during onCreate, so it is bound to the main looper.
		mHandler = new MyHandler();
		phototype = getIntent().getExtras().getInt("type");
	}

	// Sets the window type, keeps the screen on while shooting and locks orientation; onCreate
	// passes false, which selects landscape.
	public void setWindow(boolean portrait) {
		// window type 2004 (keyguard)
		getWindow().setType(2004);
		mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (portrait == true) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

	}

	// Stops the preview only if it was started, then releases the camera. Nulling the field makes
	// later shutter, flash and focus calls see no camera, and clearing bIfPreview lets the next
	// surfaceCreated reopen it.
	private void releaseCamera() {

		if (null != mCamera) {
			if (bIfPreview) {
				mCamera.stopPreview();
			}

			mCamera.release();
			mCamera = null;
		}
		bIfPreview = false;
	}

	// Opens the default camera with Camera.open, which returns null on a device without a
	// back-facing camera. It then sets JPEG output, flash off and capture size, binds the preview
	// to mHolder and starts it. It returns true on every path, and failures are only logged.
	private boolean initCamera() {

		try {
			if (!bIfPreview) {
				try {
					mCamera = Camera.open();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			if (null != mCamera && !bIfPreview) {

				try {
					Camera.Parameters parameters = mCamera.getParameters();
					mCamera.lock();
					parameters.setPictureFormat(PixelFormat.JPEG);
					parameters.set("jpeg-quality", 100);
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					// Fixed 640x480 capture size; where the device rejects it (or another
					// parameter), the camera keeps its own parameters and the preview still starts.
					parameters.setPictureSize(640, 480);
					try {
						mCamera.setParameters(parameters);
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
					// The preview display must be bound before startPreview for frames to reach
					// the surface.
					mCamera.setPreviewDisplay(mHolder);
					mCamera.startPreview();

				} catch (Exception e) {
					e.printStackTrace();
				}

				// Set after the setup attempt whether or not the steps above succeeded.
				bIfPreview = true;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

		return true;
	}

	// The success flag is not read; the marker is hidden whether or not focusing worked. The box
	// is captured when the callback arrives.
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// The focus marker stays visible 500 ms more before being hidden; the wait is posted, so
		// the thread that delivers the focus callback is not blocked.
		final ImageView box = imageBox;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				box.setAlpha(0f);
			}
		}, 500);
	}


	@Override
	protected void onDestroy() {
		// Resetting the static flag makes the next visit start with the nine-shot first series.
		first = true;
		count = 0;
		// Drops a pending step message and marker-hide task so neither runs after the activity is
		// gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN starts focusing; returning true for every event keeps the rest of the
		// gesture delivered to this listener.
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			if (null != imageBox) {
				// The previous marker is removed first, so at most one stays on screen.
				fl_sv.removeView(imageBox);
			}

			startFocus(event.getX(), event.getY());
			break;
		}
		return true;

	}

	// Centers the marker bitmap on the touch point and then asks the camera to autofocus. For
	// example, a touch at x = 400 with a 100-pixel-wide bitmap places the marker at x = 350.
	public void startFocus(float x, float y) {
		imageBox = new ImageView(this);

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.touch_focus);

		imageBox.setImageBitmap(bitmap);
		// Alpha is set to 0 and then to 1 before the view is added, so the marker appears fully
		// visible; onAutoFocus later sets it back to 0.
		imageBox.setAlpha(0f);
		imageBox.setX(x - bitmap.getWidth() / 2);
		imageBox.setY(y - bitmap.getHeight() / 2);
		imageBox.setAlpha(1f);
		fl_sv.addView(imageBox);
		// Only with an open, previewing camera; the result arrives in onAutoFocus.
		if (null != mCamera) {
			try {
				mCamera.autoFocus(this);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
}
