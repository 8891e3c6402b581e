/*
 * Lists the current user's cars from the local FinalDb as tappable rows. initDB reads the stored
 * userid and loads the CarInfo rows with that userid. initView wires the clicks and calls addView,
 * which builds one text row and a gray divider per car. A row's tag holds its list index, which
 * picks the CarInfo passed to the detail screen. onRestart clears and rebuilds the list, so cars
 * added or deleted on other screens appear on return.
 */
package com.lanleza.driving.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanleza.driving.common.Constants;
import com.lanleza.driving.db.CarInfo;
import com.lanleza.driving.util.ConfigManager;
import com.lanleza.driving_simple.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 车辆信息列表页
 */
public class Mine_CarnoActivity extends BaseActivity{
	
	private ImageView iv_return ;
	private TextView txt_minecarno_add ;
	private LinearLayout layout_minecarno ;
	
	private FinalDb db;
	private String userid ;
	/**
	 * Replaced on every load; the row tags are indexes into it, so it must match the rows on
	 * screen.
	 */
	private List<CarInfo> carInfos = new ArrayList<CarInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题
		setWindow(true, true);
		setContentView(R.layout.mine_carno);
		
		initDB();
		initView();
	}
	@Override
	protected void onRestart() {
        // Old rows are removed first so the reload does not duplicate them.
        layout_minecarno.removeAllViews();
        carInfos.clear();
		// The userid is joined into the where clause, so an empty userid matches rows whose userid
		// is ''.
		carInfos = db.findAllByWhere(CarInfo.class, "userid='"+userid+"'");
		addView();
		super.onRestart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			//返回
			finish();
			break;
		case R.id.txt_minecarno_add:
			//添加车辆信息
			Intent it = new Intent(mActivity, CarInfoActivity.class);
			// Opens CarInfoActivity in CARINFO_SET mode to add a car; the new car shows when
			// onRestart runs.
			it.putExtra("type", Constants.CARINFO_SET);
			startActivity(it);
			break;

		default:
			break;
		}
	}

	@Override
	public void initView() {
		iv_return = (ImageView)findViewById(R.id.iv_return);
		txt_minecarno_add = (TextView)findViewById(R.id.txt_minecarno_add);
		layout_minecarno = (LinearLayout)findViewById(R.id.layout_minecarno);
		
		iv_return.setOnClickListener(this);
		txt_minecarno_add.setOnClickListener(this);
		addView();
	}

	@Override
	public void initDB() {
		userid = ConfigManager.getString(mActivity, "userid", "");
        db = FinalDb.create(mActivity);
		carInfos = db.findAllByWhere(CarInfo.class, "userid='"+userid+"'");
		}
	
	// ===============================内部函数===================================
	public void addView(){
		// One params object with weight 1 is shared by every row.
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		// A null or empty result leaves the layout blank, with no placeholder.
		if (carInfos!=null&&carInfos.size()>0) {
			for(int i=0;i<carInfos.size();i++){
			TextView textView = new TextView(mActivity);
			textView.setTextSize(20);
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			textView.setPadding(0, 0, 0, 15);
			textView.setLayoutParams(mParams);
			textView.setText(carInfos.get(i).getCarno());
			// The tag stores the position; for example, the third car gets tag 2, and tapping it
			// reads carInfos.get(2).
			textView.setTag(i);
			layout_minecarno.addView(textView);
			TextView line = new TextView(getApplicationContext());
			line.setBackgroundColor(Color.GRAY);
			// A 2-pixel gray divider follows every row, including the last.
			line.setHeight(2);
			layout_minecarno.addView(line);
			textView.setOnClickListener(	
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent it = new Intent(mActivity, Mine_CarInfoActivity.class);
							int j = (Integer) v.getTag();
							// This passes the CarInfo as the "carinfo" extra that
							// Mine_CarInfoActivity reads in initDB.
							it.putExtra("carinfo", carInfos.get(j));
							startActivity(it);
						}
					});
			}	
		}
	 }
	
    }
