/*
 * Used as a Picasso Transformation: Picasso passes each loaded bitmap to transform and uses key to
 * tell cached results of this transformation apart from others.
 */
package xyz.zenvidex.shbwidget.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Crops the centered square of the source and draws it as a circle.
 */
public final class CircleImageTransformation implements Transformation {

  private final String key = "CircleImageTransformation";

  @Override
  public String key() {
    return key;
  }

  @Override
  public Bitmap transform(Bitmap source) {
    if (source != null) {
      // The side is the shorter dimension and x, y center the square: a 200 by 120 source gives
      // size 120, x 40, y 0.
      final int size = Math.min(source.getWidth(), source.getHeight());
      final int x = (source.getWidth() - size) / 2;
      final int y = (source.getHeight() - size) / 2;
      final BitmapShader shader =
          new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
      final Matrix matrix = new Matrix();
      // Shifting the shader by -x, -y lines the square's corner up with the output's origin.
      matrix.setTranslate(-x, -y);
      shader.setLocalMatrix(matrix);
      final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setShader(shader);
      Bitmap output = Bitmap.createBitmap(size, size, source.getConfig());
      new Canvas(output).drawOval(new RectF(0, 0, size, size), paint);
      // Picasso requires the source to be recycled when a new bitmap is returned.
      source.recycle();
      return output;
    } else {
      return Bitmap.createBitmap(0, 0, Bitmap.Config.ARGB_4444);
    }
  }

}
