/*
 * Shows a SignView signature pad whose title comes from the intent. OK writes the drawing as a
 * scaled JPEG named after the title into Constants.SIGNPATH and returns the index and title as the
 * result. The return button posts a SignEvent on EventBus instead of finishing. initDB runs before
 * initView because the title it reads is shown by initView.
 */
package com.lanleza.driving.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanleza.driving.common.Constants;
import com.lanleza.driving.event.SignEvent;
import com.lanleza.driving.view.SignView;
import com.lanleza.driving_simple.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;

public class Case_SignActivity extends ImitateBaseActivity implements
		View.OnClickListener {

	private TextView tv_sign_return, tv_sign_ok, txt_sign_title;
	private SignView view;
	private String title;
	private int index;
	private FrameLayout fl_sign;
	private float bili;
	/**
	 * The width in pixels of the saved image; the height is derived from it in initDB.
	 */
	private float signbitmap_w = 160;
	private float signbitmap_h;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setWindow(true, false);
		this.setContentView(R.layout.case_sign);

		initDB();
		initView();
	}

	@Override
	public void initDB() {
		// Keeps the screen's aspect ratio: on a 720x1280 screen bili is 160/720 ≈ 0.222, so the
		// height is about 284.4 and the image is cast to 160x284.
		bili = signbitmap_w / screen_w;
		signbitmap_h = bili * screen_h;

		Intent intent = getIntent();
		// If the extras are missing, title stays null and index stays 0, so the file would be
		// named "null.jpg".
		try {
			title = intent.getExtras().getString("title");
			index = intent.getExtras().getInt("index");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sign_return:
			EventBus.getDefault().post(new SignEvent());
			break;
		case R.id.tv_sign_ok:
			// A last touch point of (0, 0) is taken to mean nothing has been drawn.
			if (view.preX == 0 && view.preY == 0) {
				Toast.makeText(mActivity, "请签名！", Toast.LENGTH_LONG).show();
			} else {
				File file = new File(Constants.SIGNPATH, title + ".jpg");
				try {
					FileOutputStream outputStream = new FileOutputStream(file);
					Bitmap bitmap = Bitmap.createScaledBitmap(view.cacheBitmap,
							(int) signbitmap_w, (int) signbitmap_h, false);
					// JPEG quality 55 of 100.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 55,
							outputStream);
					outputStream.close();
					if (view.cacheBitmap != null) {
						view.cacheBitmap = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mActivity, "签名保存失败！", Toast.LENGTH_LONG).show();
					// On failure no result is set and the activity stays open.
					break;
				}
				Intent intent = new Intent();
				intent.putExtra("index", index);
				intent.putExtra("photoname", title);
				// The result code is Constants.CALL_REQUEST_SIGN rather than RESULT_OK, so the
				// caller must compare against that value.
				setResult(Constants.CALL_REQUEST_SIGN, intent);
				this.finish();
			}
			break;
		case R.id.fl_sign:
			fl_sign.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void initView() {
		tv_sign_return = (TextView) findViewById(R.id.tv_sign_return);
		tv_sign_ok = (TextView) findViewById(R.id.tv_sign_ok);
		txt_sign_title = (TextView) findViewById(R.id.txt_sign_title);
		view = (SignView) findViewById(R.id.signview);
		fl_sign = (FrameLayout) findViewById(R.id.fl_sign);

		txt_sign_title.setText(title);

		fl_sign.setOnClickListener(this);
		tv_sign_return.setOnClickListener(this);
		tv_sign_ok.setOnClickListener(this);
	}

}
