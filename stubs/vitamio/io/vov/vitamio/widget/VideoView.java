/*
 * A plain stand-in for Vitamio's VideoView: it hands everything on to Android's own
 * android.widget.VideoView (setVideoPath, setMediaController, resume, pause, getCurrentPosition
 * are inherited) and adds only the two Vitamio calls the app makes.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

public class VideoView extends android.widget.VideoView {

	private int videoQuality;

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Android's VideoView keeps the aspect ratio itself; this only asks for a new layout. */
	public void setVideoLayout(int layout, float aspectRatio) {
		requestLayout();
	}

	/** Android's player has no quality setting; the value is only kept. */
	public void setVideoQuality(int quality) {
		videoQuality = quality;
	}
}
