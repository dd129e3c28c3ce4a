/*
 * Turns horizontal flings on a shopping-list item row into showing or hiding that row's delete
 * button, through the ShoppingListItemAdapter.ViewHolder stored in the view's tag. setView must be
 * given the row before a fling arrives, because onFling reads its tag. Any press or single tap
 * first hides the button on whichever holder holderShowingDeleteButton returns, if it returns one.
 */
package com.welsavel.shoppinglists;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.welsavel.core.utils.AppLog;

public class ShoppingListGestureDetector extends GestureDetector.SimpleOnGestureListener {
	
	private static final String TAG = ShoppingListGestureDetector.class.getSimpleName();
	
	/**
	 * Distances are compared with MotionEvent coordinates in pixels, and velocity is compared in
	 * pixels per second.
	 */
	private static final int SWIPE_MAX_OFF_PATH = 150;
	private static final int SWIPE_MIN_DISTANCE = 50;
	private static final int SWIPE_THRESHOLD_VELOCITY = 30;

	private View view;
	
	private Context context;
	
	public ShoppingListGestureDetector(final Context contextContainingAdapter) {
		context = contextContainingAdapter;
	}
	
	public ShoppingListGestureDetector(final Context contextContainingAdapter, final ShoppingListItemAdapter adapter) {
		context = contextContainingAdapter;
	}

	public void setView(final View view) {
		this.view = view;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean result = false;
		
		float dX = e2.getX() - e1.getX();
        // dY is measured upward, but only its size is tested.
        float dY = e1.getY() - e2.getY();
        
        AppLog.d(TAG, "onFling ---------->    dX: " + dX + "  dY: " + dY + "   velocityX: " + velocityX);
		
        // Horizontal swipe: left to right hides the delete button, right to left shows it
        if (Math.abs(dY) < SWIPE_MAX_OFF_PATH && Math.abs(velocityX) >= SWIPE_THRESHOLD_VELOCITY && Math.abs(dX) >= SWIPE_MIN_DISTANCE ) {
        	ShoppingListItemAdapter.ViewHolder holder = (ShoppingListItemAdapter.ViewHolder)view.getTag();
            // Example: dX -80, dY 20 and velocityX -40 pass all three limits, and since dX is
            // negative the button is shown.
            if (dX > 0 ) {
            	holder.hideDeleteButton();
            }
            else {
            	holder.showDeleteButton();
            }
            result = true;
        }
        return result;
	}

    @Override
    public boolean onDown(final MotionEvent motionEvent) {
        ShoppingListItemAdapter.ViewHolder holder = ShoppingListItemAdapter.ViewHolder.holderShowingDeleteButton();
        if (holder != null) {
        	holder.hideDeleteButton();
        }
    	// Returning true reports the down as handled to whoever feeds events to the detector.
    	return true;
    }    
	
    @Override
    public  boolean onSingleTapUp(final MotionEvent motionEvent) {
    	
    	ShoppingListItemAdapter.ViewHolder holder = ShoppingListItemAdapter.ViewHolder.holderShowingDeleteButton();
        if (holder != null) {
        	holder.hideDeleteButton();
        }        	
    	return true;
    }
    
    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
        return false;
    }    


    @Override
    public void onLongPress(final MotionEvent motionEvent) {
        //nop
    }

	@Override
	public void onShowPress(final MotionEvent motionEvent) {
		
	}
}
