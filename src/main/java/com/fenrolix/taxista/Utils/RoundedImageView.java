package com.fenrolix.taxista.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image as a circle fitting the view.
 */
public class RoundedImageView extends ImageView {

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int lado = Math.min(getWidth(), getHeight());
		// createBitmap throws on a zero or negative size, so a view or drawable without a size
		// draws nothing.
		if (drawable == null || lado == 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
			return;
		// The drawable is rendered at its own size into a bitmap, so any Drawable type can feed
		// the shader.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas lienzo = new Canvas(bitmap);
		drawable.setBounds(0, 0, lienzo.getWidth(), lienzo.getHeight());
		drawable.draw(lienzo);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		// Each axis is scaled on its own, so a non-square image is stretched to the square.
		// Example: a 200x100 image in a 100x300 view gives side 100 and scales 0.5 and 1, then a
		// shift of 100 down.
		matrix.setScale((float) lado / bitmap.getWidth(), (float) lado / bitmap.getHeight());
		matrix.postTranslate((getWidth() - lado) / 2f, (getHeight() - lado) / 2f);
		shader.setLocalMatrix(matrix);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		// Centred, with radius half the shorter side. super.onDraw is never called, so scaleType
		// and padding play no part.
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, lado / 2f, paint);
	}
}
