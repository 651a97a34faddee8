// Stand-in for the material-design library's check box (not served by any registry here):
// a plain check box that keeps its checked state.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

public class CheckBox extends android.widget.CheckBox {

	public CheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
