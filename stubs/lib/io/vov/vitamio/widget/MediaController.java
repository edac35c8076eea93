/*
 * Stand-in for the Vitamio player library's MediaController: the platform's own controller.
 */
package io.vov.vitamio.widget;

import android.content.Context;

public class MediaController extends android.widget.MediaController {
	public MediaController(Context context) {
		super(context);
	}
}
