/*
 * Runs the home screen: it shows the day's weather for Beijing, opens the service, simulation,
 * history, settings and description screens, and registers the stored user with JPush. onCreate
 * reads the saved userid in initDB, which also hooks into EventBus. It then binds the views and
 * requests weather, so the signed request and the label updates both find their inputs ready. The
 * back key asks for confirmation before clearing the cache and finishing.
 */
package com.lanleza.driving.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lanleza.driving.common.ClearCache;
import com.lanleza.driving.dialog.MyDialog;
import com.lanleza.driving.event.FinishActivityEvent;
import com.lanleza.driving.util.AsyncHttpUtil;
import com.lanleza.driving.util.CipherUtil;
import com.lanleza.driving.util.ConfigManager;
import com.lanleza.driving.common.Constants;
import com.lanleza.driving_simple.R;

import de.greenrobot.event.EventBus;

import java.util.Set;

import org.json.JSONObject;

/**
 * 程序主界面
 *
 */
public class MainActivity extends BaseActivity {

	private Button txt_main_traffice, txt_main_use, txt_main_histroy,btn_main_set;
	private TextView txt_main_weather, txt_main_day, txt_main_temp, txt_main_clear, txt_main_address, txt_main_stop;
	private TextView tv_main_describe;
	private String day, weather, clear, address, stop, weathersection;
	private ImageView img_main_sun;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindow(true, true);
		setContentView(R.layout.main);
		initDB();
		initView();
		getWeather();
		// 极光推送
		JPushInterface.init(mActivity);
		String userid = ConfigManager.getString(mActivity, "userid", "");
		Log.i("JPUSH", "userid:" + userid);
		// The alias is set only when a userid was saved at login; with an empty id, push
		// registration is skipped. The callback only logs, treating code 0 as success.
		if (userid != null && !userid.equals("")) {
			JPushInterface.setAlias(mActivity, userid, new TagAliasCallback() {
				@Override
				public void gotResult(int arg0, String arg1, Set<String> arg2) {
					Log.i("JPUSH", "arg0:" + arg0 + ",arg1:" + arg1);
					if (arg0 == 0) {
						System.out.println("极光推送注册成功");
					} else {
						System.out.println("极光推送注册失败");
					}
				}
			});
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 设置界面
		case R.id.btn_main_set:
			startActivity(new Intent(mActivity, Mine_MainActivity.class));
			break;
		// 在线服务
		case R.id.txt_main_traffice:
			startActivity(new Intent(mActivity, Case_Prompt_2Activity.class));
			break;
		// 模拟演示
		case R.id.txt_main_use:
			// Opens the same screen as the service button and differs only by the isImitate extra
			// set to true.
			Intent intent_sm = new Intent(mActivity, Case_Prompt_2Activity.class);
			intent_sm.putExtra("isImitate", true);
			startActivity(intent_sm);
			break;
		// 历史记录
		case R.id.txt_main_histroy:
			startActivity(new Intent(mActivity, AccidentListActivity.class));
			break;
		// 平台说明
		case R.id.tv_main_describe:
			startActivity(new Intent(mActivity, Main_Describe_Activity.class));
			break;

		default:
			break;
		}
	}

	@Override
	public void initView() {
		txt_main_weather = (TextView) findViewById(R.id.txt_main_weather);
		txt_main_day = (TextView) findViewById(R.id.txt_main_day);
		txt_main_clear = (TextView) findViewById(R.id.txt_main_clear);
		txt_main_address = (TextView) findViewById(R.id.txt_main_address);
		txt_main_stop = (TextView) findViewById(R.id.txt_main_stop);
		txt_main_temp = (TextView) findViewById(R.id.txt_main_temp);
		tv_main_describe = (TextView) findViewById(R.id.tv_main_describe);
		txt_main_traffice = (Button) findViewById(R.id.txt_main_traffice);
		txt_main_use = (Button) findViewById(R.id.txt_main_use);
		txt_main_histroy = (Button) findViewById(R.id.txt_main_histroy);
		btn_main_set = (Button) findViewById(R.id.btn_main_set);
		img_main_sun = (ImageView) findViewById(R.id.img_main_sun);
		txt_main_traffice.setOnClickListener(this);
		txt_main_use.setOnClickListener(this);
		txt_main_histroy.setOnClickListener(this);
		tv_main_describe.setOnClickListener(this);
		btn_main_set.setOnClickListener(this);
	}

	@Override
	public void initDB() {
		// Reads the id stored by LoginActivity. The empty default means no user, and getWeather
		// still signs its request with that empty value.
		userid = ConfigManager.getString(mActivity, "userid", "");
		//发送消息，如果定损单界面没有销毁，则销毁
		EventBus.getDefault().post(new FinishActivityEvent("Case_Police_WaitActivity"));
		//注册监听，收到销毁本界面的消息时销毁
		EventBus.getDefault().register(this, "finshActivity", FinishActivityEvent.class);

	}
	
	/**
	 * EventBus calls this for every FinishActivityEvent because initDB registers the method by
	 * name. It closes this screen only when the event names MainActivity and ignores all other
	 * names.
	 */
	public void finshActivity(FinishActivityEvent event){
		if(event.activityname.equals("MainActivity")){
			finish();
		}
	}

	// 获取天气信息
	public void getWeather() {

		// The sn signature is the MD5 of the key string, the secret string and the userid joined
		// with no separator, so it differs for each user.
		String strsn = CipherUtil.encodeByMD5("YOUR_APP_KEY" + "YOUR_APP_SECRET" + userid);
		String url = Constants.URL + "weather" + "?location=北京&appkey=YOUR_APP_KEY&sn=" + strsn;
		AsyncHttpUtil httpUtil = new AsyncHttpUtil(mActivity);
		httpUtil.get_RequestHttp(url, new AsyncHttpUtil.AsynyHttpInterface() {

			@Override
			public void onSuccess(Bundle bundle) {
				int resultcode = bundle.getInt("resultcode");
				bundle.getString("resdes");
				String json_str = bundle.getString("json_str");
				System.out.println("获取天气信息返回串=" + json_str.toString());

				if (resultcode == 1) {
					try {
						JSONObject jsonObject = new JSONObject(json_str);
						weather = jsonObject.optString("weatherdes");
						// Only the first nine characters of date are shown. A shorter string makes
						// substring throw, and the catch below then skips every remaining label
						// update.
						day = jsonObject.optString("date").substring(0, 9);
						clear = jsonObject.optString("washcar");
						// The address label is always Beijing, matching the fixed location in the
						// request rather than any value from the response.
						address = "北京";
						stop = jsonObject.optString("astrictno");
						weathersection = jsonObject.optString("weathersection");

						// 1：表示白天，否则为夜间
						if (jsonObject.optString("dayornight").equals("1")) {
							finalBitmap.display(img_main_sun, jsonObject.optString("daypicurl"));
						} else {
							finalBitmap.display(img_main_sun, jsonObject.optString("nightpicurl"), 160, 160);
						}
						txt_main_temp.setText(weathersection);
						txt_main_weather.setText(weather);
						txt_main_day.setText(day);
						txt_main_clear.setText("洗车" + clear);
						txt_main_address.setText(address);
						txt_main_stop.setText("尾号限行" + stop);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Dismissed whether or not resultcode was 1, so a failed lookup leaves the weather
				// labels as they were.
				prodialogdis(progressDialog);
			}

			@Override
			public void onStart() {
				progressDialog = showProgress("正在获取天气信息...");

			}

			@Override
			public void onFailure() {
				prodialogdis(progressDialog);
				showToask("网络连接失败，请检查网络连接");
			}
		});
	}

	// 监听back键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The dialog decides the outcome: confirming clears the cache through ClearCache and
			// finishes, while the negative button and cancelling do nothing.
			new MyDialog().creatDialog("您确定要退出应用程序？", "确定", "取消", mActivity, new MyDialog.DialogImp() {

				@Override
				public void setPosotive() {
					ClearCache.clear(mActivity, true);
					finish();
				}

				@Override
				public void setNegative() {

				}

				@Override
				public void onCancel() {

				}
			}).show();

			// Returning true consumes back, so the activity stays open until the dialog is
			// confirmed.
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
