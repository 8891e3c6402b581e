/*
 * Shows accident photos as rows of accident_image_list_item: a caption chosen from the photo's
 * type code, its time and location text, and the image loaded from its URL. A single FinalBitmap
 * loader is created in the constructor and shared by all rows. The type code is a numeric string
 * from "1" to "16", and each value maps to one fixed Chinese caption. Rows are reused through a
 * ViewHolder in the view tag. The list is held by reference, so changes to it need
 * notifyDataSetChanged.
 */
package com.lanleza.driving.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanleza.driving.entity.AccidentImageInfo;
import com.lanleza.driving_simple.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class AccidentImageListAdapter extends BaseAdapter {
	public List<AccidentImageInfo> accidentImageInfos = new ArrayList<AccidentImageInfo>();
	private LayoutInflater mInflater;
	public Context context;
	/**
	 * Created once per adapter, not once per getView call, so every row loads its image through
	 * the same loader.
	 */
	private FinalBitmap finalBitmap;

	@SuppressLint("UseSparseArrays")
	public AccidentImageListAdapter(Context context, List<AccidentImageInfo> accidentImageInfos) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.accidentImageInfos = accidentImageInfos;
		finalBitmap = FinalBitmap.create(context);
	}

	public List<AccidentImageInfo> getAccidentImageInfos() {
		return accidentImageInfos;
	}

	public void setAccidentImageInfos(List<AccidentImageInfo> accidentImageInfos) {
		this.accidentImageInfos = accidentImageInfos;
	}

	public int getCount() {
		return accidentImageInfos.size();
	}

	public Object getItem(int position) {
		return accidentImageInfos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.accident_image_list_item, null);
			holder.tv_image_type = (TextView) convertView
					.findViewById(R.id.tv_image_type);
			holder.tv_image_time = (TextView) convertView
					.findViewById(R.id.tv_image_time);
			holder.tv_image_location = (TextView) convertView
					.findViewById(R.id.tv_image_location);
			holder.iv_image = (ImageView) convertView
					.findViewById(R.id.iv_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Codes are compared as exact strings, so "01" or " 1" does not match "1". For example,
		// "3" selects the collision-area caption and "16" selects the catch-all "other" caption.
		String accidentImageType = accidentImageInfos.get(position).getAccidentImageType();
		if(accidentImageType.equals("1")){
			// Codes 1 to 5 are scene and damage views. Codes 6 to 9 are the vehicle and driving
			// licences of our side and the other side. Codes 10 to 15 are the vehicle, damage area
			// and identification number of the full-fault and no-fault parties.
			holder.tv_image_type.setText("左前方事故全景");
		}else if(accidentImageType.equals("2")){
			holder.tv_image_type.setText("右后方事故全景");
		}else if(accidentImageType.equals("3")){
			holder.tv_image_type.setText("碰撞部位");
		}else if(accidentImageType.equals("4")){
			holder.tv_image_type.setText("本方车辆损失全景");
		}else if(accidentImageType.equals("5")){
			holder.tv_image_type.setText("对方车辆损失全景");
		}else if(accidentImageType.equals("6")){
			holder.tv_image_type.setText("本方车辆行驶证");
		}else if(accidentImageType.equals("7")){
			holder.tv_image_type.setText("本方车辆驾驶证");
		}else if(accidentImageType.equals("8")){
			holder.tv_image_type.setText("对方车辆行驶证");
		}else if(accidentImageType.equals("9")){
			holder.tv_image_type.setText("对方车辆驾驶证");
		}else if(accidentImageType.equals("10")){
			holder.tv_image_type.setText("全责方车辆全景");
		}else if(accidentImageType.equals("11")){
			holder.tv_image_type.setText("全责方损失部位");
		}else if(accidentImageType.equals("12")){
			holder.tv_image_type.setText("全责方车辆识别代号");
		}else if(accidentImageType.equals("13")){
			holder.tv_image_type.setText("无责方车辆全景");
		}else if(accidentImageType.equals("14")){
			holder.tv_image_type.setText("无责方损失部位");
		}else if(accidentImageType.equals("15")){
			holder.tv_image_type.setText("无责方车辆识别代号");
		}else if(accidentImageType.equals("16")){
			holder.tv_image_type.setText("其它");
		}

		// Time and location are shown as stored, with no formatting.
		holder.tv_image_time.setText(accidentImageInfos.get(position).getAccidentImageTime());
		holder.tv_image_location.setText(accidentImageInfos.get(position).getAccidentImageLocation());
		// The current row's URL is passed on every bind, so a recycled ImageView is pointed at the
		// image of the row it now shows.
		finalBitmap.display(holder.iv_image, accidentImageInfos.get(position).getAccidentImageURL());
		holder.iv_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}

	public class ViewHolder {
		public TextView tv_image_type;
		public TextView tv_image_time;
		public TextView tv_image_location;
		public ImageView iv_image;
		
	}
}
