/*
 * A plain stand-in for Vitamio's MediaController: it hands everything on to Android's own
 * android.widget.MediaController, so it fits android.widget.VideoView.setMediaController.
 */
package io.vov.vitamio.widget;

import android.content.Context;

public class MediaController extends android.widget.MediaController {

	public MediaController(Context context) {
		super(context);
	}
}
