package com.zc.tanchi1.v2.view.camera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zc.tanchi1.App;

/**
 * A label on a photo: a dot at its anchor (the view's top left) and the label's text beside it.
 * updateLocation moves it inside the drawing area and keeps its TagItem's x/y as fractions of the
 * photo as shown there.
 */
public class LabelView extends LinearLayout {

	private TagItem tagInfo;
	private final TextView text;

	public LabelView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		float density = getResources().getDisplayMetrics().density;

		View dot = new View(context);
		GradientDrawable dotShape = new GradientDrawable();
		dotShape.setShape(GradientDrawable.OVAL);
		dotShape.setColor(Color.WHITE);
		dot.setBackgroundDrawable(dotShape);
		int dotSize = (int) (10 * density);
		addView(dot, new LinearLayout.LayoutParams(dotSize, dotSize));

		text = new TextView(context);
		text.setTextColor(Color.WHITE);
		text.setTextSize(12);
		GradientDrawable textShape = new GradientDrawable();
		textShape.setCornerRadius(10 * density);
		textShape.setColor(Color.argb(150, 0, 0, 0));
		text.setBackgroundDrawable(textShape);
		int pad = (int) (6 * density);
		text.setPadding(pad, pad / 3, pad, pad / 3);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.leftMargin = pad / 2;
		addView(text, textParams);
	}

	public void init(TagItem tagItem) {
		tagInfo = tagItem;
		text.setText(tagItem.getName());
		text.setVisibility(View.VISIBLE);
	}

	/** The placeholder showing where the next label goes: the dot alone. */
	public void setEmpty() {
		tagInfo = null;
		text.setText("");
		text.setVisibility(View.GONE);
	}

	public TagItem getTagInfo() {
		return tagInfo;
	}

	/**
	 * Moves the anchor to (x, y) of the screen-width square drawing area, kept inside the photo of
	 * imageWidth x imageHeight as shown centred in that square.
	 */
	public void updateLocation(int x, int y, int imageWidth, int imageHeight) {
		int side = App.getApp().getScreenWidth();
		float shownWidth = side;
		float shownHeight = side;
		if (imageWidth > 0 && imageHeight > 0) {
			float scale = Math.min((float) side / imageWidth, (float) side / imageHeight);
			shownWidth = imageWidth * scale;
			shownHeight = imageHeight * scale;
		}
		float offsetX = (side - shownWidth) / 2;
		float offsetY = (side - shownHeight) / 2;
		x = (int) Math.max(offsetX, Math.min(x, offsetX + shownWidth - 1));
		y = (int) Math.max(offsetY, Math.min(y, offsetY + shownHeight - 1));
		if (tagInfo != null) {
			tagInfo.setX((x - offsetX) / shownWidth);
			tagInfo.setY((y - offsetY) / shownHeight);
			tagInfo.setLeft(x < side / 2);
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = x;
		params.topMargin = y;
		setLayoutParams(params);
		measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		layout(x, y, x + getMeasuredWidth(), y + getMeasuredHeight());
	}
}
