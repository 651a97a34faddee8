// Stand-in for the material-design library's indeterminate progress bar (not served by any
// registry here): a visible, always indeterminate progress view.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressBarIndeterminate extends ProgressBar {

	public ProgressBarIndeterminate(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIndeterminate(true);
	}
}
