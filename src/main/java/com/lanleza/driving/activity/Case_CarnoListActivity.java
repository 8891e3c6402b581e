/*
 * Shows the user's cars as radio buttons, followed by an "其它车辆" option, and on confirm opens a
 * person-info page chosen by type. In imitate mode two fixed sample cars fill the list; otherwise
 * the cars stored for the current userid are loaded from the local FinalDb. Picking a car writes
 * its plate and insurer code and name to ConfigManager and keeps its owner name. Picking the other
 * option blanks those values. initView must run before initDB, because addView fills the radio
 * group that initView looks up.
 */
package com.lanleza.driving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanleza.driving.db.CarInfo;
import com.lanleza.driving.util.ConfigManager;
import com.lanleza.driving_simple.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 *选择车辆
 */
public class Case_CarnoListActivity extends ImitateBaseActivity {
	
	private ImageView iv_return;//返回
	private RadioGroup radiop_carno;
	private Button btn_carno_confirm;
	private List<CarInfo> carInfos=new ArrayList<CarInfo>();
	/**
	 * null until a button is picked; the other option sets it to "", which still lets confirm
	 * proceed.
	 */
	private String name;//姓名
	private FinalDb db;
	/**
	 * Read from the intent with a default of 0; confirm reacts only to -2 and 0.
	 */
	private int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
		setWindow(true, true);
		setContentView(R.layout.case_carno);			
		initView();
		initDB();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_carno_confirm://确认
			// Only a null name blocks confirm, so choosing the other option continues with an
			// empty name.
			if (name==null) {
				showToask("请选择车辆");
			}else {
				// Any type other than -2 or 0 leaves the page open and does nothing.
				if (type==-2) {//自主
					Intent intent=new Intent(mActivity,Case_Self_SinglePersonInfoActivity.class);
					intent.putExtra("name", name);
					intent.putExtra("isImitate", isImitate);
					startActivity(intent);
					finish();
				}else if (type==0) {//互助
					Intent intent=new Intent(mActivity,Case_Self_PersonInfoActivity.class);
					intent.putExtra("name", name);
					intent.putExtra("isImitate", isImitate);
					startActivity(intent);
					finish();
				}				
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void initView() {
		iv_return = (ImageView) findViewById(R.id.iv_return);
		radiop_carno = (RadioGroup) findViewById(R.id.radiop_carno);
		btn_carno_confirm=(Button) findViewById(R.id.btn_carno_confirm);
		iv_return.setOnClickListener(this);
		btn_carno_confirm.setOnClickListener(this);
		radiop_carno.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rb=(RadioButton) findViewById(checkedId);
				// The tag is the car's index in carInfos. The other option's tag equals
				// carInfos.size(), one past the last car, so it is recognised by its text and
				// never used as an index.
				int tag=(Integer) rb.getTag();
				String text_carno=rb.getText().toString();
				if (text_carno.equals("其它车辆")) {
					// Blanking the stored plate and insurer keeps later pages from using the
					// previously chosen car.
					ConfigManager.put(mActivity, "carno", "");
					ConfigManager.put(mActivity, "insurercode", "");//承保公司代码
					ConfigManager.put(mActivity, "insurercompany", "");//承保公司
					name="";
				}else {
					ConfigManager.put(mActivity, "carno", text_carno);
					ConfigManager.put(mActivity, "insurercode", carInfos.get(tag).getSyxcode());//承保公司代码
					ConfigManager.put(mActivity, "insurercompany", carInfos.get(tag).getSyxname());//承保公司
					name=carInfos.get(tag).getOwnername();
				}
			}
		});
	}

	@Override
	public void initDB() {
		type=getIntent().getIntExtra("type", 0);
		db=FinalDb.create(mActivity);
		// addView needs db, so it runs only after FinalDb.create.
		addView();
	}
	
	/**
	 * 获取车辆信息并生成车辆选项
	 */
	public void addView(){
		if (isImitate) {
			// Removing all buttons first lets addView rebuild the group without duplicates.
			radiop_carno.removeAllViews();
			try {
				carInfos.clear();
				CarInfo carInfo=new CarInfo("京A12345", "111111", "张三", "张三", "1", "1", "现代财产保险（中国）有限公司北京分公司","1" ,"1" ,"1", "1", "1", "1", "1", "1");
				carInfos.add(carInfo);
				carInfo=new CarInfo("京A88888", "111111", "张三", "张三", "1", "1", "现代财产保险（中国）有限公司北京分公司","1" ,"1" ,"1", "1", "1", "1", "1", "1");
				carInfos.add(carInfo);
				for (int i = 0; i < carInfos.size(); i++) {
					RadioButton rb = new RadioButton(mActivity);
					rb.setBottom(15);
					rb.setText(carInfos.get(i).getCarno());
					rb.setTag(i);
					radiop_carno.addView(rb);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Added outside the try, so the other option appears even if building the car list
			// fails.
			RadioButton rb = new RadioButton(mActivity);
			rb.setBottom(15);
			rb.setText("其它车辆");
			rb.setTag(carInfos.size());
			radiop_carno.addView(rb);
		}else {
			radiop_carno.removeAllViews();
			try {
				carInfos.clear();
				// 转义单引号，避免拼接到SQL条件中出错
				carInfos = db.findAllByWhere(CarInfo.class, "userid='"+String.valueOf(userid).replace("'", "''")+"'");
				for (int i = 0; i < carInfos.size(); i++) {
					RadioButton rb = new RadioButton(mActivity);
					rb.setBottom(15);
					rb.setText(carInfos.get(i).getCarno());
					rb.setTag(i);
					radiop_carno.addView(rb);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			RadioButton rb = new RadioButton(mActivity);
			rb.setBottom(15);
			rb.setText("其它车辆");
			rb.setTag(carInfos.size());
			radiop_carno.addView(rb);
		}				
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
	   boolean isqi = true;
	   // Back returns true without finishing, so the key has no effect on this page.
	   if(keyCode == KeyEvent.KEYCODE_BACK ) { 
		   // 屏蔽返回键
	   }else{ 
	     isqi = super.onKeyDown(keyCode, event); 
	   } 
	   return isqi; 
	}

}
