/*
 * Lists past accident cases from CaseInfo records in history_list_item rows, showing single- or
 * two-vehicle type, report time and a state label. The state string decides which screen the row's
 * handle button opens: "1" Case_Police_WaitActivity, "2" Case_Insurance_ChooseActivity, "3"
 * Case_Insurance_WaitActivity and "4" Case_EvaluationActivity, while "5" hides the button. Before
 * each start, the click writes the fields that state needs through ConfigManager under fixed keys.
 * Every intent carries fromhistory=true. Rows are reused through a ViewHolder in the view tag.
 */
package com.lanleza.driving.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lanleza.driving.activity.Case_EvaluationActivity;
import com.lanleza.driving.activity.Case_Insurance_ChooseActivity;
import com.lanleza.driving.activity.Case_Insurance_WaitActivity;
import com.lanleza.driving.activity.Case_Police_WaitActivity;
import com.lanleza.driving.db.CaseInfo;
import com.lanleza.driving.util.ConfigManager;
import com.lanleza.driving_simple.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryCaseListAdapter extends BaseAdapter {
	public List<CaseInfo> caseInfos = new ArrayList<CaseInfo>();
	private LayoutInflater mInflater;
	public Context context;

	@SuppressLint("UseSparseArrays")
	public HistoryCaseListAdapter(Context context, List<CaseInfo> caseInfos) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.caseInfos = caseInfos;
	}

	public List<CaseInfo> getCaseInfos() {
		return caseInfos;
	}

	public void setCaseInfos(List<CaseInfo> caseInfos) {
		this.caseInfos = caseInfos;
	}

	public int getCount() {
		return caseInfos.size();
	}

	public Object getItem(int position) {
		return caseInfos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.history_list_item, null);
			holder.tv_acc_type = (TextView) convertView
					.findViewById(R.id.tv_acc_type);
			holder.tv_acc_time = (TextView) convertView
					.findViewById(R.id.tv_acc_time);
			holder.tv_acc_state = (TextView) convertView
					.findViewById(R.id.tv_acc_state);
			holder.btn_handle = (Button) convertView
					.findViewById(R.id.btn_handle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Casetype "0" means a single-vehicle accident; every other value shows as two-vehicle.
		if (caseInfos.get(position).getCasetype().equals("0")) {
			holder.tv_acc_type.setText("事故类型：单车");
		} else {
			holder.tv_acc_type.setText("事故类型：双车");
		}
		// The prefix reads "time of incident" and is followed by the stored report time.
		holder.tv_acc_time.setText("出险时间："
				+ caseInfos.get(position).getReportime());
		// Each branch sets visibility, text and listener again because a recycled row may have
		// come from a case in another state. For example, a row reused from a state "5" case had
		// its button made INVISIBLE, so it must be made VISIBLE again here.
		if (caseInfos.get(position).getState().equals("1")) {
			holder.btn_handle.setVisibility(View.VISIBLE);
			holder.btn_handle.setText("处理");
			holder.tv_acc_state.setText("状态：待定责");
			holder.btn_handle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 定责
					ConfigManager.put(context, "insurercode", caseInfos
							.get(position).getInscomcode());
					ConfigManager.put(context, "insurercompany", caseInfos
							.get(position).getInscomname());
					ConfigManager.put(context, "insurerphone", caseInfos.get(
							position).getInstel());
					ConfigManager.put(context, "accidentno",
							caseInfos.get(position).getAccidentno());
					Intent intent = new Intent(context,
							Case_Police_WaitActivity.class);
					// Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a
					// Context that is not an Activity, and this context can be any Context.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The fromhistory extra tells the started screen that it was opened from this
					// list.
					intent.putExtra("fromhistory", true);
					context.startActivity(intent);
				}
			});
		} else if (caseInfos.get(position).getState().equals("2")) {
			holder.btn_handle.setVisibility(View.VISIBLE);
			holder.tv_acc_state.setText("状态：待保险报案");
			holder.btn_handle.setText("处理");
			holder.btn_handle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 通知保险报案
					ConfigManager.put(context, "insurercode", caseInfos
							.get(position).getInscomcode());
					ConfigManager.put(context, "insurercompany", caseInfos
							.get(position).getInscomname());
					ConfigManager.put(context, "insurerphone", caseInfos.get(
							position).getInstel());
					ConfigManager.put(context, "accidentno",
							caseInfos.get(position).getAccidentno());
					Intent intent = new Intent(context,
							Case_Insurance_ChooseActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("fromhistory", true);
					context.startActivity(intent);
				}
			});
		} else if (caseInfos.get(position).getState().equals("3")) {
			holder.btn_handle.setVisibility(View.VISIBLE);
			holder.tv_acc_state.setText("状态：待理赔");
			holder.btn_handle.setText("处理");
			holder.btn_handle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 理赔
					ConfigManager.put(context, "accidentno",
							caseInfos.get(position).getAccidentno());
					ConfigManager.put(context, "insurerphone", caseInfos.get(
							position).getInstel());
					Intent intent = new Intent(context,
							Case_Insurance_WaitActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("fromhistory", true);
					context.startActivity(intent);
				}
			});
		} else if (caseInfos.get(position).getState().equals("4")) {
			holder.btn_handle.setVisibility(View.VISIBLE);
			holder.tv_acc_state.setText("状态：待评价");
			holder.btn_handle.setText("处理");
			holder.btn_handle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 评价
					ConfigManager.put(context, "accidentno",
							caseInfos.get(position).getAccidentno());
					Intent intent = new Intent(context,
							Case_EvaluationActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("fromhistory", true);
					// The evaluation screen receives the accident number in two ways: through
					// ConfigManager and as an intent extra.
					intent.putExtra("accidentno", caseInfos
							.get(position).getAccidentno());
					context.startActivity(intent);
				}
			});
		} else if (caseInfos.get(position).getState().equals("5")) {
			holder.tv_acc_state.setText("状态：已完成");
			// INVISIBLE rather than GONE keeps the button's space, so completed rows line up with
			// the others.
			holder.btn_handle.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	public class ViewHolder {
		public TextView tv_acc_type;
		public TextView tv_acc_time;
		public TextView tv_acc_state;
		public Button btn_handle;
	}
}
