/*
 * Extends WebView with a test of whether its content can still scroll left or right.
 */
package net.mivorio.dev9576.app166775;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ExtendedWebView extends WebView {
    public ExtendedWebView(Context context)
    {
        super(context);
    }

    public ExtendedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Whether the content can scroll further horizontally; a negative direction means left.
    public final boolean canScrollLeftOrRight(int scrollDirection) {
        boolean scrollable = false;
        int scrollOffset = computeHorizontalScrollOffset();
        // Offsets run from 0 to range minus extent. With range 1000 and extent 400 the limit is
        // 600, so scrolling right counts as possible only below offset 599. Content that fits
        // exactly gives a limit of 0 and returns false in both directions.
        int maxScrollOffset = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        if (maxScrollOffset != 0) {
        	if (scrollDirection < 0) {
        		 if (scrollOffset > 0) {
        	      scrollable = true;
        		}
        	} else if (scrollOffset < maxScrollOffset - 1) {
        	  scrollable = true;
        	} 
        }
        return scrollable;
    }
}
