/*
 * mSelect is a working copy of the options' isSelect flags. Rows draw their check mark from it and
 * taps rewrite it: single mode keeps exactly one entry true, and multi mode toggles one entry.
 * Confirm copies the flags back, stores the list through Utility.setSearchList and returns
 * RESULT_OK. Back finishes without setting a result, so the caller receives RESULT_CANCELED.
 */
package tw.dorlenor.com.a703;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import tw.dorlenor.com.a703.object.HouseSearchTwoObject;
import tw.dorlenor.com.a703.tool.Utility;

/**
 * Option list of one search row (hu_check_type 1 = one choice, 2 = several). The options come
 * from Utility.getSearchList(); the choice is written back to their isSelect flags only on
 * confirm, so going back leaves the caller's objects as they were.
 */
public class HouseSearchTwoActivity extends BaseActivity implements OnClickListener {
	/**
	 * Values of the "type" extra. Any value other than TYPE_MULTI behaves as single choice, and a
	 * missing extra defaults to single.
	 */
	public static final int TYPE_SINGLE = 1;
	public static final int TYPE_MULTI = 2;

	private ListView mList;
	private Button mBack, mConfirm;
	private TextView mTitle;
	private List<HouseSearchTwoObject> mContent;
	private boolean[] mSelect;
	private int mType;
	private DataAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_level_two);

		mType = getIntent().getIntExtra("type", TYPE_SINGLE);
		mContent = Utility.getSearchList();
		// Starts from the options' current flags, so the screen opens with the caller's existing
		// choice marked; it is indexed by the same positions as mContent.
		mSelect = new boolean[mContent.size()];
		for (int i = 0; i < mContent.size(); i++) {
			mSelect[i] = mContent.get(i).isSelect;
		}

		mTitle = (TextView) findViewById(R.id.shop_title);
		mList = (ListView) findViewById(R.id.search_list);
		mBack = (Button) findViewById(R.id.btn_back);
		mConfirm = (Button) findViewById(R.id.confirm);

		mTitle.setText(getIntent().getStringExtra("title"));
		mAdapter = new DataAdapter(this);
		mList.setAdapter(mAdapter);

		mBack.setOnClickListener(this);
		mConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			for (int i = 0; i < mContent.size(); i++) {
				mContent.get(i).isSelect = mSelect[i];
			}
			Utility.setSearchList(mContent);
			setResult(Activity.RESULT_OK);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	class DataAdapter extends BaseAdapter {
		LayoutInflater mInflater;

		public DataAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mContent.size();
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
		public View getView(final int pos, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows keep their ViewHolder in the tag, so findViewById runs only once per
			// row view.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.view_car_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.detail_name);
				holder.select = (ImageView) convertView.findViewById(R.id.select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(mContent.get(pos).set_value);
			holder.select.setVisibility(mSelect[pos] ? View.VISIBLE : View.GONE);

			// A new listener is set on every bind, because a recycled row view may now stand for a
			// different pos.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mType == TYPE_MULTI) {
						mSelect[pos] = !mSelect[pos];
					} else {
						// Single choice: tapping row 2 of 4 sets the flags to false, false, true,
						// false. Tapping a row that is already chosen keeps it chosen, so a tap
						// never leaves nothing selected.
						for (int i = 0; i < mSelect.length; i++) {
							mSelect[i] = (i == pos);
						}
					}
					// All rows are redrawn, so in single mode the old check mark disappears.
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}

	class ViewHolder {
		TextView name;
		ImageView select;
	}
}
