/*
 * A FrameLayout that lays out one icon per module on an arc centred at the bottom of the screen,
 * lets the user drag to rotate the arc and tap to pick a module. Callers set modules with
 * setModules before SetDisplayMetrics, because setupViews sizes mTmp and icons from moduleCount. A
 * one-shot pre-draw listener then renders each module's layout to a bitmap (loadIcons), assigns
 * arc angles (initPoints) and converts them to pixels (computeCoordinates). Drags in
 * dispatchTouchEvent rotate the first twelve slots, onDraw turns the accumulated rotation into
 * shiftCount to pick which twelve modules show, and a near-still tap is resolved to OnSelect.
 */
package tw.dorlenor.com.a703.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tw.dorlenor.com.a703.R;
import tw.dorlenor.com.a703.object.ModuleObject;
import tw.dorlenor.com.a703.pic.PicImageView;
import tw.dorlenor.com.a703.tool.BelleRoLog;

public class CircleMenuView extends FrameLayout implements View.OnTouchListener {

	private DisplayMetrics mDm;
	private Context mContext;
	private float density;
	/**
	 * Arc radius in pixels; used for icon positions and as the top cutoff for accepted touches
	 * (mPointY - mRadius).
	 */
	public int mRadius; // 半徑
	private ImageView mHome;
	PicImageView icon ;
	TextView text;
	View viewHelp ;
	private OnClickIconListener mOnClickListener;
	private Bitmap[] icons;
	private List<BitmapData> mTmp = new ArrayList<BitmapData>();
	private int mDegreeDelta;
	private Paint textPaint = new Paint(); // 畫筆
	/**
	 * One entry per slot or module; only indices 0..11 carry their own angle, higher indices reuse
	 * slot i%12.
	 */
	private Point[] points; // 按鈕狀態 點
	private static final int PONIT_NUM = 12; // 點數
	private static final int START_ANGLE = 200; // 開始角度
	private int mPointX = 0; // 圓心
	private int mPointY = 0;
	private float firstAngle; // 第一個按鈕點的角度
	private int tempDegree = 0; // 暫存角度
	/**
	 * 999 means no icon was hit by the last tap.
	 */
	private int chooseBtn = 999; // 按到的按鈕
	private String[] twleveStatus = new String[PONIT_NUM]; // 12個button 狀態
	private String currentStatu; // 現在狀態
	private int nonius = -1; // 游標 -1 為圖示
	private int moduleCount ; // 模組數量
	private int mMovePage=0;
	private boolean customFlag = false;

	private boolean hasMeasured = false;
	private int totalPageCount = 0;
	private static final String CUSTOM = "自定义";
	List<ModuleObject> mModuleList = new ArrayList<ModuleObject>() ;

	public CircleMenuView(Context context) {
		super(context);
		mContext = context;
	}

	public CircleMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public void setOnClickListener(OnClickIconListener l) {
		mOnClickListener = l;
	}
	
	public void SetDisplayMetrics(Context context, DisplayMetrics dm ) {
		mDm=dm;
		mContext = context;
		setupViews();
	}

	public void setModules(List<ModuleObject> modules) {
		mModuleList = modules;
		moduleCount = modules.size();
		// Integer division, e.g. 30 modules gives 2 pages.
		totalPageCount = moduleCount / 12;
	}

	// --------------加入所有子控件-----------------------------------
	public void setupViews() {

		// mTmp gets one entry per module so icon refresh callbacks can index it by module
		// position.
		getDensity();

		for (int i=0;i<moduleCount;i++){
			mTmp.add(new CircleMenuView.BitmapData());
		}
		
		mHome = new ImageView(mContext);
		addView(mHome);

		// At least 12 entries so initPoints can read icons[0..11] even with fewer modules.
		if(moduleCount>12){
			icons = new Bitmap[moduleCount];
		}else{
			icons = new Bitmap[PONIT_NUM];
		}


		mHome.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// hasMeasured makes this run once, and it waits until modules exist.
				if (!hasMeasured&&moduleCount>0) {

					mPointX = mDm.widthPixels / 2;
					// cos(PI/2) is effectively zero, so the centre sits at the bottom edge, e.g.
					// (540, 1920) on a 1080x1920 screen.
					mPointY = (int) (mDm.heightPixels + (mRadius* Math.cos(Math.PI/2)));
					hasMeasured = true;

					initTextPaint();

					loadIcons(); // 定義位置角度等資料

					initPoints(); // 定出圖片的位置資料

					computeCoordinates(); // 計算傳回pixels
				}
				return true;
			}

		});


	}

	private void getDensity() {
		DisplayMetrics metrics = new DisplayMetrics();
		mDm = mContext.getApplicationContext().getResources().getDisplayMetrics();
		density = metrics.density;
	}

	// ---------------設定 button 總狀態-----------------------------------------
	public void settingAllStatus(String status, String currentStatus) {
		this.currentStatu = currentStatus;
		// Needs at least 12 comma-separated entries; fewer throws ArrayIndexOutOfBoundsException
		// and extras are ignored.
		String[] statusListOld = status.split(",");
		for (int i = 0; i < PONIT_NUM; i++) {				
				twleveStatus[i] = statusListOld[i];	
		}
	}

	public void loadBitmaps(int resid, BitmapDrawable d) {
		Bitmap tmpBitmap = d.getBitmap();
		Bitmap bitmap = Bitmap.createBitmap(tmpBitmap);
		
		// for icon to rotate
		Bitmap rotateBitmap = rotate(bitmap, 0);
		
		Canvas c = new Canvas(bitmap);
		
		d.draw(c);

		// points is null on the first load; on the handler refresh path the new bitmap also
		// replaces the slot's drawn bitmap.
		icons[resid] = rotateBitmap;
		if (points != null)
			points[resid].bitmap = rotateBitmap;
	}

	/**
	 * 在指定位置繪製文字
	 */
	void drawText(Canvas canvas, String text, float x, float y, Paint paint, float angle) {


		// The canvas is rotated about the text anchor and rotated back so later drawing is
		// unaffected.
		if (angle != 0)
			canvas.rotate(angle, x, y);

		canvas.drawText(text, x, y, paint);

		if (angle != 0)
			canvas.rotate(-angle, x, y);
	}

	// ///////////////丟入圖片資源/////////////////////////////
	public void loadIcons() {

		// The first branch uses module j directly; in the second, i%PONIT_NUM equals i because
		// moduleCount is at most 12.
		if (this.mModuleList.size() > PONIT_NUM) {
			for(int j =0;j< moduleCount;j++){
				viewHelp = LayoutInflater.from(mContext).inflate(R.layout.view_type9_icon, null);
				text = (TextView)viewHelp.findViewById(R.id.item_module_name);
				icon = (PicImageView)viewHelp.findViewById(R.id.item_module_icon);
				text.setText(mModuleList.get(j).title );
				icon.setPic(mModuleList.get(j).icon );

				// Hands the icon its index, the shared mTmp list and a callback that posts message
				// 0 to imageHandler to rebuild all bitmaps.
				icon.setTmpBitmapData(j, mTmp, new OnRefeshCallback() {

					@Override
					public void OnIconRefesh() {
						imageHandler.sendEmptyMessage(0);
						BelleRoLog.d("這裡2");
					}});
				Bitmap C = convertViewToBitmap(viewHelp);
				Drawable d = new BitmapDrawable(C);
				BitmapDrawable bd = (BitmapDrawable) d;
				loadBitmaps(j, bd);
			}
		}else{
			for (int i = 0; i < moduleCount; i++) {
				viewHelp = LayoutInflater.from(mContext).inflate(R.layout.view_type9_icon, null);
				text = (TextView)viewHelp.findViewById(R.id.item_module_name);
				icon = (PicImageView)viewHelp.findViewById(R.id.item_module_icon);
				text.setText(mModuleList.get(i%PONIT_NUM).title );
				icon.setPic(mModuleList.get(i%PONIT_NUM).icon );

				icon.setTmpBitmapData(i, mTmp, new OnRefeshCallback() {

					@Override
					public void OnIconRefesh() {
						imageHandler.sendEmptyMessage(0);
						BelleRoLog.d("這裡");
					}});
				Bitmap C = convertViewToBitmap(viewHelp);
				Drawable d = new BitmapDrawable(C);
				BitmapDrawable bd = (BitmapDrawable) d;
				loadBitmaps(i, bd);
			}
		}
	}
	
	public static Bitmap convertViewToBitmap(View view){
        // Measuring with UNSPECIFIED gives the view its natural size, which the layout and drawing
        // cache then use.
        view.measure(MeasureSpec.makeMeasureSpec(0,
                        MeasureSpec.UNSPECIFIED), MeasureSpec
                        .makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();

	return bitmap;
	}

	private Bitmap rotate(Bitmap b, int degrees) {
		// A zero angle returns the input bitmap unchanged, which is the only case loadBitmaps
		// uses.
		if (degrees != 0 && b != null) {
			Matrix m = new Matrix();

			m.setRotate(degrees, (float) b.getWidth() / 2,
					(float) b.getHeight() / 2);

			try {
				Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
						b.getHeight(), m, true);

				// The source is recycled only when a new bitmap was made; on OutOfMemoryError the
				// original is returned.
				if (b != b2) {
					b.recycle();
					b = b2;
				}

			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
			}
		}
		return b;
	}

	/**
	 * 初始化textPaint
	 */
	private void initTextPaint() {
		textPaint.setTextSize(31);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true);
	}

	/**
	 * 初始化每个图标的按钮点
	 */

	private void initPoints() {
		// Twelve slots 30 degrees apart starting at 200: 200, 230, ..., 350, 20, ..., 170.
		mDegreeDelta = 360 / 12;
		int angle = START_ANGLE;
		firstAngle = START_ANGLE;

		if(this.mModuleList.size() > PONIT_NUM){
			points = new Point[moduleCount];
			for (int i = 0; i < moduleCount; i++) {
				Point p = new Point();
				// Modules past the twelfth share the angle of slot i%12 and so are drawn in that
				// slot when shifted into view.
				if(i>=12){
					p.angle = points[i%PONIT_NUM].angle;
					p.bitmap = icons[i];
					p.flag = i;
					points[i] = p;
				}else{
					p.angle = (angle % 360);
					angle += mDegreeDelta;
					p.bitmap = icons[i];
					p.flag = i;
					points[i] = p;
				}
			}
		}else{
			points = new Point[PONIT_NUM];
			for (int i = 0; i < PONIT_NUM; i++) {
				Point p = new Point();
				p.angle = (angle % 360);
				angle += mDegreeDelta;
				p.bitmap = icons[i];
				p.flag = i;
				points[i] = p;
			}
		}



	}

	/**
	 * 重新设置所有点角度
	 */
	/****指定移動位置***/
	float totalDegree = 0;
	int degree = 0;
	int round;
	boolean Isfirst = true;
	/*設定移動幾個角度*/
	private void resetPointAngle(float endX, float endY) {
		// The delta is stored in the field degree so onDraw knows which way the arc turned.
		degree = computeMigrationAngle(endX, endY);
		if (points == null)
			return;

		if (degree > 0) {
			// Turning back past the start snaps the first twelve slots to their initial angles and
			// zeroes totalDegree.
			if ((totalDegree - degree) <= 0){
				points[0].angle = START_ANGLE;
				totalDegree = 0;
				int angle = START_ANGLE;
				for (int i = 0; i < PONIT_NUM; i++) {
					points[i].angle = (angle % 360);
					angle += mDegreeDelta;					
				}
			}else{

				for (int i = 0; i < PONIT_NUM; i++) {
					points[i].angle += degree;
					if (points[i].angle > 360) {
						points[i].angle -= 360;
					} else if (points[i].angle < 0) {
						points[i].angle += 360;
					}
				}
			}
		} else {
			// Forward rotation is ignored once fewer than six modules remain beyond shiftCount.
			if ((shiftCount+6) >moduleCount);else{
				int nextShift = shiftCount + 6;
				if(nextShift>=moduleCount){
					// When exactly six remain, slots are laid out from 350 degrees starting at
					// slot moduleCount%12.
					int angle = START_ANGLE+150;
					points[moduleCount%12].angle = angle % 360;

					for(int i=0;i<12;i++){
						points[(moduleCount+i)%12].angle = (angle % 360);
						angle += mDegreeDelta;
					}
				}else{
					for (int i = 0; i < PONIT_NUM; i++) {
						points[i].angle += degree;
						if (points[i].angle > 360) {
							points[i].angle -= 360;
						} else if (points[i].angle < 0) {
							points[i].angle += 360;
						}
					}
				}
			}
		}
	}

	/**
	 * 计算每个图标的显示坐标
	 */
	private void computeCoordinates() {

		// Slot positions use screen coordinates, so angle 270 puts an icon straight above the
		// centre at y = mPointY - mRadius; indices 12 and up copy their slot's pixels.
		for (int i = 0; i < moduleCount; i++) {
			Point point = points[i];

			if (i >= PONIT_NUM){
				point.x = points[i%PONIT_NUM].x;
				point.y = points[i%PONIT_NUM].y;
			}
			else{
				
				point.x = (float) mPointX
						+ (float) (mRadius * Math.cos(point.angle * Math.PI
								/ 180));
				point.y = (float) mPointY
						+ (float) (mRadius * Math.sin(point.angle * Math.PI
								/ 180));
			}
		}
	}

	/**
	 * 计算移动的角度
	 */
	private int computeMigrationAngle(float moveX, float moveY) {

		float length = (float) Math.sqrt((moveX - mPointX)
				* (moveX - mPointX) + (moveY - mPointY)
				* (moveY - mPointY));

		// acos gives 0..180 from the horizontal offset; touches above the centre are negated, e.g.
		// a point straight above gives -90.
		int degree = (int) ((Math.acos((moveX - mPointX) / length) * 180) / Math.PI);

		if (moveY < mPointY) { // 起点 下拉为负
			degree = -degree;
		}

		int migration;
		// tempDegree is zeroed on ACTION_UP, so the first move of a drag returns 0; e.g. -90 then
		// -80 returns 10.
		if (tempDegree != 0) {
			migration = (degree - tempDegree);
		} else {
			migration = 0; // 压着时 防呆
		}

		tempDegree = degree;


		return migration;
	}

	/**
	 * 判断点击的问题
	 */
	private void computeCurrentDistance(float eventX, float eventY) {

		// Only the visible window shiftCount..shiftCount+11 is tested, and the first icon within
		// range wins.
		for (int i = shiftCount; i < (shiftCount+PONIT_NUM); i++) { // 12 個 pic 只需判斷 12個button
			
				if(i<moduleCount){
				float halfBitmapWidth = 0;
				float halfBitmapHeight = 0;

				// Bitmaps are drawn with their top-left at (x, y), so adding half the size gives
				// the icon centre.
				halfBitmapWidth = points[i].x
						+ points[i].bitmap.getWidth() / 2;
				halfBitmapHeight = points[i].y
						+ points[i].bitmap.getHeight() / 2;

				float currentDistance = (float) Math.sqrt(Math.pow(eventX
						- (halfBitmapWidth), 2)
						+ Math.pow(eventY - (halfBitmapHeight), 2));
				// A hit is any touch within 100 pixels of an icon centre.
				if (currentDistance < 100 && points[i].flag<moduleCount) { // 点击的范围
					chooseBtn = points[i].flag;
					return;
				} else {
					chooseBtn = 999; // 錯誤值
					continue;
				}
			}
		}
	}

	/*** 點選觸發 換轉頁面 ***/
	private void switchScreen(MotionEvent event) {

		computeCurrentDistance(event.getX(), event.getY()); // 取得幾號 button

		// Out-of-range or 999 results are ignored; only a valid module index reaches the listener.
		if(chooseBtn>=moduleCount){
			
		}else if (chooseBtn != 999&&chooseBtn<moduleCount) {
			if (mOnClickListener != null)
				mOnClickListener.OnSelect(chooseBtn);
		}
	}

	public interface OnClickIconListener {
		public void OnSelect(int flag);
	}

	public interface OnTouchStatusListener {
		public void onStatuTouch(String status);
	}

	float ori_x = 0;
	float ori_y = 0;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:
			ori_x = ev.getX();
			ori_y = ev.getY();
			// Touches above the top of the arc are declined so views beneath can handle them.
			if (ev.getY() < mPointY - mRadius) {
				return false;
			}
			break;

		case MotionEvent.ACTION_MOVE:

			if (ev.getY() < mPointY - mRadius) {
				return false;
			}

			// Each move rotates the slots, recomputes pixels and redraws.
			resetPointAngle(ev.getX(), ev.getY());
			computeCoordinates();
			invalidate();
			return true;

		case MotionEvent.ACTION_UP:
			if (ev.getY() < mPointY - mRadius) {
				return false;
			}
			float currentDistance = (float) Math.sqrt(Math.pow(ori_x
					- (float) ev.getX(), 2)
					+ Math.pow(ori_y - (float) ev.getY(), 2));
			// A release within 5 pixels of the press counts as a tap.
			if (currentDistance < 5) { // 点击的范围
				switchScreen(ev);
			}

			invalidate();

			tempDegree = 0;
			break;
		}

		return true;
	}

	int pos;
	float tmpAngle = START_ANGLE;
	int shiftCount = 0;
	int count = 1;
	boolean isSetCount = false;
	boolean isSetCount2 = false;

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (points == null){ 

			return;}

			// Positive degree means rotating back, so totalDegree shrinks by how far points[0]
			// moved since the last draw.
			if(degree>0){
				if(points[0].angle-tmpAngle<-300){ // 防呆
					if(mMovePage-1<0)mMovePage=0;
					else {mMovePage--;}
				}
				float tmpfloat = Math.abs(points[0].angle-tmpAngle);
				// Jumps over 300 are taken as wraps, e.g. 350 to 10 counts as 20 degrees.
				if(tmpfloat>300)tmpfloat=Math.abs(360-tmpfloat);
				totalDegree -= tmpfloat;				
			}
			else if(degree<0){
				
				if(points[0].angle-firstAngle<0){ // 防呆
				
					if((mMovePage+1)>=totalPageCount)mMovePage=totalPageCount;
					else {mMovePage++;}
				}
				float tmpfloat = Math.abs(points[0].angle-tmpAngle);
				if(tmpfloat>300)tmpfloat=Math.abs(360-tmpfloat);
				totalDegree += tmpfloat;
            }
			// Each 30 degrees of travel shifts the window by one module, e.g. totalDegree 95 gives
			// shiftCount 3, showing modules 3..14.
			shiftCount = (int) (totalDegree/mDegreeDelta);
			if(!(shiftCount>=0))shiftCount=0;


			System.out.println("@@@@"+points[0].angle+"$$$$"+totalDegree+"shiftCount"+shiftCount);
			
			tmpAngle = points[0].angle;
			
		float degrees = 0;
		for (int i = shiftCount; i < shiftCount+PONIT_NUM; i++) {
			if(i<moduleCount){	
				// 外圓角度
				double angle = Math.asin((points[i].y - mPointY)
						/ mPointY) * Math.PI + 100;
				// Module i is drawn at slot i%12's position with a tilt derived from its height
				// and slot angle, kept below 360 by the modulo.
				degrees = (float) ((angle + points[i%PONIT_NUM].angle) % 360);
				points[i%PONIT_NUM].rotAngle = degrees;
				drawInCenter(canvas, points[i].bitmap, points[i%PONIT_NUM].x,
						points[i%PONIT_NUM].y, points[i%PONIT_NUM].flag, i, degrees);
			}
			if(degrees>360)break;
		}

	}
	

	/**** Handler 資訊 ***/
	Handler imageHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 0:
				
				// Rebuilds every module's bitmap, redraws, and marks each mTmp entry refreshed.
				for (int i = 0; i < moduleCount; i++) {
				
					LayoutInflater inflater = LayoutInflater.from(mContext);
					viewHelp = inflater.inflate(R.layout.view_type9_icon, null);
					text = (TextView)viewHelp.findViewById(R.id.item_module_name);
					icon = (PicImageView)viewHelp.findViewById(R.id.item_module_icon);
					// This Handler uses the looper of the thread that created the view, so the
					// rebuild and invalidate run there.
					icon.setPic(mModuleList.get(i).icon,false,false );
					text.setText(mModuleList.get(i).title );
					
					Bitmap C = convertViewToBitmap(viewHelp);
					Drawable d = new BitmapDrawable(C);
					BitmapDrawable bd = (BitmapDrawable) d;
					loadBitmaps(i, bd);
					
					invalidate();
					
					mTmp.get(i).isRefresh =true;

				}
				break;
			}

		}
	};
	
	public class BitmapData{
		
		public Bitmap bitmap;
		public boolean isRefresh = false;
		
	}

	public interface OnRefeshCallback {
		void OnIconRefesh();
	}

	/**
	 * 绘制按钮
	 */
	void drawInCenter(Canvas canvas, Bitmap bitmap, float x, float y, int pos ,int current,float rotAngle) {

		drawBitmaps(canvas, bitmap, x, y, null,rotAngle);
	}

	/**
	 * 指定画出的图标角度
	 */
	void drawBitmaps(Canvas canvas, Bitmap bitmap, float x, float y,
			Paint paint, float angle) {
		// Rotation is about the bitmap's top-left anchor and is undone after drawing.
		if (angle != 0)
			canvas.rotate(angle, x, y);

		canvas.drawBitmap(bitmap, x, y, null);
		if (angle != 0)
			canvas.rotate(-angle, x, y);
	}

	/**
	 * x and y are the bitmap's top-left drawing position, angle its arc angle in degrees, flag the
	 * module index it reports on tap.
	 */
	class Point {

		float x;
		float y;
		int angle;
		Bitmap bitmap;
		float rotAngle;
		int flag;

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
