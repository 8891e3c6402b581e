/*
 * Shows a photo loaded from Constants.PHOTOPATH plus the file name passed in the launching intent,
 * and lets the user either accept it or take it again. onCreate reads the intent extras in initDB
 * before initView runs, because initView needs photoname and phototype to decode the image and
 * label the buttons. What the upload button does depends on phototype. Supplement and re-take
 * photos go to the server through AsynUpPic, or get a simulated success when isImitate is set.
 * ID-card and bank-card photos only store their file name in ConfigManager. The retake button
 * starts a capture activity for the same type and finishes this one.
 */
package com.lanleza.driving.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.lanleza.driving.common.AsynUpPic;
import com.lanleza.driving.common.Constants;
import com.lanleza.driving.common.MakeBundle;
import com.lanleza.driving.db.PhotoInfo;
import com.lanleza.driving.event.PhotoEvent;
import com.lanleza.driving.util.ConfigManager;
import com.lanleza.driving_simple.R;

import de.greenrobot.event.EventBus;

/**
 * 照片详情
 * 
 */
public class PhotoDetailedActivity extends ImitateBaseActivity {

	private ImageView img_photo_photo;

	private Button btn_photo_upload;

	private Button btn_photo_again;

	/**
	 * Read from the "phototype" extra; it picks the branch taken in both onClick and initView.
	 */
	private int phototype;

	/**
	 * File name relative to Constants.PHOTOPATH; it is saved as is to ConfigManager for the
	 * ID-card and bank-card types.
	 */
	private String photoname;

	/**
	 * Passed to MakeBundle.makeBundle to build the upload request; its image type is also the key
	 * for Constants.REPHOTOMAP.
	 */
	private PhotoInfo photoInfo;

	/**
	 * Created by showProgress before an upload starts and dismissed inside the AsynUpPic
	 * callbacks, so those callbacks share it through this field.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 窗口属性
		setWindow(true, true);
		setContentView(R.layout.photodetail);
		// Must run before initView, which reads photoname and phototype when it decodes the image
		// and sets button labels.
		initDB();
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_photo_upload:// 上传
			switch (phototype) {
			case Constants.PHOTO_TYPE_POLICE_SUPPLEMENT:
				progressDialog = showProgress("正在提交补拍照片");
				// In simulated mode the calling thread pauses for one second in place of a network
				// call, then the flow moves on to Case_Police_WaitActivity.
				if (isImitate) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					prodialogdis(progressDialog);
					showToask("补拍照片上传成功");
					Intent intent_positive = new Intent(mActivity,
							Case_Police_WaitActivity.class);
					intent_positive.putExtra("isImitate", isImitate);
					PhotoDetailedActivity.this.startActivity(intent_positive);
					PhotoDetailedActivity.this.finish();
				} else {
					// A successful upload finishes this screen. A failure leaves it open, so the
					// user can tap upload again with the same photoInfo.
					new AsynUpPic(mActivity).uploadPic(
							new AsynUpPic.UpPicInterface() {

								@Override
								public void onSuccess(String json_str) {
									prodialogdis(progressDialog);
									showToask("补拍照片上传成功");
									finish();// 回到仍在等待的交警定责界面
								}

								@Override
								public void onFailure() {
									prodialogdis(progressDialog);
									showToask("补拍照片上传失败，请重新上传");
								}
							}, MakeBundle.makeBundle(photoInfo, 0));
				}
				break;
			case Constants.PHOTO_TYPE_INSURANCE_SUPPLEMENT:
				progressDialog = showProgress("正在提交补拍照片");
				// In simulated mode the flow returns to TakePictureActivity for another shot. A
				// real successful upload only shows a toast and keeps this screen open.
				if (isImitate) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					prodialogdis(progressDialog);
					Intent intent = new Intent(mActivity,
							TakePictureActivity.class);
					intent.putExtra("type", phototype);
					intent.putExtra("isImitate", isImitate);
					PhotoDetailedActivity.this.startActivity(intent);
					PhotoDetailedActivity.this.finish();
				} else {
					new AsynUpPic(mActivity).uploadPic(
							new AsynUpPic.UpPicInterface() {

								@Override
								public void onSuccess(String json_str) {
									prodialogdis(progressDialog);
									showToask("补拍照片上传成功");
								}

								@Override
								public void onFailure() {
									prodialogdis(progressDialog);
									showToask("补拍照片上传失败，请重新上传");
								}
							}, MakeBundle.makeBundle(photoInfo, 0));
				}
				break;
			case Constants.PHOTO_TYPE_IDCARD_POSITIVE:// 保存身份证正面照片
				// The stored file name is later read back under this key. PhotoEvent(0) tells
				// EventBus subscribers that the front side changed, and the reverse side posts
				// PhotoEvent(1). The bank-card case posts no event.
				ConfigManager.put(mActivity, "idcardpic_positive", photoname);
				EventBus.getDefault().post(new PhotoEvent(0));
				finish();
				break;
			case Constants.PHOTO_TYPE_IDCARD_REVERSE:
				ConfigManager.put(mActivity, "idcardpic_reverse", photoname);
				EventBus.getDefault().post(new PhotoEvent(1));
				finish();
				break;
			case Constants.PHOTO_TYPE_BANKID:
				ConfigManager.put(mActivity, "idcardpic_bank", photoname);
				finish();
				break;

			case Constants.PHOTO_TYPE_PHOTOAGAIN:
				// Simulated mode empties the whole REPHOTOMAP at once. A real success removes only
				// this photo's image type, so other pending re-take requests stay listed.
				if(isImitate){
					showToask("照片模拟上传成功");
					Constants.REPHOTOMAP.clear();
					finish();
					break;
				}
				progressDialog = showProgress("正在提交重拍照片");
				new AsynUpPic(mActivity).uploadPic(
						new AsynUpPic.UpPicInterface() {

							@Override
							public void onSuccess(String json_str) {
								prodialogdis(progressDialog);
								showToask("重拍照片上传成功");
								Constants.REPHOTOMAP.remove(photoInfo.getImagetype());
								finish();
							}

							@Override
							public void onFailure() {
								prodialogdis(progressDialog);
								showToask("重拍照片上传失败，请重新上传");
							}
						}, MakeBundle.makeBundle(photoInfo, 0));
				break;
			default:
				break;
			}
			break;
		case R.id.btn_photo_again:// 重拍
			// The five capture types relaunch TakePictureActivity with the same type and isImitate
			// flag. PHOTO_TYPE_PHOTOAGAIN uses ReTakePictureActivity instead and passes the
			// photo's own image type under "phototype".
			switch (phototype) {
			case Constants.PHOTO_TYPE_POLICE_SUPPLEMENT:
				Intent intent_posupp = new Intent(mActivity,
						TakePictureActivity.class);
				intent_posupp.putExtra("type", phototype);
				intent_posupp.putExtra("isImitate", isImitate);
				PhotoDetailedActivity.this.startActivity(intent_posupp);
				PhotoDetailedActivity.this.finish();
				break;
			case Constants.PHOTO_TYPE_INSURANCE_SUPPLEMENT:
				Intent intent_insuoo = new Intent(mActivity,
						TakePictureActivity.class);
				intent_insuoo.putExtra("type", phototype);
				intent_insuoo.putExtra("isImitate", isImitate);
				PhotoDetailedActivity.this.startActivity(intent_insuoo);
				PhotoDetailedActivity.this.finish();
				break;
			case Constants.PHOTO_TYPE_IDCARD_POSITIVE://正面照片重拍
				Intent intent_positive = new Intent(mActivity,
						TakePictureActivity.class);
				intent_positive.putExtra("type", phototype);
				intent_positive.putExtra("isImitate", isImitate);
				PhotoDetailedActivity.this.startActivity(intent_positive);
				PhotoDetailedActivity.this.finish();
				break;
			case Constants.PHOTO_TYPE_IDCARD_REVERSE:
				Intent intent_reverse = new Intent(mActivity,
						TakePictureActivity.class);
				intent_reverse.putExtra("type", phototype);
				intent_reverse.putExtra("isImitate", isImitate);
				PhotoDetailedActivity.this.startActivity(intent_reverse);
				PhotoDetailedActivity.this.finish();
				break;
			case Constants.PHOTO_TYPE_BANKID:
				Intent intent_bank = new Intent(mActivity,
						TakePictureActivity.class);
				intent_bank.putExtra("type", phototype);
				intent_bank.putExtra("isImitate", isImitate);
				PhotoDetailedActivity.this.startActivity(intent_bank);
				PhotoDetailedActivity.this.finish();
				break;
				
			case Constants.PHOTO_TYPE_PHOTOAGAIN:
				Intent intent_again = new Intent(mActivity, ReTakePictureActivity.class);
				intent_again.putExtra("isImitate", isImitate);
				intent_again.putExtra("type", Constants.PHOTO_TYPE_PHOTOAGAIN);				
				intent_again.putExtra("phototype", photoInfo.getImagetype());
				PhotoDetailedActivity.this.startActivity(intent_again);
				PhotoDetailedActivity.this.finish();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化按钮UI
	 */
	@Override
	public void initView() {
		img_photo_photo = (ImageView) findViewById(R.id.img_photo_photo);
		btn_photo_upload = (Button) findViewById(R.id.btn_photo_upload);
		btn_photo_again = (Button) findViewById(R.id.btn_photo_again);
		btn_photo_upload.setOnClickListener(this);
		btn_photo_again.setOnClickListener(this);

		// BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded. In
		// that case setImageBitmap(null) leaves the view empty.
		Bitmap bitmap = BitmapFactory.decodeFile(Constants.PHOTOPATH
				+ photoname);
		img_photo_photo.setImageBitmap(bitmap);

		// Types not listed here keep the button text from the layout.
		switch (phototype) {
		case Constants.PHOTO_TYPE_POLICE_SUPPLEMENT:
			btn_photo_again.setText("再次拍照");
			break;
		case Constants.PHOTO_TYPE_INSURANCE_SUPPLEMENT:
			btn_photo_again.setText("再次拍照");
			break;

		case Constants.PHOTO_TYPE_IDCARD_POSITIVE:
			btn_photo_upload.setText("确定");
			break;

		case Constants.PHOTO_TYPE_IDCARD_REVERSE:
			btn_photo_upload.setText("确定");
			break;

		default:
			break;
		}
	}

	@Override
	public void initDB() {
		Intent intent = getIntent();
		if (intent != null) {
			try {
				// If the intent has no extras, the exception is caught and printed, and the fields
				// keep their defaults (0 and null).
				phototype = intent.getExtras().getInt("phototype");
				photoInfo = (PhotoInfo) intent.getExtras().getSerializable(
						"photoinfo");
				photoname = getIntent().getExtras().getString("photoname");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back simply closes the screen; nothing is saved or uploaded.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
