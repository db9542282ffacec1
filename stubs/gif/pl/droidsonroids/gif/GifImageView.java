package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the GifImageView of android-gif-drawable, whose native library can't load on the
 * JVM that runs the app here. It is a plain ImageView: it shows the first frame of what it is
 * given, without animating it.
 */
public class GifImageView extends ImageView {

	public GifImageView(Context context) {
		super(context);
	}

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
