package app.chooser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdetor.filesecure.model.api.response.WatermarkConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WatermarkView. Displays watermark text lines and rendered watermark images.
 *
 */
public class WatermarkView extends LinearLayout {

	/**
	 * Linear layout to hold watermark elements.
	 */
	private LinearLayout container;	
	
	/**
	 * Constructor
	 */
	public WatermarkView(Context context) {
		super(context);
		initLayout();
	}
	
	/**
	 * To filter out blank watermark lines from provided set of watermark lines.
	 * @param watermarkLines
	 * @return list of filtered watermark lines
	 */
	private List<String> filterNonBlank(List<String> watermarkLines) {
		List<String> filteredLines = new ArrayList<String>();
		for (String s : watermarkLines) {
			// Null and whitespace-only lines are dropped, so they never take a row in the slanted
			// pattern.
			if (s != null && !s.trim().equals("")) {
				filteredLines.add(s);
			}
		}
		return filteredLines;
	}

	/**
	 * Renders watermark on bitmap
	 * 
	 * @param height height of bitmap in which watermark is to be rendered.
	 * @param width width of bitmap in which watermark is to be rendered.
	 * @param watermarkConfig
	 * @return
	 */
	private Bitmap renderWatermark(int height, int width, WatermarkConfig watermarkConfig) {
		// createBitmap takes width first, the reverse of this method's parameters. The only caller
		// passes a square, so both agree.
		Bitmap pageBitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
		// The canvas is then rotated 30 degrees counterclockwise about the top-left corner, so
		// every row below is drawn along that slant.
		Canvas canvas = new Canvas(pageBitmap);
		// Rotate the canvas
		canvas.rotate(-30);

		// Get the desired color, font and opacity
		int color = getColorValue(watermarkConfig);
		Typeface typeface = getTypeface(watermarkConfig);
		int opacity = getOpacityAlpha(watermarkConfig);

		Paint paint = new Paint();
		paint.setTextSize(32);
		paint.setTypeface(typeface);
		paint.setColor(color);
		paint.setAlpha(opacity);
		int pos = 32;
		
		// The diagonal is the longest span a slanted row must cover; a 1080 by 1080 bitmap gives
		// about 1527 px.
		double maxOfHtWt = Math.sqrt(height*height+width*width);

		// Rows needed to span page with enough space, when rotated
		double rows = Math.ceil(maxOfHtWt / 32); 

		// Gap between lines
		int lineGap = getLineSpacing(watermarkConfig);

		int index = 0;
		List<String> watermarkLines = filterNonBlank(watermarkConfig.getLines().getWatermarkLines());
		Map<Integer,String> processedLines = new HashMap<Integer, String>();

		// rows is ceil(diagonal / 32), for example 48 for 1527. The loop runs rows/2 + 1 times (25
		// here), since rows are always at least two text heights apart.
		for(int lineNo = 0; lineNo <= (rows/2); lineNo++) {
			String text = "";
			String repeatedTxt;
			// Non-blank lines are used in turn, starting over after the last. With none, text
			// stays empty and only the positions advance.
			if(index < watermarkLines.size()) {
				repeatedTxt = processedLines.get(index);
				if(repeatedTxt == null) {
					text = watermarkLines.get(index);
					// This makes enough copies to span the diagonal twice. "ABC" at 1527 px gives
					// ceil(1527 / 96) = 16, and a 32-char NUL array replaced gives 32 copies of
					// "ABC ". Each string is built once and cached by line index.
					int times = (int) Math.ceil(maxOfHtWt/(32 * text.length()));
					repeatedTxt = new String(new char[times * 2]).replace("\0", text + " ");
					processedLines.put(index, repeatedTxt);
				}
				text = repeatedTxt;
				index++;
				if(index == watermarkLines.size()) {
					index = 0;
				}
			}
			if(lineNo == 0) {
				// The first row sits lineGap text heights down, and later rows sit (lineGap + 1)
				// heights apart. With lineGap 3 that gives 96, 224, 352.
				pos = lineGap * 32;
			} else {
				pos += (lineGap + 1) * 32;
			}
			// Starting at x = -(pos / √3) puts the row's start exactly on the left edge once
			// rotated, and the 10 px moves it about 9 px inward. For pos 96, x is about -45.
			int textWidthAfterRotation = (int) (pos / Math.sqrt(3) - 10);
			canvas.drawText(text, -1 * textWidthAfterRotation, pos, paint);
			canvas.save();
		}

		return pageBitmap;
	}

	/**
	 * Returns the line spacing.
	 * 
	 * @param watermarkConfig
	 * @return
	 */
	private int getLineSpacing(WatermarkConfig watermarkConfig) {
		Integer lineSpacing = watermarkConfig.getLineSpacing();
		// Spacing that is absent or outside 1–10 falls back to 3.
		if (lineSpacing != null && lineSpacing >= 1 && lineSpacing <= 10) {
			return lineSpacing;
		}
		return 3;
	}

	/**
	 * Returns the opacity alpha value.
	 * 
	 * @param watermarkConfig
	 * @return
	 */
	private int getOpacityAlpha(WatermarkConfig watermarkConfig) {
		Float opacity = watermarkConfig.getOpacity();
		// Opacity 0–1 scales to alpha 0–255, so 0.5 gives 128. An absent or out-of-range value
		// gives 140.
		if(opacity != null && opacity >= 0 && opacity <= 1) {
			return Math.round(opacity * 255);
		}
		return 140;
	}

	/**
	 * Returns the color value.
	 * 
	 * @param watermarkConfig
	 * @return
	 */
	private int getColorValue(WatermarkConfig watermarkConfig) {
		String colorStr = watermarkConfig.getColor();
		if (colorStr == null || colorStr.trim().equals("")) {
			colorStr = "c8c8c8";
		}
		// The colour is expected as hex digits without '#'. parseColor throws
		// IllegalArgumentException for anything it cannot parse.
		return Color.parseColor("#"+colorStr);
	}

	/**
	 * Returns the Typeface objecgt based on font face, weight (bold or italic.)
	 * 
	 * @param watermarkSettings
	 * @return
	 */
	private Typeface getTypeface(WatermarkConfig watermarkSettings) {
		int fontStyle = Typeface.NORMAL;
		if(watermarkSettings.isBold()) {
			// Both flags together give BOLD_ITALIC.
			fontStyle = fontStyle | Typeface.BOLD;	
		}
		if(watermarkSettings.isItalic()) {
			fontStyle = fontStyle | Typeface.ITALIC;	
		}
		
		return Typeface.create(watermarkSettings.getFontFace(), fontStyle);
	}

	/**
	 * Returns the device screen height.
	 * 
	 * @return
	 */
	private int getDeviceHeight() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.heightPixels;
	}

	/**
	 * Returns the device screen width.
	 * 
	 * @return
	 */
	private int getDeviceWidth() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.widthPixels;
	}

	/**
	 * Returns greater value among the width and height of the screen.
	 * 
	 * @return
	 */
	private int getMaxOfHeightAndWidth() {
		int width = getDeviceWidth();
		int height = getDeviceHeight();
		// A square of the longer screen side covers the screen in either orientation.
		return (width >= height ? width : height);
	}

	/**
	 * constructs and returns a TextView in which the watermark text is to be
	 * displayed,
	 * 
	 * @return
	 */
	private TextView getTextView() {
		TextView textView = new TextView(getContext());
		textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		textView.setTextColor(Color.rgb(206, 206, 206));
		textView.setPadding(0, 8, 0, 8);
		textView.setTextSize(30);
		textView.setMaxLines(1);
		return textView;
	}

	/**
	 * Initializes container.
	 */
	private void initLayout() {
		container = new LinearLayout(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		container.setLayoutParams(params);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(Gravity.CENTER);
		addView(container);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);		
	}

	/**
	 * Creates and returns the view in which watermark is text is to be displayed.
	 * @return
	 */
	protected ImageView createWatermarkImage(WatermarkConfig watermarkSettings) {
	    int maxOfHeightAndWidth = getMaxOfHeightAndWidth();
		Bitmap pageBitmap = renderWatermark(maxOfHeightAndWidth, maxOfHeightAndWidth, watermarkSettings);
		ImageView watermarkImage = new ImageView(getContext());
		watermarkImage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// MATRIX with no matrix set draws the bitmap unscaled from the top-left.
		watermarkImage.setScaleType(ImageView.ScaleType.MATRIX); 
		watermarkImage.setImageBitmap(pageBitmap);
		return watermarkImage;
	}

	/**
	 * Sets watermark config and updates the view accordingly.
	 */
	public void setWaterMarkConfig(WatermarkConfig watermarkConfig) {
		ImageView image = createWatermarkImage(watermarkConfig);
		// Each call adds another image, and earlier ones stay.
		container.addView(image);
	}

	
	/**
	 * Adds a text view for each of the given watermark lines.
	 * 
	 * @param watermarks
	 */
	public void setWatermarkLines(ArrayList<String> watermarks) {
		if(watermarks != null) {
			for (String line : watermarks) {
				TextView watermarkLine = getTextView();
				// This overrides the single-line limit set by getTextView.
				watermarkLine.setMaxLines(2);
				watermarkLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				watermarkLine.setText(line);
				container.addView(watermarkLine);
			}
		}
	}
}
