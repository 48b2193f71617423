package net.mivorio.dev9576.app166775;

import android.content.res.Resources;
import android.widget.ImageView;

/**
 * Puts a drawable resource (a page's background image) into an ImageView.
 */
public final class ImageLoader {
	private ImageLoader() {
	}

	public static void load(ImageView imageView, Resources resources, int drawableResId) {
		if (imageView != null) {
			imageView.setImageDrawable(resources.getDrawable(drawableResId));
		}
	}
}
