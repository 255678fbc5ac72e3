/*
 * Makes an ImageView take the full width it is offered and sets its height to keep the drawable's
 * aspect ratio; with no drawable it measures 0x0.
 */
package com.solrotia.android.communicator.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ScalableImageView extends ImageView{

	public boolean scalable = true;

    public ScalableImageView(Context context) {
        super(context);
    }

    public ScalableImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ScalableImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }


    @Override 
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {
    	try {
    	Drawable d = getDrawable();
        if(d == null){
        	setMeasuredDimension(0, 0); 
        }
        else {
        	int width = MeasureSpec.getSize(widthMeasureSpec); 
            // E.g. width 600 with a 400x200 drawable gives 200*600/400 = 300.
            int height = d.getIntrinsicHeight() * width / d.getIntrinsicWidth();
            setMeasuredDimension(width, height);
        }
    	} catch(Exception e) {
    		scalable = false;
    		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    		
    	}
    }
}
