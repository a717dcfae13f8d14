/*
 * Draws a bold italic text watermark onto a copy of a bitmap and returns the copy. The caller's
 * bitmap is left unchanged.
 */
package hk.syratro.hktaxidriver.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;

public class GraphicHelper {
    /**
     * 图片水印处理方法
     *
     * @param src     水印图片
     * @param str     水印文字字符串
     * @param point   水印显示位置
     * @param color   水印文字颜色
     * @param alpha   水印透明度
     * @param size    水印文字大小
     * @param underline 水印是否带下划线
     * @return 带水印的新图片
     */
    public static Bitmap waterMark(Bitmap src, String str, Point point, int color, int alpha, int size, boolean underline)
    {
        int w = src.getWidth();
        int h = src.getHeight();
        // The result has the same size and config as the source, so it can be drawn over it pixel
        // for pixel.
        Bitmap result = Bitmap.createBitmap(w, h, src.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAlpha(alpha);
        paint.setTextSize(size);
        paint.setAntiAlias(true);
        paint.setUnderlineText(underline);
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
        // A position that is off the bitmap, zero or negative is replaced by written values in the
        // caller's Point. For example, w = 400 and a text width of 100 give x = 150, which centres
        // the text.
        if ((point.x > w) || (point.x <= 0))
            point.x = (int) (w - (paint.measureText(str))) / 2;
        if ((point.y > h) || (point.y <= 0))
            point.y = h / 2;
        canvas.drawText(str, point.x, point.y, paint);
        return result;
    }
}
