/*
 * Fills a list with one row per event, showing its type name, event name, bonus and an image that
 * Picasso loads from the event's image URL. The caller hands in the whole list through setDatas.
 */
package com.bellero.lcrmlibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.bellero.lcrm.object.EventObject;
import com.bellero.lcrmlibrary.R;

import java.util.ArrayList;
import java.util.List;

public class EventAdapter extends BaseAdapter {
	private List<EventObject> mDatas;

	private Context mContext;

	private LayoutInflater mInflater;

	public EventAdapter(Context ctx) {
		mDatas = new ArrayList<EventObject>();

		mContext = ctx;

		mInflater = LayoutInflater.from(ctx);
	}

	public void setDatas(List<EventObject> datas) {
		// Replaces the list reference without calling notifyDataSetChanged, so the caller must
		// call it for the list to redraw; datas must not be null, because getCount calls size() on
		// it.
		mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view that is a TextView carries no ViewHolder tag, so a new row is inflated
		// instead of reusing it.
		if (view == null || view instanceof TextView) {
			view = mInflater.inflate(R.layout.view_reward_list_item, null);

			holder = new ViewHolder();

			holder.eventNew = (RelativeLayout) view.findViewById(R.id.new_icon);
			holder.eventCompany = (TextView) view.findViewById(R.id.company_name);
			holder.eventName = (TextView) view.findViewById(R.id.company_active_name);
			holder.eventPoint = (TextView) view.findViewById(R.id.reward_point);
			holder.eventImage = (ImageView) view.findViewById(R.id.reward_icon);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.eventCompany.setText(mDatas.get(position).eventTypeName);
		holder.eventName.setText(mDatas.get(position).eventName);
		holder.eventPoint.setText(mDatas.get(position).eventBonus);
		
		// Picasso loads the image into the recycled ImageView on every bind, replacing whatever
		// image the row held before.
		Picasso.with(mContext).load(mDatas.get(position).eventImg).into(holder.eventImage);

		return view;
	}

	class ViewHolder {
		RelativeLayout eventNew;
		
		TextView eventCompany;

		TextView eventName;

		TextView eventPoint;
		
		ImageView eventImage;
	}
}
