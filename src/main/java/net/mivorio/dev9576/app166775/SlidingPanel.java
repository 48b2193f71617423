/*
 * A LinearLayout that, each time toggle is called, plays a fade animation and, when it ends, flips
 * between shown and hidden. The open flag is kept across instance-state saves and is restored
 * directly into the view's visibility. The fade duration comes from the android:duration
 * attribute.
 */
package net.mivorio.dev9576.app166775;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {

	private int duration = 300;
	/**
	 * Starts false and is not tied to the initial visibility, so the first toggle always ends with
	 * the panel VISIBLE.
	 */
	private boolean isOpen = false;
	private Animation fadeAnimation = null;

	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes( attrs, R.styleable.SlidingPanel, 0, 0 );

		// Milliseconds; 300 when the attribute is missing.
		duration = a.getInt( R.styleable.SlidingPanel_android_duration, 300 );

		a.recycle();
		
		// One Animation instance is reused by every toggle, with the listener below attached once
		// here.
		fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
		fadeAnimation.setDuration(duration);
		fadeAnimation.setAnimationListener(animationListener);
		
	}

	/** Runs the animation; when it ends the panel flips between shown and hidden. */
	public void toggle() {
		startAnimation(fadeAnimation);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		SlidingPanel$SavedState ss = new SlidingPanel$SavedState(super.onSaveInstanceState());
		ss.state = isOpen ? 1 : 0;
		return ss;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		SlidingPanel$SavedState ss = (SlidingPanel$SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		isOpen = ss.state == 1;
		// Sets visibility directly on restore, without animating.
		setVisibility(isOpen ? View.VISIBLE : View.GONE);
	}

	Animation.AnimationListener animationListener = new Animation.AnimationListener() {
	       public void onAnimationEnd(Animation animation) {
		   	   // Flips state only at the end of the animation, so isOpen still holds the old value
		   	   // while the fade runs.
		   	   if (isOpen)
		   	   {
		   		   isOpen = false;
		   		   SlidingPanel.this.setVisibility(View.GONE);
		   	   }
		   	   else
		   	   {
		   		   isOpen = true;
		   		   SlidingPanel.this.setVisibility(View.VISIBLE);
		   	   }
	       }
	    	  
	       public void onAnimationRepeat(Animation animation) {
	       }
	       
	       public void onAnimationStart(Animation animation) {

	       }
	};
}
