/*
 * Shows accident description options as RadioButton rows from case_situation_item, with at most
 * one row checked: the row whose position equals checkedPosition. The adapter sets no click
 * listener itself. To change the selection, a caller sets checkedPosition and then calls
 * notifyDataSetChanged, so the visible rows are rebound.
 */
package com.lanleza.driving.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.lanleza.driving.entity.AccidentdesInfo;
import com.lanleza.driving_simple.R;

import java.util.ArrayList;
import java.util.List;

public class SituationAdapter extends BaseAdapter {
	public List<AccidentdesInfo> accidentdesInfos = new ArrayList<AccidentdesInfo>();
	private LayoutInflater mInflater;
	/**
	 * -1 means nothing is selected because no position equals it. Any value at or above getCount
	 * also leaves every row unchecked.
	 */
	public int checkedPosition = -1;

	@SuppressLint("UseSparseArrays")
	public SituationAdapter(Context context,
			List<AccidentdesInfo> accidentdesInfos) {
		mInflater = LayoutInflater.from(context);
		this.accidentdesInfos = accidentdesInfos;
	}

	public List<AccidentdesInfo> getAccidentdesInfos() {
		return accidentdesInfos;
	}

	public void setAccidentdesInfos(List<AccidentdesInfo> accidentdesInfos) {
		this.accidentdesInfos = accidentdesInfos;
	}

	public int getCount() {
		return accidentdesInfos.size();
	}

	public Object getItem(int position) {
		return accidentdesInfos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.case_situation_item, null);
			holder.rb_situation = (RadioButton) convertView
					.findViewById(R.id.rb_situation);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The text and the checked state are bound here, so a recycled RadioButton shows its own row.
		holder.rb_situation.setText(accidentdesInfos.get(position)
				.getName());
		// For example, with checkedPosition 2 only the third row is checked, and every other row
		// bound here is explicitly unchecked.
		holder.rb_situation.setChecked(position == checkedPosition);
		return convertView;
	}

	public class ViewHolder {
		public RadioButton rb_situation;
	}
}
