/*
 * A ViewPager that lets an ExtendedWebView decide whether it can scroll horizontally itself, so
 * the pager does not take over swipes the page can still scroll. Other child views get ViewPager's
 * default check.
 */
package net.mivorio.dev9576.app166775;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class WebViewPager extends ViewPager
{
	public WebViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected final boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v instanceof ExtendedWebView)
		{
			// The pager's delta is negated before the web view checks it. A true result makes
			// ViewPager leave the drag to the web view.
			return ((ExtendedWebView) v).canScrollLeftOrRight(-dx);
		}
		else
		{
			return super.canScroll(v, checkV, dx, x, y); 
		}
	}
}
