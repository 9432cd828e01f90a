/*
 * Draws one 4-pixel stroke through the middle of the view: horizontal for orientation 0, vertical
 * for orientation 1, and nothing for any other value.
 */
package app.fields;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public final class DividerView extends View
{
    public Paint paint;
    public int orientation;

    public DividerView(Context context){
        // Uses a fixed color and orientation 0, which is horizontal.
        this(context, -7829368, 0);
    }

    public DividerView(Context context, int color, int orientation){
        super(context);
        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(4.0F);
        this.paint.setColor(color);
        this.paint.setPathEffect(null);
        this.orientation = orientation;
    }

    public final void onDraw(Canvas canvas){
      float height;
      float width;
      super.onDraw(canvas);
      if (this.orientation == 0) {
        // The shift halves the height and rounds down, e.g. a height of 9 puts the line at y = 4.
        height = getHeight() >> 1;
        canvas.drawLine(0.0F, height, getWidth(), height, this.paint);
        return;
      }
      if (1 == this.orientation) {
        width = getWidth() >> 1;
        canvas.drawLine(width, 0.0F, width, getHeight(), this.paint);
      }
    }
}
