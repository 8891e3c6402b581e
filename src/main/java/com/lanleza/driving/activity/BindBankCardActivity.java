/*
 * Collects bank card details (holder name, bank type, the card number typed twice and a camera
 * photo) and returns them to the calling activity as Intent extras. onCreate shows a progress
 * dialog while the bank type dictionary is fetched. Either way, setAccodent then fills the spinner
 * from the list cached in ConfigManager, so a previously cached list is used when the fetch fails.
 * Confirm checks each field in order and stops at the first problem with a toast; only a saved
 * photo fills bankpicpath.
 */
package com.lanleza.driving.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanleza.driving.common.AsyncDictionary;
import com.lanleza.driving.common.Constants;
import com.lanleza.driving.util.ConfigManager;
import com.lanleza.driving_simple.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 绑定银行卡
 */
public class BindBankCardActivity extends BaseActivity 
{
	private EditText edit_bindbankcard_person;	//持卡人姓名
	private EditText edit_bindbankcard_no;		//银行卡卡号
	private EditText edit_bindbankcard_noagain;	//重复输入卡号
	private Spinner spi_bindbankcard_type;		//银行卡类型
	private TextView txt_bindbankcard_return;	//返回
	private Button btn_bindbankcard_takepic;	//拍照
	private Button btn_bindbankcard_confirm;	//确定按钮
	private Button btn_bindbankcard_pass;		//跳过
	private ImageView img_bindbankcard_takepic;	//银行卡图片
	
	private String name;			//银行卡户主
	private String bankno1;	
	private String bankno2;
	private String banktype;
	/**
	 * Holds only the file name; the folder is Constants.MYINFOPATH.
	 */
	private String bankpicpath;		//银行卡照片路径	文件名
	
	private ProgressDialog progressDialog;
	
	/**
	 * Request code for the camera intent, matched in onActivityResult.
	 */
	private static final int CAMERA=103;
	 
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindow(true, true);//设置无标题栏（竖屏）
		setContentView(R.layout.bindbankcard);
		initDB();
		initView();
		progressDialog=showProgress("正在加载银行信息");
		new AsyncDictionary(mActivity).getDictionary("banktype", new AsyncDictionary.GetDictionaryInterface() {

			@Override
			public void onSuccess(String responseString) {
				try {
					JSONObject jObject=new JSONObject(responseString);
					JSONArray arr=jObject.optJSONArray("list");
					// An empty or missing list leaves the earlier cached value untouched rather
					// than overwriting it.
					if (arr!=null&&arr.length()>0) {
						ConfigManager.put(mActivity, "banktype_list", arr.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after parsing even if parsing threw, so on every success callback the
				// spinner is rebuilt and the dialog dismissed.
				setAccodent();
				prodialogdis(progressDialog);

			}

			@Override
			public void onFailure() {
				setAccodent();
				prodialogdis(progressDialog);
			}
		});
	}
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.txt_bindbankcard_return:			//返回
		case R.id.btn_bindbankcard_pass:			//跳过
			{
				// Leaving or skipping without confirming still returns result 13138, the same code as
				// confirm. The caller can tell them apart only by the empty strings.
				Intent _intent = new Intent();  
				_intent.putExtra("name", "");  
				_intent.putExtra("banktype", "");
				_intent.putExtra("bankno", "");
				_intent.putExtra("bankpicpath", "");
				mActivity.setResult(Constants.CALL_REQUEST_BANKCARD, _intent);
				finish();
			}
			break;
		case R.id.btn_bindbankcard_takepic:			//拍照
			{
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");     
				// The camera writes the full photo to this file, read back on the result.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Constants.MYINFOPATH, "camera.jpg")));
				startActivityForResult(intent, CAMERA);
			}
			break;
		case R.id.btn_bindbankcard_confirm:			//确认
			{
				name=edit_bindbankcard_person.getText().toString();
				// Null when the spinner has no items, for example when no bank list has ever been
				// cached.
				if(spi_bindbankcard_type.getSelectedItem()==null)
				{
					showToask("请选择开户银行");
					break;
				}
				// The spinner shows names; the map turns the selected name into its code, and that
				// code is what is returned as banktype.
				banktype=banktypeMap.get(spi_bindbankcard_type.getSelectedItem().toString());
				bankno1=edit_bindbankcard_no.getText().toString();
				bankno2=edit_bindbankcard_noagain.getText().toString();
				if(name==null||name.equals(""))
				{
					showToask("请输入持卡人姓名");
					break;
				}
				if(bankno1==null||bankno1.equals(""))
				{
					showToask("请输入卡号");
					break;
				}
				if(bankno2==null||bankno2.equals(""))
				{
					showToask("请再次输入卡号");
					break;
				}
				// The strings are compared exactly, so "6222 1" against "62221" fails here because
				// of the space.
				if(!bankno1.equals(bankno2))
				{
					showToask("两次输入的卡号不一致");
					break;
				}
				// Set only by onActivityResult after a photo was scaled and written, so an unsaved
				// or failed capture blocks confirming.
				if(bankpicpath==null||bankpicpath.equals(""))
				{
					showToask("请拍摄银行卡照片");
					break;
				}
				Intent mintent = new Intent();  
				mintent.putExtra("name", name);  
				mintent.putExtra("banktype", banktype); 
				mintent.putExtra("bankno", bankno1); 
				mintent.putExtra("bankpicpath", bankpicpath);  
				mActivity.setResult(Constants.CALL_REQUEST_BANKCARD, mintent);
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
		edit_bindbankcard_person=(EditText)findViewById(R.id.edit_bindbankcard_person);
		edit_bindbankcard_no=(EditText)findViewById(R.id.edit_bindbankcard_no);
		edit_bindbankcard_noagain=(EditText)findViewById(R.id.edit_bindbankcard_noagain);
		spi_bindbankcard_type=(Spinner)findViewById(R.id.spi_bindbankcard_type);
		txt_bindbankcard_return=(TextView)findViewById(R.id.txt_bindbankcard_return);
		btn_bindbankcard_takepic=(Button)findViewById(R.id.btn_bindbankcard_takepic);
		btn_bindbankcard_confirm=(Button)findViewById(R.id.btn_bindbankcard_confirm);
		btn_bindbankcard_pass=(Button)findViewById(R.id.btn_bindbankcard_pass);
		img_bindbankcard_takepic=(ImageView)findViewById(R.id.img_bindbankcard_takepic);
		
		txt_bindbankcard_return.setOnClickListener(this);
		btn_bindbankcard_takepic.setOnClickListener(this);
		btn_bindbankcard_confirm.setOnClickListener(this);
		btn_bindbankcard_pass.setOnClickListener(this);
	}

	@Override
	public void initDB() 
	{
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		FileOutputStream fout = null;
		if (requestCode == CAMERA && resultCode == RESULT_OK) 
		{
			try{
				DateFormat df=new DateFormat();
				// The copy is named after the time to the second, so two photos saved within the
				// same second would get the same name.
				String num = df.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA))+".jpg";
				
				// The full photo the camera wrote (EXTRA_OUTPUT); only its scaled copy below is kept.
				Bitmap bitmap = BitmapFactory.decodeFile(Constants.MYINFOPATH+"camera.jpg");
				new File(Constants.MYINFOPATH, "camera.jpg").delete();
				// Resized to exactly 640×480 whatever the photo's proportions, without filtering,
				// so a portrait shot is stretched.
				Bitmap newbitmap = Bitmap.createScaledBitmap(bitmap, 640, 480, false);  
				
				File mfile = new File(Constants.MYINFOPATH, num);
			     //	建立一个文件对象，指明保存到哪里 
				try
				{
					fout = new FileOutputStream(mfile);
				 	// JPEG quality 55 of 100 keeps the file small.
				 	if(!newbitmap.compress(Bitmap.CompressFormat.JPEG, 55, fout)) return; //采用压缩转档方法；写入失败则不记下此文件
				}
				catch(Exception e)
				{
					e.printStackTrace();
					return;	//文件未能保存，不记下此文件
				}
				finally
				{
					try{  
                		fout.flush();
        			    fout.close();  //关闭输出流 
                	}catch(Exception e){e.printStackTrace();} 
				}   
			    // Reached only after a successful write; the returns above skip storing the name,
			    // leaving any earlier photo name in place.
			    this.bankpicpath=num;
			    String filePath=Constants.MYINFOPATH+num;
			    finalBitmap.display(img_bindbankcard_takepic, filePath);// 设置图片
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Rebuilds banktypeList and banktypeMap from the JSON array cached under "banktype_list",
	 * where each entry supplies "name" for display and "code" for the result. With nothing cached,
	 * the default "" does not parse as an array, so the exception is caught and the spinner gets
	 * no adapter.
	 */
	public void setAccodent(){
		banktypeList.clear();
		banktypeMap.clear();
		try {
			JSONArray jarray = new JSONArray(ConfigManager.getString(mActivity,
					"banktype_list", ""));
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject jsonObject = jarray.optJSONObject(i);
				banktypeList.add(jsonObject.optString("name"));

				// Duplicate names keep the last code while still appearing twice in the list.
				banktypeMap.put(jsonObject.optString("name"),
						jsonObject.optString("code"));
			}

			banktypeAdapter = new ArrayAdapter<String>(mActivity,
					android.R.layout.simple_spinner_item, banktypeList);
			// 设置下拉列表的风格
			banktypeAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			spi_bindbankcard_type.setAdapter(banktypeAdapter);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	 /**
	  * The hardware back key returns the same empty result as the back and skip buttons.
	  */
	 public boolean onKeyDown(int keyCode, KeyEvent event) 
	 {
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			Intent _intent = new Intent();  
			_intent.putExtra("name", "");  
			_intent.putExtra("banktype", "");
			_intent.putExtra("bankno", "");
			_intent.putExtra("bankpicpath", "");
			mActivity.setResult(Constants.CALL_REQUEST_BANKCARD, _intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	 }
}
