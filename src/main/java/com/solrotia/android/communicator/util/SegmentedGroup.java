/*
 * Styles a RadioGroup as a segmented control. When the group is inflated, each child button gets a
 * checked/unchecked background and a text color tinted with tintColor. The first, middle, last and
 * only children each get a distinct shape. Changing the tint or the enabled state re-styles every
 * child. Children must be Buttons whose drawables are GradientDrawables, or the casts in
 * styleSegment fail. Children added after inflation stay unstyled until a setter runs.
 */
package com.solrotia.android.communicator.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.solrotia.android.communicator.ColorRes;
import com.solrotia.android.communicator.DrawableResources;

/** Class for creating segmented group **/
public class SegmentedGroup extends RadioGroup {

	// tint color can be set programmatically
	private int tintColor;
	private int checkedTextColor = android.graphics.Color.WHITE;
	private Resources resources;
	/**
	 * Holds 1dp in pixels (2px at density 2.0). It is the stroke width and also a negative right
	 * margin, so neighbouring borders overlap into a single line.
	 */
	private int borderWidth;

	public SegmentedGroup(Context context) {
		super(context);

		this.resources = getResources();
		this.tintColor = resources.getColor(ColorRes.segment_selected_color);
		this.borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                1, resources.getDisplayMetrics());
	}

	public SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.resources = getResources();
		this.tintColor = resources.getColor(ColorRes.segment_selected_color);
		this.borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                1, resources.getDisplayMetrics());
	}

	/**
	 * With zero children nothing happens. A single child uses the default shape. Otherwise every
	 * child except the last gets the negative right margin.
	 */
	private void updateSegments() {
		int numberOfChildren = super.getChildCount();
		if (numberOfChildren > 1) {
			View left = getChildAt(0);
			// The new params copy only width, height and weight, so any other margins on the child
			// are replaced.
			RadioGroup.LayoutParams leftParams = (RadioGroup.LayoutParams) left.getLayoutParams();
			RadioGroup.LayoutParams newParamsLeft = new RadioGroup.LayoutParams(leftParams.width,
					leftParams.height, leftParams.weight);
			newParamsLeft.setMargins(0, 0, -this.borderWidth, 0);
			left.setLayoutParams(newParamsLeft);
			styleSegment(getChildAt(0), DrawableResources.segment_checked_left, DrawableResources.segment_unchecked_left);
			// E.g. with three children, index 0 is left, 1 is middle and 2 is right.
			for (int i = 1; i < numberOfChildren - 1; i++) {
				styleSegment(getChildAt(i), DrawableResources.segment_checked_middle, DrawableResources.segment_unchecked_middle);
				View mid = getChildAt(i);
				RadioGroup.LayoutParams midParams = (RadioGroup.LayoutParams) mid.getLayoutParams();
				RadioGroup.LayoutParams newMidParams = new RadioGroup.LayoutParams(midParams.width,
						midParams.height, midParams.weight);
				newMidParams.setMargins(0, 0, -this.borderWidth, 0);
				mid.setLayoutParams(newMidParams);
			}
			styleSegment(getChildAt(numberOfChildren - 1), DrawableResources.segment_checked_right, DrawableResources.segment_unchecked_right);
		} else if (numberOfChildren == 1) {
			styleSegment(getChildAt(0), DrawableResources.segment_checked_default, DrawableResources.segment_unchecked_default);
		}
	}
	
	private void styleSegment(View v, int checkedResId, int uncheckedResId) {

		// ColorStateList uses the first matching state set: pressed gives gray, unpressed
		// unchecked gives the tint, and unpressed checked gives checkedTextColor.
		int[][] statesChecked = new int[][] { 
				new int[] { android.R.attr.state_pressed }, 
				new int[] { -android.R.attr.state_pressed, -android.R.attr.state_checked },
				new int[] { -android.R.attr.state_pressed, android.R.attr.state_checked }};
		
		int[] colorsChecked = new int[] { android.graphics.Color.GRAY, tintColor, checkedTextColor };
		ColorStateList radioButtonColorsChecked = new ColorStateList(statesChecked, colorsChecked);
		((Button) v).setTextColor(radioButtonColorsChecked);
		
		// mutate keeps the recoloring from changing other users of the same drawable resource.
		Drawable btnDrawableChecked = resources.getDrawable(checkedResId).mutate();
		Drawable btnDrawableUnChecked = resources.getDrawable(uncheckedResId).mutate();

		((GradientDrawable) btnDrawableChecked).setColor(tintColor);
		((GradientDrawable) btnDrawableUnChecked).setStroke(this.borderWidth, tintColor);

		// The checked shape is filled with the tint, and the unchecked shape is outlined with a
		// tint stroke of borderWidth.
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { -android.R.attr.state_checked }, btnDrawableUnChecked);
		states.addState(new int[] { android.R.attr.state_checked }, btnDrawableChecked);

		v.setBackgroundDrawable(states);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		updateSegments();
	}

	@Override
	public void setEnabled(boolean enabled) {

		super.setEnabled(enabled);
		// Swaps to the disabled color and re-styles before passing the enabled flag to each child.
		this.setTintColor(resources.getColor(enabled ? ColorRes.segment_selected_color :
			ColorRes.segment_disabled_color));

		for (int i = 0; i < this.getChildCount(); i++) {
			this.getChildAt(i).setEnabled(enabled);
		}
	}

	/**
	 * Re-styles all children at once so the new tint shows without waiting for inflation.
	 */
	public void setTintColor(int tintColor) {
		this.tintColor = tintColor;
		updateSegments();
	}

	public void setTintColor(int tintColor, int checkedTextColor) {
		this.tintColor = tintColor;
		this.checkedTextColor = checkedTextColor;
		updateSegments();
	}

}
