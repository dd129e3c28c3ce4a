/*
 * A TextView that a tap toggles between two forms: collapsed, limited to maxLines lines and
 * ellipsized at the end, or fully expanded. Each tap also swaps a bottom arrow drawable unless
 * hideArrow is set. Whether the text ellipsizes serves as the collapsed-state flag for the click
 * listener. Given a screen width, collapseIfCollapsable either shows short text in full with no
 * listener or resets long text to collapsed and reinstalls the listener.
 */
package com.welsavel.core.utils.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.welsavel.core.utils.AppLog;
import com.welsavel.esteelauder.R;

public class ExpandableTextView extends TextView
{
	private int maxLines = 3;
	/**
	 * Set by collapseIfCollapsable and read by the click listener to decide whether the arrow
	 * drawable is swapped.
	 */
	private boolean hideArrow = false;
	
	public ExpandableTextView(Context context)
	{
		super(context);
		
		init();
	}

	public ExpandableTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		init();
	}

	public ExpandableTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		init();
	}
	
	protected void init()
	{
		this.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				TextView tv = (TextView) v;
                // A non-null ellipsize means the view is collapsed, so the tap expands it;
                // otherwise the tap collapses it back.
                if (tv.getEllipsize() != null)
                {
                    tv.setMaxLines(Integer.MAX_VALUE);
                    tv.setEllipsize(null);
                    
                    if (!hideArrow)
                    	tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.nav_block_indicator_expanded);
                }
                else
                {
                    tv.setMaxLines(maxLines);
                    tv.setEllipsize(TextUtils.TruncateAt.END);
                    if (!hideArrow)
                    	tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.nav_block_indicator_collapsed);
                }
			}
		});
	}

	public final void collapseIfCollapsable(int screenWidth)
	{
		int stringLength = 0;
		
		CharSequence text = this.getText();
		
		if (text != null)
		{
			stringLength = text.length();
		}
		

        // Text counts as short when its character count is under a quarter of screenWidth: a width
        // of 1080 gives 270, so 200 characters show in full and 300 collapse.
        if ( stringLength < getMaxLengthForScreenSize(screenWidth)  )
        {
            setMaxLines(Integer.MAX_VALUE);
            setEllipsize(null);
            this.setOnClickListener(null);
            hideArrow = true;
        }
        else
        {
            setMaxLines(maxLines);

            setEllipsize(TextUtils.TruncateAt.END);
            hideArrow = false;
            // A short text earlier removed the click listener, so it is set again.
            init();

            //if a line has been expanded and a configuration change has happened in the screen orientation
            //then the view has to be set back to collapsed form.
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.nav_block_indicator_collapsed);

        }
		
		AppLog.d(ExpandableTextView.class.getSimpleName(), "collapseIfCollapsable  screenWidth: " + screenWidth + "  stringLength: " + stringLength);
		
	}
	
	private final int getMaxLengthForScreenSize(int screenWidth)
	{
        return (screenWidth / 4);
	}

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {

        super.onTextChanged(text, start, lengthBefore, lengthAfter);

    }
}
