/*
 * Binds PersonInfo records to rows of the accident_car_item layout, one row per record, showing
 * plate number, driver name and phone, with a phone icon that starts a call to that number. The
 * list passed to the constructor or to setPersonInfos is held by reference, so after changing it
 * the caller must call notifyDataSetChanged for the ListView to redraw. getView reuses rows
 * through a ViewHolder kept in each view's tag.
 */
package com.lanleza.driving.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanleza.driving.db.PersonInfo;
import com.lanleza.driving_simple.R;

import java.util.ArrayList;
import java.util.List;

public class AccidentCarListAdapter extends BaseAdapter {
	/**
	 * The initializer is overwritten by the constructor, so a null list passed there makes
	 * getCount throw.
	 */
	public List<PersonInfo> personInfos = new ArrayList<PersonInfo>();
	private LayoutInflater mInflater;
	public Context context;

	@SuppressLint("UseSparseArrays")
	public AccidentCarListAdapter(Context context, List<PersonInfo> personInfos) {
		mInflater = LayoutInflater.from(context);
		this.personInfos = personInfos;
		this.context = context;
	}

	public List<PersonInfo> getPersonInfos() {
		return personInfos;
	}

	public void setPersonInfos(List<PersonInfo> personInfos) {
		this.personInfos = personInfos;
	}

	public int getCount() {
		return personInfos.size();
	}

	public Object getItem(int position) {
		return personInfos.get(position);
	}

	/**
	 * The id is just the position, so ids shift when records are removed or reordered.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row is inflated and searched for its four views; a recycled convertView
		// already carries its ViewHolder in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.accident_car_item, null);
			holder.tv_car_num = (TextView) convertView
					.findViewById(R.id.tv_car_num);
			holder.tv_person_name = (TextView) convertView
					.findViewById(R.id.tv_person_name);
			holder.tv_person_phone = (TextView) convertView
					.findViewById(R.id.tv_person_phone);
			holder.iv_person_phone = (ImageView) convertView
					.findViewById(R.id.iv_person_phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each label is a fixed prefix (plate number, driver name, contact) followed by the
		// record's value; string concatenation shows a null value as "null".
		holder.tv_car_num.setText("车牌号："
				+ personInfos.get(position).getCarno());
		holder.tv_person_name.setText("驾驶人姓名："
				+ personInfos.get(position).getCarperson());
		holder.tv_person_phone.setText("联系方式："
				+ personInfos.get(position).getCarphone());
		// A new listener is set on every bind and replaces the one from the row's earlier
		// position. The phone is read at click time, so position 2 dials "tel:" plus the third
		// record's carphone.
		holder.iv_person_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + personInfos.get(position).getCarphone())));
			}
		});

		return convertView;
	}

	public class ViewHolder {
		public TextView tv_car_num;
		public TextView tv_person_name;
		public TextView tv_person_phone;

		public ImageView iv_person_phone;

	}
}
