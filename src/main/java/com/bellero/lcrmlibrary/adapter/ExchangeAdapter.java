/*
 * Shows reward products two per list row, each cell with its name, bonus and an image loaded by
 * Picasso. A row at position p shows items 2p and 2p+1, and the right cell is hidden when the list
 * has an odd count and p is the last row. Tapping a cell opens MemberExchangeActivity with that
 * product's productNum in the "product" extra.
 */
package com.bellero.lcrmlibrary.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.bellero.lcrm.object.RewardObject;
import com.bellero.lcrmlibrary.MemberExchangeActivity;
import com.bellero.lcrmlibrary.R;

import java.util.ArrayList;
import java.util.List;

public class ExchangeAdapter extends BaseAdapter {

	private List<RewardObject> mDatas;

	private Context mContext;

	private LayoutInflater mInflater;
	
	private String mCategory;

	public ExchangeAdapter(Context ctx, String category) {
		mDatas = new ArrayList<RewardObject>();

		mContext = ctx;

		mInflater = LayoutInflater.from(ctx);
		
		mCategory = category;
	}

	public void setDatas(List<RewardObject> datas) {
		// Swaps in the new list without notifying the view; datas must not be null, because
		// getCount reads its size.
		mDatas = datas;
	}

	@Override
	public int getCount() {
		// The row count is the item count divided by two, rounded up: 5 items give 2 + 1 = 3 rows,
		// and 0 items give 0 rows.
		return (mDatas.size() / 2) + (mDatas.size() % 2);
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
		// A recycled TextView has no ViewHolder, so it is replaced by a freshly inflated two-cell
		// row.
		if (view == null || view instanceof TextView) {
			view = mInflater.inflate(R.layout.view_exchange_list_item, null);

			holder = new ViewHolder();

			holder.rewardItem_1 = (RelativeLayout) view.findViewById(R.id.item_1);
			holder.rewardNew_1 = (RelativeLayout) view.findViewById(R.id.new_icon_1);
			holder.rewardName_1 = (TextView) view.findViewById(R.id.exchange_item_name_1);
			holder.rewardPoint_1 = (TextView) view.findViewById(R.id.reward_point_1);
			holder.rewardImage_1 = (ImageView) view.findViewById(R.id.item_1_img);
			
			holder.rewardItem_2 = (RelativeLayout) view.findViewById(R.id.item_2);
			holder.rewardNew_2 = (RelativeLayout) view.findViewById(R.id.new_icon_2);
			holder.rewardName_2 = (TextView) view.findViewById(R.id.exchange_item_name_2);
			holder.rewardPoint_2 = (TextView) view.findViewById(R.id.reward_point_2);
			holder.rewardImage_2 = (ImageView) view.findViewById(R.id.item_2_img);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// The left cell always exists, because getCount never yields a row past the last item.
		final int pos1 = position * 2;
		
		holder.rewardName_1.setText(mDatas.get(pos1).productName);
		holder.rewardPoint_1.setText(mDatas.get(pos1).productBonus);
		
		Picasso.with(mContext).load(mDatas.get(pos1).productImg).into(holder.rewardImage_1);
		
		// Listeners are set again on every bind, because recycled rows would otherwise still point
		// at the products of their previous position.
		holder.rewardItem_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mContext must be an Activity, since it is cast to Activity for the transition
				// animation after the new screen starts.
				Intent it = new Intent(mContext, MemberExchangeActivity.class);
				it.putExtra("product", mDatas.get(pos1).productNum);
				mContext.startActivity(it);
				((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		final int pos2 = (position * 2) + 1;
		
		System.out.println("@@@@" + pos2 + "," + mDatas.size());
		
		// Example: with 5 items, row 2 has pos1 = 4 and pos2 = 5; since 5 is not less than 5, the
		// right cell is hidden.
		if(pos2 < mDatas.size()) {
			holder.rewardItem_2.setVisibility(View.VISIBLE);
			
			holder.rewardName_2.setText(mDatas.get(pos2).productName);
			holder.rewardPoint_2.setText(mDatas.get(pos2).productBonus);
			
			Picasso.with(mContext).load(mDatas.get(pos2).productImg).into(holder.rewardImage_2);
			
			holder.rewardItem_2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent it = new Intent(mContext, MemberExchangeActivity.class);
					it.putExtra("product", mDatas.get(pos2).productNum);
					mContext.startActivity(it);
					((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
		} else {
			// INVISIBLE rather than GONE keeps the right cell's space, so the lone left cell keeps
			// the same width as in full rows. An invisible view also receives no taps, so its old
			// listener cannot fire.
			holder.rewardItem_2.setVisibility(View.INVISIBLE);
		}
		

		return view;
	}

	class ViewHolder {
		RelativeLayout rewardItem_1;
		
		RelativeLayout rewardItem_2;
		
		RelativeLayout rewardNew_1;
		
		RelativeLayout rewardNew_2;
		
		TextView rewardName_1;
		
		TextView rewardName_2;

		TextView rewardPoint_1;
		
		TextView rewardPoint_2;
		
		ImageView rewardImage_1;
		
		ImageView rewardImage_2;
	}
}
