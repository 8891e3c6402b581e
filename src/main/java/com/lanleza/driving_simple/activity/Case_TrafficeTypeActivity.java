/*
 * Lets the user choose a single-vehicle (type 0) or two-vehicle (type 2) accident. Once the camera
 * is confirmed usable, it either resumes that type's stored pending accident number or registers a
 * new accident with the server. Both routes end by sending a HANDLER_SUCCESS message whose arg1
 * carries the type, and MyHandler turns that message into the matching photo screen. Shared state
 * lives in ConfigManager: "accidentno" is the accident the next screens work on, while
 * "single_temp_accidentno" and "double_temp_accidentno" keep the last number created for each type
 * so it can be resumed.
 */
package com.lanleza.driving_simple.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.lanleza.driving_simple.R;
import com.lanleza.driving_simple.util.AsyncHttpUtil;
import com.lanleza.driving_simple.util.CipherUtil;
import com.lanleza.driving_simple.util.ConfigManager;
import com.lanleza.driving_simple.util.Constants;
import com.lanleza.driving_simple.util.DateUtil;

import java.net.URLEncoder;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class Case_TrafficeTypeActivity extends BaseActivity implements OnClickListener{
    private ImageView iv_return;
    private Button btn_traffictype_double;
    private Button btn_traffictype_single;

    private Handler handler;
    private ProgressDialog progressDialog;
    private String userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before setContentView because Android rejects window
        // feature requests once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.case_trafficetype);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.btn_traffictype_double:
                // A failed camera probe stops the flow here and shows the permission dialog
                // instead of creating or resuming an accident.
                boolean cameraInstance = getCameraInstance();
                if (cameraInstance) {
                    // A non-empty stored number for the two-vehicle type makes the user choose
                    // between resuming it and starting a new accident.
                    String double_temp_accidentno = ConfigManager.getString(mActivity, "double_temp_accidentno", "");
                    if (!TextUtils.isEmpty(double_temp_accidentno)) {
                        showContinueDialog(2);
                    } else {
                        post_Accidentinfo(2);
                    }
                } else {
                    showOpenCameraDialog();
                }
                break;
            case R.id.btn_traffictype_single:
                boolean cameraInstance2 = getCameraInstance();
                if (cameraInstance2) {
                    // Same check as the two-vehicle branch, but against the single-vehicle key and
                    // passing type 0.
                    String single_temp_accidentno = ConfigManager.getString(mActivity, "single_temp_accidentno", "");
                    if (!TextUtils.isEmpty(single_temp_accidentno)) {
                        showContinueDialog(0);
                    } else {
                        post_Accidentinfo(0);
                    }
                } else {
                    showOpenCameraDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 检测相机是否可用
     */
    public boolean getCameraInstance(){
        // Probes the camera by opening it and releasing it at once in finally, so the device is
        // not kept open. Any exception from Camera.open, such as a denied permission or a camera
        // in use, yields false.
        Camera c = null;
        try {
            c = Camera.open();
        }
        catch (Exception e) {
            return false;
        }finally {
            if (c != null) {
                c.release();
            }
        }
        return true;
    }

    /**
     * 打开相机请设置
     */
    public void showOpenCameraDialog(){
        // Non-cancelable, so the only way out is the button, which opens the system settings
        // screen where the camera permission can be granted.
        AlertDialog.Builder builer = new AlertDialog.Builder(this);
        builer.setTitle("温馨提示");
        builer.setMessage("拍照取证需要调取系统相机，请在应用权限设置里面手动打开“事故e处理”的拍照权限");
        builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent("android.settings.SETTINGS");
                startActivity(intent);
                dialog.dismiss();
            }
        });
        builer.setCancelable(false);
        AlertDialog dialog = builer.create();
        dialog.show();
    }

    /**
     * The negative button registers a fresh accident through post_Accidentinfo, and on success
     * that accident replaces the pending number. The positive button copies the pending number for
     * the type into "accidentno" and sends the success message directly, with no network call. For
     * example, type 2 with a stored double number makes that number current and opens the
     * two-vehicle photo screen.
     */
    private void showContinueDialog(final int type) {
        new AlertDialog.Builder(this)
                .setTitle("温馨提醒")
                .setMessage("您之前未完成拍照取证，是否继续完成拍照取证？")
                .setNegativeButton("处理新事故", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        post_Accidentinfo(type);
                    }
                })
                .setPositiveButton("处理上一个事故", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (type == 0) {
                            String temp_single_accidentno = ConfigManager.getString(mActivity, "single_temp_accidentno", "");
                            if (!TextUtils.isEmpty(temp_single_accidentno)) {
                                ConfigManager.put(mActivity, "accidentno", temp_single_accidentno);
                            }
                        } else if (type == 2) {
                            String temp_double_accidentno = ConfigManager.getString(mActivity, "double_temp_accidentno", "");
                            if (!TextUtils.isEmpty(temp_double_accidentno)) {
                                ConfigManager.put(mActivity, "accidentno", temp_double_accidentno);
                            }
                        }
                        Message message = new Message();
                        message.arg1 = type;
                        message.what = Constants.HANDLER_SUCCESS;
                        handler.sendMessage(message);
                    }
                }).show();
    }

    /**
     * Each of the three views sends its clicks to this activity's onClick.
     */
    @Override
    public void initView() {
        iv_return = (ImageView) findViewById(R.id.iv_return);
        btn_traffictype_double = (Button) findViewById(R.id.btn_traffictype_double);
        btn_traffictype_single = (Button) findViewById(R.id.btn_traffictype_single);
        iv_return.setOnClickListener(this);
        btn_traffictype_double.setOnClickListener(this);
        btn_traffictype_single.setOnClickListener(this);
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void initData() {
        // The no-argument Handler binds to the looper of the thread calling initData; the
        // SuppressLint covers the inner, non-static handler class.
        handler = new MyHandler();
    }

    /**
     * Maps arg1 0 to the single-vehicle photo activity with extra "type" set to "single", and 2 to
     * the two-vehicle one with "double"; any other arg1 or what value starts nothing.
     */
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent;
            switch (msg.what) {
                case Constants.HANDLER_SUCCESS:
                    int type = msg.arg1;
                    if (type == 0) {
                        intent = new Intent(mActivity, SingleCarPhotoActivity.class);
                        intent.putExtra("type", "single");
                        startActivity(intent);
                    } else if (type == 2) {
                        intent = new Intent(mActivity, DoubleCarPhotoActivity.class);
                        intent.putExtra("type", "double");
                        startActivity(intent);
                    }
                    break;
            }
        }
    }

    /**
     * Builds the body as JSON with the user id, current time, location, the type as a string, and
     * "sn", the MD5 of app key, secret and user id. The whole JSON text is URL-encoded into the
     * entity, and exceptions while building are only printed. On resultcode 1 the returned
     * accidentno becomes both the current accident and the pending one for the type before the
     * photo screen opens; other codes show the server's resdes.
     */
    public void post_Accidentinfo(final int type){
        StringEntity entity = null;
        JSONObject jsonObject=new JSONObject();
        try {
            this.userid = ConfigManager.getString(mActivity, "userid", "");
            jsonObject.put("userid", this.userid);
            jsonObject.put("accidentdate", DateUtil.getDateTime());
            jsonObject.put("lon", MyApplication.application.getLongitude());
            jsonObject.put("lat", MyApplication.application.getLatitude());
            jsonObject.put("accidenttype", type+"");
            jsonObject.put("appkey", "YOUR_APP_KEY");
            jsonObject.put("sn",CipherUtil.encodeByMD5("YOUR_APP_KEY" + "YOUR_APP_SECRET" + this.userid));
            entity=new StringEntity(URLEncoder.encode(jsonObject.toString(),"UTF-8"));
            System.out.println("提交事故信息请求串："+jsonObject.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        new AsyncHttpUtil(mActivity).post_RequestHttp(Constants.URL+"accidentinfor",entity, new AsyncHttpUtil.AsynyHttpInterface() {

            @Override
            public void onSuccess(Bundle bundle) {
                int resultcode=bundle.getInt("resultcode");
                String resdes=bundle.getString("resdes");
                String json_str=bundle.getString("json_str");
                System.out.println("提交事故信息返回串:"+json_str);
                if(resultcode==1){//成功
                    try {
                        JSONObject jObject = new JSONObject(json_str);
                        String accidentno = jObject.optString("accidentno");
                        ConfigManager.put(mActivity,"accidentno", accidentno);
                        if (type == 0) {
                            ConfigManager.put(mActivity,"single_temp_accidentno", accidentno);
                        } else if (type == 2) {
                            ConfigManager.put(mActivity,"double_temp_accidentno", accidentno);
                        }
                        Message message = new Message();
                        message.arg1 = type;
                        message.what = Constants.HANDLER_SUCCESS;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        showToask(resdes+e.getMessage());
                        e.printStackTrace();
                    }
                }else{
                    showToask(resdes);
                }
                // Dismisses the progress dialog after either outcome of a received reply;
                // onFailure dismisses it on its own path.
                prodialogdis(progressDialog);
            }

            @Override
            public void onStart() {
                // Kept in the activity field so the success and failure callbacks dismiss the same
                // dialog.
                progressDialog = showProgress("正在提交事故信息，请稍后！");
            }

            @Override
            public void onFailure() {
                prodialogdis(progressDialog);
                showToask("网络不给力，请稍后重试");
            }
        } );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Dropping queued messages keeps a late reply from opening a photo screen after the
            // activity is gone.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        System.gc();
        System.out.println("onDestroy");
    }

}
