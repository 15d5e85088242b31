// Stand-in for simplecropview's CropImageView (the library isn't served): a fixed, centred frame of the chosen ratio.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    /** Frame ratios; 0:0 frames the whole image. */
    public enum CropMode {
        /**
         * FREE frames the whole image here, as FIT_IMAGE does; in the library, FREE lets the user
         * resize the frame to any shape.
         */
        FIT_IMAGE(0, 0), FREE(0, 0), SQUARE(1, 1), RATIO_3_4(3, 4), RATIO_4_3(4, 3), RATIO_9_16(9, 16), RATIO_16_9(16, 9);
        final int x, y;

        CropMode(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_M90D(-90);
        private final int value;

        RotateDegrees(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private Bitmap bitmap;
    private int ratioX, ratioY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    public void setCropMode(CropMode mode) {
        setCustomRatio(mode.x, mode.y);
    }

    public void setCustomRatio(int ratioX, int ratioY) {
        this.ratioX = ratioX;
        this.ratioY = ratioY;
        invalidate();
    }

    /** Turns the image itself; the frame is laid anew on the turned image. */
    public void rotateImage(RotateDegrees degrees) {
        if (bitmap == null) return;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees.getValue());
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    /** The largest centred rectangle of the ratio inside the image, in image pixels. */
    private Rect getFrame() {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (ratioX <= 0 || ratioY <= 0) return new Rect(0, 0, w, h);
        int fw = w, fh = (int) ((long) w * ratioY / ratioX);
        if (fh > h) {
            fh = h;
            fw = (int) ((long) h * ratioX / ratioY);
        }
        fw = Math.max(1, fw);
        fh = Math.max(1, fh);
        return new Rect((w - fw) / 2, (h - fh) / 2, (w - fw) / 2 + fw, (h - fh) / 2 + fh);
    }

    /**
     * The frame is always the centred, ratio-sized rectangle; unlike the library, the user cannot
     * drag or resize it, so this always cuts that same region.
     */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) return null;
        Rect frame = getFrame();
        return Bitmap.createBitmap(bitmap, frame.left, frame.top, frame.width(), frame.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF frame = new RectF(getFrame());
        // Image pixels to the drawable's bounds (its density may differ), then to the view.
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.preScale(getDrawable().getBounds().width() / image.width(), getDrawable().getBounds().height() / image.height());
        matrix.mapRect(image);
        matrix.mapRect(frame);
        image.offset(getPaddingLeft(), getPaddingTop());
        frame.offset(getPaddingLeft(), getPaddingTop());
        // Dims the image outside the frame, then outlines the frame.
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(image, Path.Direction.CW);
        outside.addRect(frame, Path.Direction.CW);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawPath(outside, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
        canvas.drawRect(frame, paint);
    }
}
