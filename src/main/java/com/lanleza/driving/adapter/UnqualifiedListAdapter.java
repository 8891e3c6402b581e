/*
 * Lists photos that failed a check, one PhotoResultInfo per row, showing its description and a
 * button. The button's label depends on whether the photo type is a key in Constants.REPHOTOMAP.
 * Clicking a button labelled "take photo" opens ReTakePictureActivity with the isImitate flag,
 * type PHOTO_TYPE_PHOTOAGAIN and the row's photo type; with any other label the click does
 * nothing. The list is held by reference.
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

import com.lanleza.driving.activity.ReTakePictureActivity;
import com.lanleza.driving.common.Constants;
import com.lanleza.driving.entity.PhotoResultInfo;
import com.lanleza.driving_simple.R;

import java.util.ArrayList;

public class UnqualifiedListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	public ArrayList<PhotoResultInfo> unqualifiedList;
	public Context context;
	/**
	 * Passed unchanged into every retake intent.
	 */
	public boolean isImitate;

	public UnqualifiedListAdapter(Context context,
			ArrayList<PhotoResultInfo> list, boolean isImitate) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.unqualifiedList = list;
		this.isImitate = isImitate;
	}

	public int getCount() {
		return unqualifiedList.size();
	}

	public Object getItem(int position) {
		return unqualifiedList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.unqualified_list_item, null);
			holder.tv_phototype = (TextView) convertView
					.findViewById(R.id.tv_phototype);
			holder.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
			holder.btn_photo = (Button) convertView
					.findViewById(R.id.btn_photo);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The label is set on every bind because a recycled row's button may still show another
		// row's label. If the photo type is a key in REPHOTOMAP, the button reads "take photo";
		// otherwise it reads "photo taken".
		if (Constants.REPHOTOMAP.containsKey(unqualifiedList.get(position)
				.getPhototype())) {
			holder.btn_photo.setText("拍照");
			holder.btn_photo.setClickable(false);
		} else {
			holder.btn_photo.setText("已拍照");
			holder.btn_photo.setClickable(true);
		}
		holder.tv_des.setText(unqualifiedList.get(position).getDex());
		// The click reads the button's text at that moment, not REPHOTOMAP, so the current label
		// alone decides whether the retake screen opens.
		holder.btn_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Button button = (Button) v;
				if (button.getText().equals("拍照")) {
					Intent intent = new Intent();
					intent.setClass(context, ReTakePictureActivity.class);
					intent.putExtra("isImitate", isImitate);
					intent.putExtra("type", Constants.PHOTO_TYPE_PHOTOAGAIN);
					intent.putExtra("phototype", unqualifiedList.get(position)
							.getPhototype());
					context.startActivity(intent);
				}

			}
		});

		return convertView;
	}

	public class ViewHolder {
		public TextView tv_phototype;
		public TextView tv_des;
		public Button btn_photo;
	}
}
