/*
 * Draws the view's image as a centered square crop inside a circle, on top of a filled border
 * circle and a single pie-slice arc. onMeasure forces a square of the smaller available side and
 * derives the inner size by subtracting the border on both sides. onDraw then uses that inner size
 * for the image circle, so the arc shows only in the border band. addBorderArc replaces the arc
 * with one covering a percentage of a full turn, starting at the top.
 */
package belrato.com.tp.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;

import belrato.com.tp.R;

@SuppressLint("DrawAllocation")
public class PieChartImageView extends ImageView {

	/**
	 * Border width in pixels, used when no attribute supplies one.
	 */
	private static final float borderWidthDefault = 2;
	
	/**
	 * Inner size, the measured square minus the border on both sides; onMeasure sets it and onDraw
	 * uses it for the image circle's radius.
	 */
	private int viewHeight;
	private int viewWidth;

	private float borderWidth = borderWidthDefault;

	/**
	 * Canvas angles put 0 at three o'clock and sweep clockwise, so -90 starts arcs straight up.
	 */
	private static final int ANGLE_START_LOCATION = -90;
	private static final int ANGLE_TOTAL = 360;
	
	private Bitmap image;
	private BitmapShader shader;
	//fill circle
	private Paint paint;
	//Draw border
	private Paint paintBorder;
	//Draw arcs
	ArrayList<PieArc> arcsList = new ArrayList<PieArc>();

	private int borderColor;
	private int backgroundColor;
	
	Context mContext;

	public PieChartImageView(Context context) {
		super(context);
		mContext = context;
		setup(null);
	}

	public PieChartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setup(attrs);
	}

	public PieChartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		setup(attrs);
	}


	/**
	 * Reads colors and border width from XML. When attrs is null, as in the one-argument
	 * constructor, both colors stay 0 and the width keeps its default.
	 */
	private void initAttrs(AttributeSet attrs){
		if (attrs != null) {
			TypedArray typedArray =  getContext().obtainStyledAttributes(attrs, R.styleable.PieChartImageViewAttrs);

			borderColor = typedArray.getColor(R.styleable.PieChartImageViewAttrs_pieBorderColor,
					mContext.getResources().getColor(R.color.timer_color));

			borderWidth = typedArray.getDimension(R.styleable.PieChartImageViewAttrs_pieBorderWidth, borderWidthDefault);

			backgroundColor = typedArray.getColor(R.styleable.PieChartImageViewAttrs_pieBackgroundColor,
					mContext.getResources().getColor(R.color.timer_bg));

			typedArray.recycle();
		}
	}

	/**
	 * setBorderColor runs only after paintBorder exists, because it skips the color while the
	 * paint is null.
	 */
	private void setup(AttributeSet attrs){

		initAttrs(attrs);
		paint = new Paint();
		paint.setAntiAlias(true);

		paintBorder = new Paint();
		setBorderColor(borderColor);
		paintBorder.setAntiAlias(true);

		paintBackground = new Paint();
		paintBackground.setColor(backgroundColor);
		paintBackground.setAntiAlias(true);
	}

	/**
	 * Clears any previous arc, so only one is ever drawn. Integer math: 25 gives 25*360/100 = 90
	 * degrees, and 33 gives 11880/100 = 118 after truncation. Values are not clamped.
	 */
	public void addBorderArc(int arcColor, int sizePrecentage) {
		arcsList.clear();
		arcsList.add(new PieArc(arcColor, (sizePrecentage*ANGLE_TOTAL)/100));
		invalidate();
	}

	/**
	 * requestLayout is needed because onMeasure derives the inner size from the border width.
	 */
	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
		requestLayout();
		invalidate();
	}

	public void setBorderColor(int borderColor) {
		if (paintBorder != null)
			paintBorder.setColor(borderColor);

		invalidate();
	}

	/**
	 * The cast makes non-bitmap drawables throw ClassCastException; a null drawable leaves the
	 * previously loaded image in place.
	 */
	private void loadBitmap() {
		BitmapDrawable bitmapDrawable = (BitmapDrawable) getDrawable();

		if (bitmapDrawable != null)
			image = bitmapDrawable.getBitmap();
	}

	private Paint paintBackground;
	@SuppressLint("DrawAllocation") @Override
	public void onDraw(Canvas canvas) {
		loadBitmap();

		if (image != null) {

			int srcheight = image.getHeight();
			int srcwidth = image.getWidth();

			// Crops the largest centered square; for example, a 400×300 bitmap gives side 300 at x
			// 50, y 0.
			final int imageSquareSize = (srcheight<=srcwidth)?srcheight:srcwidth; 
			
			int srcx = (srcwidth - imageSquareSize)/2;
			int srcy = (srcheight - imageSquareSize)/2;

			Bitmap bMapCropped = Bitmap.createBitmap(image, srcx, srcy, imageSquareSize, imageSquareSize);

			Bitmap bMapRescaled = Bitmap.createScaledBitmap(bMapCropped, getMeasuredWidth(),   getMeasuredHeight(), true);
			shader = new BitmapShader(bMapRescaled, Shader.TileMode.CLAMP,  Shader.TileMode.CLAMP);
			paint.setShader(shader);

			paint.setFilterBitmap(true);
			int circleCenter = viewWidth / 2;
			// Fills the whole measured square. With side 100 and border 2, viewWidth is 96 and
			// circleCenter is 48, so the circle sits at 50,50 with radius 50.
			canvas.drawCircle(circleCenter + borderWidth, circleCenter + borderWidth,  circleCenter + borderWidth, paintBorder);

			RectF oval=new RectF();
			oval.set(0, 0,getMeasuredWidth(), getMeasuredHeight()); //rectangle of circle or oval

			int lastEndAngle = ANGLE_START_LOCATION;
			//Draw arcs
			for (PieArc arcItem : arcsList) {

				Paint paintArc = new Paint();
				paintArc.setColor(arcItem.arcColor);
				paintArc.setAntiAlias(true);
				// useCenter true draws a filled wedge; only its part outside the image circle
				// stays visible, as a ring segment.
				canvas.drawArc(oval, lastEndAngle,  arcItem.arcAngle, true, paintArc);
				lastEndAngle = lastEndAngle + arcItem.arcAngle;
			}
			
			// Drawn last so the image covers the wedges except the border band; in the example,
			// radius 48 leaves a 2-pixel ring.
			canvas.drawCircle(circleCenter + borderWidth, circleCenter + borderWidth, circleCenter, paint);
		}
	}
	
	/**
	 * Uses the smaller spec size for both sides and ignores the measure modes.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measureHeight = MeasureSpec.getSize(heightMeasureSpec);

		int measuredWidth;
		int measuredHeight;

		if (measureWidth >= measureHeight)
			measuredWidth = measuredHeight = measureHeight;
		else
			measuredWidth = measuredHeight = measureWidth;

		viewWidth = (int) (measuredWidth - (borderWidth*2));
		viewHeight = (int) (measuredHeight - (borderWidth*2));

		this.setMeasuredDimension(measuredWidth, measuredHeight);
	}

	private class PieArc{
		int arcColor;
		int arcAngle;
		public PieArc(int arcColor, int arcAngle ) {
			this.arcColor = arcColor;
			this.arcAngle = arcAngle;
		}
	}
}
