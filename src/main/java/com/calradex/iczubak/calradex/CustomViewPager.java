/*
 * Blocks all touch input by neither intercepting nor handling events, so pages change only from
 * code or from linked tabs, never by swiping.
 */
package com.calradex.iczubak.calradex;

import androidx.viewpager.widget.ViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

//Custom ViewPager to avoid left/right swipe. 
public class CustomViewPager extends ViewPager
{
	public CustomViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event)
	{
		return false;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event)
	{
		return false;
	}

}
