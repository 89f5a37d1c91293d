/*
 * A FragmentTabHost whose attach-to-window and tab-change calls catch any IllegalStateException
 * from the base class and print its stack trace, instead of letting it propagate to the caller.
 */
package com.yy.only.base.view;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

public class SafeFragmentTabHost extends FragmentTabHost
{

	public SafeFragmentTabHost(Context context)
	{
		super(context);
	}

	public SafeFragmentTabHost(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void onAttachedToWindow()
	{
		try
        { super.onAttachedToWindow(); }
		catch (IllegalStateException e)
        { e.printStackTrace(); }
	}

	@Override
	public void onTabChanged(String tabId)
	{
		try
        { super.onTabChanged(tabId); }
		catch (IllegalStateException e)
        { e.printStackTrace(); }
	}

}
