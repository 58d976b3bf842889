/*
 * Shows a list of image paths as an endlessly wrapping swipe gallery, with a top popup for the
 * title and a bottom popup of controls (close, play, previous, next). init builds one reusable
 * PicImageView per path, and the pager adapter maps every virtual position onto those views and
 * paths by modulo. A single tap toggles the popups after a 300 ms wait; a double tap opens
 * ImageViewTestActivity for that path. The popups appear shortly after creation and hide again
 * 5000 ms after startTimer, and auto-play advances the shared index every 3000 ms. The hosting
 * Context must be an Activity, since it is cast to one throughout.
 */
package tw.dorlenor.com.a703.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tw.dorlenor.com.a703.ImageViewTestActivity;
import tw.dorlenor.com.a703.R;
import tw.dorlenor.com.a703.pic.PicImageView;
import tw.dorlenor.com.a703.tool.BelleRoLog;

public class Type1GalleryView extends RelativeLayout implements View.OnClickListener {

	Context _context;

	private ViewPager mPager;
	private Button mBackBtn;
	private ImageView mBack, mPlay, mPre, mNext;
	private TextView mTitle;
	/**
	 * Height in pixels of a 44 dp bar. The top popup is placed this far below the top of the
	 * visible frame.
	 */
	int dpInt;

	private ArrayList<String> mList;
	private boolean autoPlay;
	private AutoPlayHandler autoPlayHandler;
	private Message message ;
	private ArrayList<String> mTitleList;
	private int textIndex;
	/**
	 * Reused page views. init fills them in path order, so for two paths entries 0 and 2 show path
	 * 0 and entries 1 and 3 show path 1.
	 */
	private List<PicImageView> mListViews = new ArrayList<PicImageView>();

	private PopupWindow menuWindowUp, menuWindowDown;
	private RelativeLayout mTitleLayout;
	private RelativeLayout mCtrlLayout;
	/**
	 * Delay in milliseconds between startTimer and the popups being dismissed.
	 */
	private int mTimerTime = 5000;
	/**
	 * Virtual pager position. It can grow far past the list size, so every title lookup reduces it
	 * modulo the title count.
	 */
	private int index;
	private MyPagerAdapter mAdapter;
	/**
	 * Time of the last drag start. Taps recorded before it are not paired into a double tap.
	 */
	private long lastDragTime;

	public Type1GalleryView(Context context, ArrayList<String> list, ArrayList<String> listTitle) {
		super(context);
		_context = context;
		mList = list;
		mTitleList = listTitle;
		init(_context);

	}

	public Type1GalleryView(Context context, AttributeSet attrs, ArrayList<String> list, ArrayList<String> listTitle) {
		super(context, attrs);
		_context = context;
		mList = list;
		mTitleList = listTitle;
		init(_context);

	}

	/**
	 * Unlike the other title updates, this one uses index without a modulo, so index must be a
	 * valid position in mTitleList.
	 */
	public void setCurrentImage(int index) {
		textIndex = index;
		this.index = index;
		mPager.setCurrentItem(this.index);
		mTitle.setText(mTitleList.get(index));
	}

	private void init(Context context) {

		_context = context;

		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_type1_gallery, this, true);
		mPager = (ViewPager) findViewById(R.id.image_viewer);
		mBackBtn = (Button) findViewById(R.id.btn_back);

		View viewUp = inflater.inflate(R.layout.view_type1_gallery_popmenu_up, null);
		View viewDown = inflater.inflate(R.layout.view_type1_gallery_popmenu_down, null);
		// Both popups span the full width. Outside touches reach them, so they are closed only by
		// code.
		menuWindowUp = new PopupWindow(viewUp, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		menuWindowDown = new PopupWindow(viewDown, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		menuWindowDown.setAnimationStyle(android.R.style.Animation_Dialog);
		menuWindowUp.setAnimationStyle(android.R.style.Animation_Dialog);
		menuWindowUp.setOutsideTouchable(true);
		menuWindowDown.setOutsideTouchable(true);

		DisplayMetrics metrics = new DisplayMetrics();
		// This cast throws ClassCastException unless the view is created with an Activity context.
		Activity a = (Activity) _context;
		a.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		final float scale = _context.getResources().getDisplayMetrics().density;
		// Worked example: at density 2.0 this is (int)(88.5) = 88 px.
		dpInt = (int) (44 * scale + 0.5f);

		mTitle = (TextView) viewUp.findViewById(R.id.image_title);
		mBack = (ImageView) viewDown.findViewById(R.id.image_control_close);
		mPlay = (ImageView) viewDown.findViewById(R.id.image_control_play);
		mPre = (ImageView) viewDown.findViewById(R.id.image_control_pre);
		mNext = (ImageView) viewDown.findViewById(R.id.image_control_next);

		mBack.setOnClickListener(this);
		mPlay.setOnClickListener(this);
		mPre.setOnClickListener(this);
		mNext.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);

		mAdapter = new MyPagerAdapter();
		mPager.setAdapter(mAdapter);

		// One PicImageView is created per path up front, two per path for two paths: the pager
		// holds three pages at once, and a view stands on one page only. The adapter reuses these
		// instances for every wrapped position.
		for (int i = 0; i < (mList.size() == 2 ? 4 : mList.size()); i++) {
			PicImageView aPicImageView = new PicImageView(_context);
			String path = mList.get(i % mList.size());
			path.lastIndexOf("/files");
			aPicImageView.setPic(mList.get(i % mList.size()));
			aPicImageView.mPic.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mListViews.add(aPicImageView);
			final int k = i % mList.size();
			// Each listener keeps its own before_click. k is the path index, so a view reused at a
			// wrapped position still opens the right path.
			mListViews.get(i).setOnTouchListener(new OnTouchListener() {
				long before_click;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						long click_time = System.currentTimeMillis();
						BelleRoLog.e("click_time = " + click_time);
						// A second tap within 300 ms opens the full-screen viewer
						if ((click_time - before_click) < 300 && before_click > lastDragTime) {
							// This cancels the pending single-tap message, so a double tap opens
							// the viewer without also toggling the popups.
							clickHandler.removeMessages(0);
							Intent intent = new Intent(_context, ImageViewTestActivity.class);
							intent.putExtra("path", mList.get(k));
							System.out.println("!!!!!!!222222");
							_context.startActivity(intent);
							// Resetting to 0 stops a third quick tap from counting as another
							// double tap.
							before_click = 0;
						} else {
							System.out.println("!!!!!!!33333333");
							before_click = System.currentTimeMillis();
							// The single-tap action is deferred 300 ms, so a second tap or a drag
							// can still cancel it.
							clickHandler.sendEmptyMessageDelayed(0, 300);
						}
					}
					// Returning false lets the pager still receive the gesture, so swiping keeps
					// working over the image.
					return false;
				};
			});
		}
		mAdapter.notifyDataSetChanged();

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				// Any page change pushes the popup auto-hide back by another full mTimerTime.
				restartTimer();
				Type1GalleryView.this.index = index;
				// Worked example: with 3 titles, page 7 shows title 7 % 3 = 1.
				mTitle.setText(mTitleList.get(index % mTitleList.size()));

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				if (arg0 == ViewPager.SCROLL_STATE_DRAGGING) {
					lastDragTime = System.currentTimeMillis();
					// A drag cancels a pending single tap, so swiping does not toggle the popups.
					clickHandler.removeMessages(0);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
		});

		timer = new Timer();
		// The first popup display is delayed 100 ms and then routed through mHandler onto the main
		// thread. showAtLocation needs the view to be attached to a window.
		timer.schedule(new initPopupWindow(), 100);
	}

	private class initPopupWindow extends TimerTask {

		@Override
		public void run() {
			mHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Shows both popups if they are hidden, then schedules their auto-hide through startTimer.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (!menuWindowUp.isShowing()) {
				Rect frame = new Rect();
				((Activity) _context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
				menuWindowUp.showAtLocation(Type1GalleryView.this, Gravity.LEFT | Gravity.TOP, 0, frame.top + dpInt);
				menuWindowDown.showAtLocation(Type1GalleryView.this, Gravity.BOTTOM, 0, 0);
			}
			startTimer();
		}
	};

	private Timer timer;
	/**
	 * Handler.post wraps loopFunc in a Message. Because dispatchMessage is overridden here, the
	 * runnable is not run; each posted loopFunc instead dismisses the popups.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (menuWindowUp.isShowing()) {
				menuWindowUp.dismiss();
				menuWindowDown.dismiss();
			}
		}
	};
	private Runnable loopFunc = new Runnable() {

		@Override
		public void run() {
			mHandler.sendEmptyMessage(0);
		}
	};

	/**
	 * Result: the popups are dismissed mTimerTime ms later. A second call before stopTimer queues
	 * a second pending post.
	 */
	public void startTimer() {
		myHandler.postDelayed(loopFunc, mTimerTime);
	}

	public void stopTimer() {
		myHandler.removeCallbacks(loopFunc);
	}

	public void restartTimer() {
		stopTimer();
		startTimer();
	}

	/**
	 * Drops any pending message on the previous handler before creating a new one, so toggling
	 * play never leaves two auto-play loops running.
	 */
	private void autoPlay() {
		if (autoPlayHandler != null) {
			autoPlayHandler.removeCallbacksAndMessages(null);
		}
		autoPlayHandler = new AutoPlayHandler();
		message = new Message();
		if(autoPlay){
			autoPlayHandler.sendMessageDelayed(message, 2000);
		}else{
			// When play is turned off, the message is handled at once, and the handler only
			// re-applies the current page and title.
			autoPlayHandler.sendMessageDelayed(message, 0);
		}
		
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.image_control_close) {
			if (menuWindowUp.isShowing()) {
				menuWindowUp.dismiss();
				menuWindowDown.dismiss();
			}
			((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else if (view.getId() == R.id.image_control_play) {
			// Turning play on also hides visible popups and cancels their pending auto-hide.
			// Turning it off leaves the popups as they are.
			autoPlay = autoPlay ? false : true;
			if (menuWindowUp.isShowing()&&autoPlay) {
				menuWindowUp.dismiss();
				menuWindowDown.dismiss();
				stopTimer();
			}
			autoPlay();
		} else if (view.getId() == R.id.image_control_pre) {
			// Previous stops at virtual position 0, because the pager has no negative positions.
			if (index > 0) {
				index--;
				mPager.setCurrentItem(index);
				mTitle.setText(mTitleList.get(index % mTitleList.size()));
			}
		} else if (view.getId() == R.id.image_control_next) {
			// Next has no upper bound. getCount is Integer.MAX_VALUE when there is more than one
			// view, and the title wraps by modulo.
			index++;
			mPager.setCurrentItem(index);
			mTitle.setText(mTitleList.get(index % mTitleList.size()));
		} else if (view.getId() == R.id.btn_back) {
			((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Losing focus cancels the pending popup auto-hide, for example when the full-screen
		// viewer opens.
		if (!hasWindowFocus) {
			stopTimer();
		}
	}
	
	/**
	 * Receives the deferred single-tap message (what 0). It toggles the popups, and hiding them
	 * also cancels the pending auto-hide.
	 */
	Handler clickHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			BelleRoLog.e("HANDLER: ");
			switch (msg.what) {
			case NORMAL_TYPE:
				BelleRoLog.e("NORMAL_TYPE");
	            if (!menuWindowUp.isShowing()) {
					Rect frame = new Rect();
					((Activity) _context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
					menuWindowUp.showAtLocation(Type1GalleryView.this, Gravity.LEFT | Gravity.TOP, 0, frame.top + dpInt);
					menuWindowDown.showAtLocation(Type1GalleryView.this, Gravity.BOTTOM, 0, 0);
				} else{
		        	menuWindowUp.dismiss();
		        	menuWindowDown.dismiss();
		        	stopTimer();
		        }
				break;
			case VIEW_TYPE:
				break;
			}
		};
	};

	private class MyPagerAdapter extends PagerAdapter {

		// Endless paging when there is more than one image
		@Override
		public int getCount() {
			// With one path, or none, the count is the real size, so there is no wrapping.
			return mListViews.size()>1 ?Integer.MAX_VALUE:mListViews.size();
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {}
		
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			if(position>=mListViews.size()){
				int k= position%mListViews.size();
			}
		}
		//在此方法中创建页面实例，将指定View添加到容器中，并返回页面实例
		@Override
		public Object instantiateItem(View container, int position) {
			// A view already attached at its wrapped position makes addView throw. The exception
			// is swallowed, so the same instance stays in place and only has its picture set
			// again.
			try {
				((ViewPager) container).addView(mListViews.get(position % mListViews.size()), 0);
			} catch (Exception e) {
			}
			// Worked example: two paths and four views, position 5 uses view 5 % 4 = 1 and path 5
			// % 2 = 1.
			mListViews.get(position % mListViews.size()).setPic((String) mList.get(position % mList.size()));
			return mListViews.get(position % mListViews.size());
		}
	}

	@SuppressLint("HandlerLeak")
	class AutoPlayHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Each step advances one page and re-posts itself after 3000 ms, until autoPlay is
			// false.
			if (autoPlay) {
				index++;
				mPager.setCurrentItem(index);
				mTitle.setText(mTitleList.get(index % mTitleList.size()));
				
				message = autoPlayHandler.obtainMessage(0);
				
				sendMessageDelayed(message, 3000);
				
			}else{
				mPager.setCurrentItem(index);
				mTitle.setText(mTitleList.get(index % mTitleList.size()));
								
			}
		}
	}

	/**
	 * Message codes for clickHandler. Taps send what 0, which is NORMAL_TYPE.
	 */
	static final int NORMAL_TYPE = 0;
	static final int VIEW_TYPE = 1;
}
