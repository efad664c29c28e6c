/*
 * Feeds a grid of car photos whose last cell is a placeholder image from R.drawable.shangc, shown
 * while fewer than ten photos exist. getCount, getItem and getView treat position imgs.size() as
 * the placeholder. Each photo cell shows a close icon whose DelClick removes that photo by index
 * and refreshes the grid. setImgs keeps the caller's list by reference, so removals also change
 * the caller's list.
 */
package com.dalribex.template.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalribex.template.R;
import com.dalribex.template.bean.CarBitmapBean;

import java.util.ArrayList;
import java.util.List;

public class MaintainCarAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<CarBitmapBean> imgs;
	/**
	 * Placeholder bean, decoded once in the constructor and returned for the trailing cell.
	 */
	private CarBitmapBean carBitmapBean;

	@SuppressWarnings("deprecation")
	public MaintainCarAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		imgs = new ArrayList<CarBitmapBean>();
		Resources res = context.getResources();
		Bitmap bmp= BitmapFactory.decodeResource(res, R.drawable.shangc);
		carBitmapBean = new CarBitmapBean();
		carBitmapBean.setImgBit(bmp);
	}

	/**
	 * A null list makes getCount throw NullPointerException.
	 */
	public void setImgs(List<CarBitmapBean> imgs) {
		this.imgs = imgs;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Counts the placeholder: 0 photos give 1 cell, 4 give 5, 9 give 10; from 10 up the count
		// is capped at 10, so no placeholder appears and photos past the tenth are not shown.
		if(imgs.size() == 0){
			return 1;
		}else if(imgs.size() < 10){
			return imgs.size() +1;
		}else{
			return 10;
		}
	}

	@Override
	public CarBitmapBean getItem(int position) {
		if (imgs.size() == 0) {
			return carBitmapBean;
		}
		if (position == imgs.size()) {
			if (position > 9) {
				return imgs.get(position);
			} else {
				return carBitmapBean;
			}
		} else {
			return imgs.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_maintain_car, null);
			holder = new ViewHolder();
			holder.imgView = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.imgClose = (ImageView) convertView
					.findViewById(R.id.iv_close_load_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CarBitmapBean item = getItem(position);
		if (item != null) {
			holder.imgView.setImageBitmap(item.getImgBit());
		}
		holder.imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyDataSetChanged();
			}
		});
		holder.imgClose.setVisibility(View.VISIBLE);

		// The placeholder cell hides its close icon with INVISIBLE, which keeps its space.
		if (position == imgs.size()) {// 当它没有数据的时候不显示这个图标
			if (position > 9) {// 当超过9个的时候
				holder.imgClose.setVisibility(View.VISIBLE);// 超过9个显示关闭图标
			} else {
				holder.imgClose.setVisibility(View.INVISIBLE);// 不显示不占用位置
			}
		} else {
			holder.imgClose.setVisibility(View.VISIBLE);
		}
		// Replaces the listener set above; each bind makes a new DelClick that holds this row's
		// position.
		holder.imgClose.setOnClickListener(new DelClick(position));

		return convertView;
	}

	class ViewHolder {
		ImageView imgView;
		ImageView imgClose;
	}

	private class DelClick implements View.OnClickListener {
		private int pos;

		public DelClick(int mPos) {
			this.pos = mPos;
		}

		@Override
		public void onClick(View v) {
			if (imgs != null && imgs.size() > 0) {
				// remove(int) deletes by index; the position still matches because every removal
				// calls notifyDataSetChanged, which rebinds the rows.
				imgs.remove(pos);
				notifyDataSetChanged();
			}
		}
	}
}
