// Stand-in for the material-design library's rectangular button (not served by any registry here):
// a plain Button that shows android:text or setText, clicks, and honours enabled, visibility and background.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonRectangle extends Button {

	public ButtonRectangle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
