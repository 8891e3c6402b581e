/*
 * Lets the user confirm or change the insurance company for an accident case, then files the claim
 * with the server. initData builds two parallel lists from the JSON array stored under
 * "insurance_list": company names for the drop-down and CompanyInfo objects for lookups. It also
 * takes the CaseInfo passed in the intent. Picking a name in the popup copies that company's
 * details into caseinfo, and the confirm button resolves the displayed name back to a company code
 * before posting to "claimcaseinfo". A reply code of 1 opens the waiting screen with the case, 2
 * explains that a not-at-fault party need not report, and any other code shows the server's
 * message.
 */
package com.lanleza.driving_simple.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanleza.driving_simple.R;
import com.lanleza.driving_simple.bean.CaseInfo;
import com.lanleza.driving_simple.bean.CompanyInfo;
import com.lanleza.driving_simple.util.AsyncHttpUtil;
import com.lanleza.driving_simple.util.CipherUtil;
import com.lanleza.driving_simple.util.ConfigManager;
import com.lanleza.driving_simple.util.Constants;
import com.lanleza.driving_simple.util.DateUtil;
import com.lanleza.driving_simple.util.GsonUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmCompanyActivity extends BaseActivity implements OnClickListener{
    private String type;

    private ImageView iv_return;
    private LinearLayout ll_company_selector;
    private TextView tv_insurance_company;
    private Button btn_confim;

    private CaseInfo caseinfo;
    private PopupWindow popupWindow;

    private List<String> insuranceObjects = new ArrayList<String>();
    private List<CompanyInfo> companys = new ArrayList<CompanyInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before content is set, as Android requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirm_company_layout);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void initView() {
        iv_return = (ImageView) findViewById(R.id.iv_return);
        iv_return.setOnClickListener(this);
        tv_insurance_company = (TextView) findViewById(R.id.tv_insurance_company);
        btn_confim = (Button) findViewById(R.id.btn_confim);
        ll_company_selector = (LinearLayout) findViewById(R.id.ll_company_selector);
        ll_company_selector.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {//选择保险公司
                // Opens the company list with selector type 2, the only type whose choice is
                // applied.
                showSelectPopup(v, insuranceObjects, 2);
            }
        });
        btn_confim.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                postClaimcaseinfo();
            }
        });
    }

    @Override
    public void initData() {
        // Clearing first keeps repeated calls from duplicating entries, so both lists stay
        // index-aligned.
        insuranceObjects.clear();
        companys.clear();
        try {
            String insuranceArray = ConfigManager.getString(mActivity, "insurance_list", "");
            // An empty or malformed stored string throws JSONException, which is only printed.
            // Both lists then stay empty, so the popup shows nothing and confirmation finds no
            // code.
            JSONArray jsonArray = new JSONArray(insuranceArray);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    CompanyInfo companyInfo = GsonUtil.jsonToBean(jsonArray.optString(i), CompanyInfo.class);
                    insuranceObjects.add(companyInfo.inscomname);
                    companys.add(companyInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getStringExtra("type");
            caseinfo = (CaseInfo) getIntent().getSerializableExtra("caseinfo");
            // A company name already in the case is shown as the starting choice; otherwise the
            // text view keeps its layout text.
            if (!TextUtils.isEmpty(caseinfo.inscomname)) {
                tv_insurance_company.setText(caseinfo.inscomname);
            }
        }
    }

    /**
     * 在v下方弹出选择列表，type为2时选择保险公司
     */
    public void showSelectPopup(View v, List<String> objects, final int type) {
        // The adapter shows the given names, and the popup matches the anchor's width and drops
        // down beneath it. On a pick with type 2, every company whose name equals the chosen text
        // is copied into caseinfo without breaking, so with duplicate names the last match wins.
        View pv = View.inflate(mActivity, R.layout.popup_car_num, null);
        ListView lv_car_num = (ListView) pv.findViewById(R.id.lv_car_num);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, objects);
        lv_car_num.setAdapter(adapter);
        lv_car_num.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                String selectedCompany = adapter.getItem(arg2);
                if (type == 1) {
                } else if (type == 2) {
                    tv_insurance_company.setText(selectedCompany);
                    for (CompanyInfo item : companys) {
                        if (item.inscomname.equals(selectedCompany)) {
                            caseinfo.inscomname = (item.inscomname);
                            caseinfo.inscomcode = (item.inscomcode);
                            caseinfo.instel = item.insphone;
                            caseinfo.insreporttel = item.insreporttel;
                        }
                    }
                }
                popupWindow.dismiss();
            }
        });
        popupWindow = new PopupWindow(pv, v.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable plus focus lets the popup take touches and close on an outside tap
        // or the back key.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(v);
    }

    /**
     * 无责方无需保险提示
     */
    private void showInsuranceDialog() {
        // Only informs the user: the single button just dismisses the dialog, and the user stays
        // on this screen.
        AlertDialog.Builder builer = new AlertDialog.Builder(this);
        builer.setTitle("温馨提示");
        builer.setMessage("无责方无需保险报案，因为责任方承保保险公司已收到事故责任及图片信息，后续车辆定损及理赔服务可与责任方或责任方承保保险公司联系。");
        builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builer.create();
        dialog.show();
    }

    /**
     * The code is looked up from the displayed text, not from caseinfo, and the first matching
     * name wins. A name shown from the case but missing from the stored list leaves the code
     * empty, so only a toast asking to confirm the company appears and no request is sent.
     */
    private void postClaimcaseinfo() {
        String insurance_company_name = tv_insurance_company.getText().toString().trim();
        String insurance_company_code = "";
        for (int i = 0; i < companys.size(); i++) {
            if (insurance_company_name.equals(companys.get(i).inscomname)) {
                insurance_company_code = companys.get(i).inscomcode;
                break;
            }
        }
        if (TextUtils.isEmpty(insurance_company_code)) {
            Toast.makeText(mActivity, "请确认保险公司", Toast.LENGTH_LONG).show();
        } else {
            StringEntity entity = null;
            JSONObject jsonObject = new JSONObject();
            try {
                // The body carries the owner's phone as reportcall, the case's accident number,
                // location and time, the company code, reportype "0" and an MD5 signature of app
                // key, secret and user id. The whole JSON text is URL-encoded.
                String reportcall = ConfigManager.getString(mActivity, "owner_phone", "");
                jsonObject.put("userid", ConfigManager.getString(mActivity, "userid", ""));
                jsonObject.put("accidentno", caseinfo.accidentno);
                jsonObject.put("caselon", MyApplication.application.Longitude);
                jsonObject.put("caselat", MyApplication.application.Latitude);
                jsonObject.put("casedate", DateUtil.getDateTime());
                jsonObject.put("companycode", insurance_company_code);
                jsonObject.put("reportcall", reportcall);
                jsonObject.put("reportype", "0");
                jsonObject.put("appkey", "YOUR_APP_KEY");
                jsonObject.put("sn", CipherUtil.encodeByMD5("YOUR_APP_KEY" + "YOUR_APP_SECRET" + ConfigManager.getString(mActivity, "userid", "")));
                entity = new StringEntity(URLEncoder.encode(jsonObject.toString(), "UTF-8"));
                System.out.println("发送保险报案请求串：" + jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            new AsyncHttpUtil(mActivity).post_RequestHttp(Constants.URL + "claimcaseinfo", entity, new AsyncHttpUtil.AsynyHttpInterface() {
                // Each request's callback keeps its own progress dialog, so onSuccess and
                // onFailure dismiss the one opened in onStart.
                private ProgressDialog progressDialog;

                @Override
                public void onSuccess(Bundle bundle) {
                    int resultcode = bundle.getInt("resultcode");
                    String resdes = bundle.getString("resdes");
                    String json_str = bundle.getString("json_str");
                    System.out.println("保险报案返回串:" + json_str);
                    if (resultcode == 1) {//返回成功
                        Intent intent = new Intent(mActivity, Case_Insurance_WaitActivity.class);
                        // Passes the case on to the waiting screen, including any company details
                        // copied in from the popup.
                        intent.putExtra("caseinfo", caseinfo);
                        startActivity(intent);
                    } else if (resultcode == 2) {//无责方无需保险
                        showInsuranceDialog();
                    } else {
                        showToask(resdes);
                    }
                    prodialogdis(progressDialog);
                }

                @Override
                public void onStart() {
                    progressDialog = showProgress("正在提交信息，请稍后！");
                }

                @Override
                public void onFailure() {
                    prodialogdis(progressDialog);
                    Toast.makeText(mActivity, "网络不给力，请稍后重试", Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
