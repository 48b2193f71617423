package net.mivorio.dev9576.app166775;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ExtendedWebView extends WebView {
    public ExtendedWebView(Context paramContext)
    {
        super(paramContext);
    }

    public ExtendedWebView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    // Whether the content can scroll further horizontally; a negative direction means left.
    public final boolean canScrollLeftOrRight(int paramInt) {
        boolean bool = false;
        int i = computeHorizontalScrollOffset();
        // Largest scroll offset; with range 1000 and extent 400 it is 600.
        int j = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        // Zero means the content fits, so both directions report false.
        if (j != 0) {
        	if (paramInt < 0) {
        		 if (i > 0) {
        	      bool = true;
        		}
        	} else if (i < j - 1) {
        	  bool = true;
        	} 
        }
        return bool;
    }
}
