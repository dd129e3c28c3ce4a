/*
 * A ViewPager that intercepts a touch event only when its own interception logic agrees and a
 * gesture detector reports a mostly horizontal scroll. Such a scroll also asks the parent to stop
 * intercepting.
 */
package com.welsavel.core.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.welsavel.core.utils.AppLog;

public class CustomHorizontalViewPager extends ViewPager
{

	private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;
    
    public CustomHorizontalViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new ScrollDetector());
        setFadingEdgeLength(0);
    }

	@Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // Because of the short-circuit &&, the detector is fed an event only when super returned
        // true.
        return super.onInterceptTouchEvent(event) && gestureDetector.onTouchEvent(event);
    }

     
    
    class ScrollDetector extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {

            // Scroll distances of -12 horizontally and 5 vertically compare as 12 > 5 and are
            // claimed; equal magnitudes are not claimed.
            boolean intercept = false;

            // Mostly horizontal scroll: claim it for the pager.
            if (Math.abs(distanceX) > Math.abs(distanceY))
            {
                intercept = true;
            	try
            	{
            		// Keep the parent from intercepting this gesture.
	                getParent().requestDisallowInterceptTouchEvent(true);
            	}
            	catch(Exception ex)
            	{
            		AppLog.d("CustomHorizontalViewPager", "SimpleOnGestureListener", ex);
            	}
            }
            
            
            return intercept;
        }
    }

}
