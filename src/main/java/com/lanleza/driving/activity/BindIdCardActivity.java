/*
 * Collects an ID card number and front and back photos and returns them to the caller as Intent
 * extras. Photos are taken in TakePictureActivity, which is started without a result. The file
 * names come back through ConfigManager keys, and a PhotoEvent on EventBus triggers setPhoto to
 * show the matching image. initDB clears both keys first, so photos from an earlier visit never
 * count as taken. Confirm reads the keys again at that moment and stops at the first missing value
 * with a toast.
 */
package com.lanleza.driving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanleza.driving.common.Constants;
import com.lanleza.driving.event.PhotoEvent;
import com.lanleza.driving.util.ConfigManager;
import com.lanleza.driving_simple.R;

import de.greenrobot.event.EventBus;

/**
 * 绑定身份证
 */
public class BindIdCardActivity extends BaseActivity 
{
	private EditText edit_bindidcard_idcard;	//身份证号码
	private TextView txt_bindidcard_return;		//返回
	private Button btn_bindidcard_positive;		//正面拍照
	private Button btn_bindidcard_reverse;		//反面拍照
	private Button btn_bindidcard_confirm;
	private Button btn_bindidcard_pass;
	private ImageView img_bindidcard_positive;
	private ImageView img_bindidcard_reverse;

	
	private String idcardno;
	private String idcardpic_positive;
	private String idcardpic_reverse;
	 
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindow(true, true);//设置无标题栏（竖屏）
		setContentView(R.layout.bindidcard);
		initDB();
		initView();
	}
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		// Leaving or skipping without confirming still returns result 13139, the same code as confirm.
		// The caller can tell them apart only by the empty strings.
		case R.id.txt_bindidcard_return:			//返回
		case R.id.btn_bindidcard_pass:			//跳过
			{
				Intent _intent = new Intent();  
				_intent.putExtra("idcardno", "");  
				_intent.putExtra("idcardpic_positive", "");
				_intent.putExtra("idcardpic_reverse", "");
				mActivity.setResult(Constants.CALL_REQUEST_IDCARD, _intent);
				finish();
			}
			break;
		case R.id.btn_bindidcard_positive:			//正面拍照
			{
				// The type extra marks this as the front shot; the photo comes back later through
				// setPhoto, not onActivityResult.
				Intent intentpositive = new Intent(mActivity,TakePictureActivity.class);
				intentpositive.putExtra("type", Constants.PHOTO_TYPE_IDCARD_POSITIVE);
				startActivity(intentpositive);
			}
			break;
		case R.id.btn_bindidcard_reverse:			//反面拍照
			{
				Intent intentreverse = new Intent(mActivity,TakePictureActivity.class);
				intentreverse.putExtra("type", Constants.PHOTO_TYPE_IDCARD_REVERSE);
				startActivity(intentreverse);
			}
			break;
		case R.id.btn_bindidcard_confirm:			//确认
			{
				idcardno=edit_bindidcard_idcard.getText().toString();
				// Read from ConfigManager rather than fields, so only photos reported since initDB
				// cleared the keys pass the checks below.
				idcardpic_positive=ConfigManager.getString(mActivity, "idcardpic_positive", "");
				idcardpic_reverse=ConfigManager.getString(mActivity, "idcardpic_reverse", "");
				if(idcardno==null||idcardno.equals(""))
				{
					showToask("请输入身份证号");
					break;
				}
				if(idcardpic_positive==null||idcardpic_positive.equals(""))
				{
					showToask("请拍摄身份证正面照片");
					break;
				}
				if(idcardpic_reverse==null||idcardpic_reverse.equals(""))
				{
					showToask("请拍摄身份证反面照片");
					break;
				}
				Intent mintent = new Intent();  
				mintent.putExtra("idcardno", idcardno);  
				mintent.putExtra("idcardpic_positive", idcardpic_positive); 
				mintent.putExtra("idcardpic_reverse", idcardpic_reverse); 
				mActivity.setResult(Constants.CALL_REQUEST_IDCARD, mintent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void initView() 
	{
		edit_bindidcard_idcard=(EditText)findViewById(R.id.edit_bindidcard_idcard);
		txt_bindidcard_return=(TextView)findViewById(R.id.txt_bindidcard_return);
		btn_bindidcard_positive=(Button)findViewById(R.id.btn_bindidcard_positive);
		btn_bindidcard_reverse=(Button)findViewById(R.id.btn_bindidcard_reverse);
		btn_bindidcard_confirm=(Button)findViewById(R.id.btn_bindidcard_confirm);
		btn_bindidcard_pass=(Button)findViewById(R.id.btn_bindidcard_pass);
		img_bindidcard_positive=(ImageView)findViewById(R.id.img_bindidcard_positive);
		img_bindidcard_reverse=(ImageView)findViewById(R.id.img_bindidcard_reverse);
		
		txt_bindidcard_return.setOnClickListener(this);
		btn_bindidcard_positive.setOnClickListener(this);
		btn_bindidcard_reverse.setOnClickListener(this);
		btn_bindidcard_confirm.setOnClickListener(this);
		btn_bindidcard_pass.setOnClickListener(this);
	}

	@Override
	public void initDB() 
	{
		ConfigManager.remove(mActivity, "idcardpic_positive");
		ConfigManager.remove(mActivity, "idcardpic_reverse");
		// Registers setPhoto by name as the handler for PhotoEvent on the default bus; this
		// greenrobot form looks the method up by that string, so renaming setPhoto stops delivery.
		EventBus.getDefault().register(this,"setPhoto",PhotoEvent.class);	
	}
	/**
	 * Called by EventBus for each PhotoEvent; it rereads the stored file name from ConfigManager
	 * instead of using data from the event.
	 */
	public void setPhoto(PhotoEvent event)
	{
		// Index 0 updates the front image and 1 the back; any other index is ignored.
		if(event.index==0)
		{
			String idcardpic_positive=ConfigManager.getString(mActivity, "idcardpic_positive", "");
			// These photos live under Constants.PHOTOPATH, unlike the bank card screen, which
			// saves to MYINFOPATH.
			String filePath=Constants.PHOTOPATH+idcardpic_positive;
			finalBitmap.display(img_bindidcard_positive, filePath);// 设置图片
		}
		else if(event.index==1)
		{
			String idcardpic_reverse=ConfigManager.getString(mActivity, "idcardpic_reverse", "");
			String filePath=Constants.PHOTOPATH+idcardpic_reverse;
			finalBitmap.display(img_bindidcard_reverse, filePath);// 设置图片
		}
	}

	 /**
	  * The back key gives the same empty result as the return and skip buttons, so the caller sees
	  * one result code for every exit.
	  */
	 public boolean onKeyDown(int keyCode, KeyEvent event) 
	 {
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			Intent _intent = new Intent();  
			_intent.putExtra("idcardno", "");  
			_intent.putExtra("idcardpic_positive", "");
			_intent.putExtra("idcardpic_reverse", "");
			mActivity.setResult(Constants.CALL_REQUEST_IDCARD, _intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	 }
}
