package unnamed;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

/**
 * Image and path helpers of the beauty tools. Points and paths are in image pixels unless noted.
 * The Canvas arguments are work canvases the editor may share with its layers; the helpers draw
 * through canvases of their own and never rebind them.
 */
public class BeautyFilters {

    // Swatches and paint colours of the colour tools (lip, eye, blush, base).
    public static final int[] lipColors = {0xFFE0115F, 0xFFC41E3A, 0xFF9B111E, 0xFFFF6F91, 0xFFE75480,
            0xFFD2691E, 0xFFB03060, 0xFF8E3A59, 0xFFFF4040, 0xFFCC6677, 0xFF702963, 0xFFF88379};
    public static final int[] eyeColors = {0xFF1E90FF, 0xFF00CED1, 0xFF2E8B57, 0xFF6B8E23, 0xFF8B4513,
            0xFFDAA520, 0xFF708090, 0xFF9370DB, 0xFF4169E1, 0xFFB22222};
    public static final int[] blushColors = {0xFFFF7F7F, 0xFFFF6F91, 0xFFF08080, 0xFFE9967A, 0xFFFFA07A,
            0xFFDB7093, 0xFFFF8C69, 0xFFD87093, 0xFFC71585, 0xFFCD5C5C};
    public static final int[] baseColors = {0xFFFFF0E6, 0xFFF7D7C4, 0xFFF0C8A8, 0xFFE8B796, 0xFFD9A07B,
            0xFFC68863, 0xFFA86E4B, 0xFF8A5636};

    public static Path toPath(List<Stroke> points) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            if (i == 0) path.moveTo(points.get(i).getPoint().x, points.get(i).getPoint().y);
            else path.lineTo(points.get(i).getPoint().x, points.get(i).getPoint().y);
        }
        path.close();
        return path;
    }

    /** Closed curve through the midpoints of the outline, bending at each point. */
    public static Path smoothPath(List<Stroke> points) {
        int n = points.size();
        if (n < 3) return toPath(points);
        Path path = new Path();
        for (int i = 0; i <= n; i++) {
            Stroke a = points.get(i % n), b = points.get((i + 1) % n);
            float mx = (a.getPoint().x + b.getPoint().x) / 2, my = (a.getPoint().y + b.getPoint().y) / 2;
            if (i == 0) path.moveTo(mx, my);
            else path.quadTo(a.getPoint().x, a.getPoint().y, mx, my);
        }
        path.close();
        return path;
    }

    public static Rect pathBounds(Path path, Bitmap bitmap) {
        return computeBounds(path, bitmap, 0);
    }

    /** Bounds of the path grown by pad and kept inside the bitmap, at least one pixel. */
    public static Rect computeBounds(Path path, Bitmap bitmap, int pad) {
        RectF r = new RectF();
        path.computeBounds(r, true);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        Rect out = new Rect(Math.max(0, (int) Math.floor(r.left) - pad), Math.max(0, (int) Math.floor(r.top) - pad),
                Math.min(w, (int) Math.ceil(r.right) + pad), Math.min(h, (int) Math.ceil(r.bottom) + pad));
        out.left = Math.min(out.left, w - 1);
        out.top = Math.min(out.top, h - 1);
        out.right = Math.max(out.right, out.left + 1);
        out.bottom = Math.max(out.bottom, out.top + 1);
        return out;
    }

    /** The eye's area: its bounds grown by half its height, or by half its gap to the nose line where that is less. */
    public static Rect eyeArea(List<Stroke> eye, List<Stroke> nose, Bitmap bitmap) {
        if (eye == null || eye.size() == 0) return new Rect();
        RectF r = new RectF(eye.get(0).getPoint().x, eye.get(0).getPoint().y, eye.get(0).getPoint().x, eye.get(0).getPoint().y);
        for (Stroke s : eye) r.union(s.getPoint().x, s.getPoint().y);
        float gap = r.height();
        if (nose != null) for (Stroke s : nose) gap = Math.min(gap, Math.max(s.getPoint().x - r.right, r.left - s.getPoint().x));
        int pad = Math.max(1, (int) gap / 2);
        Rect out = new Rect((int) r.left - pad, (int) r.top - pad, (int) r.right + pad, (int) r.bottom + pad);
        if (!out.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) out.setEmpty();
        return out;
    }

    public static int averageColor(Bitmap bitmap, Rect r) {
        int[] px = new int[r.width() * r.height()];
        bitmap.getPixels(px, 0, r.width(), r.left, r.top, r.width(), r.height());
        long red = 0, green = 0, blue = 0;
        for (int c : px) {
            red += Color.red(c);
            green += Color.green(c);
            blue += Color.blue(c);
        }
        int n = Math.max(1, px.length);
        return Color.rgb((int) (red / n), (int) (green / n), (int) (blue / n));
    }

    /** Mean of the most frequent colour (4 bits a channel) inside r, so dark spots do not count. */
    public static int dominantColor(Bitmap bitmap, Rect r) {
        int[] px = new int[r.width() * r.height()];
        bitmap.getPixels(px, 0, r.width(), r.left, r.top, r.width(), r.height());
        int[] count = new int[4096];
        long[] sum = new long[4096 * 3];
        int best = 0;
        for (int c : px) {
            int bin = (c >> 12 & 0xF00) | (c >> 8 & 0xF0) | (c >> 4 & 0xF);
            count[bin]++;
            sum[bin * 3] += Color.red(c);
            sum[bin * 3 + 1] += Color.green(c);
            sum[bin * 3 + 2] += Color.blue(c);
            if (count[bin] > count[best]) best = bin;
        }
        int n = Math.max(1, count[best]);
        return Color.rgb((int) (sum[best * 3] / n), (int) (sum[best * 3 + 1] / n), (int) (sum[best * 3 + 2] / n));
    }

    /** Copies the r part of src into out (r-sized) and fills the path there with paint. */
    public static void fillRegion(Canvas canvas, Path path, Rect r, Bitmap src, Bitmap out, Paint paint) {
        Canvas c = new Canvas(out);
        c.drawBitmap(src, r, new Rect(0, 0, r.width(), r.height()), null);
        c.translate(-r.left, -r.top);
        c.drawPath(path, paint);
    }

    /** The part of fill inside the path (in fill's pixels), its edge blurred over feather pixels. */
    public static Bitmap featherRegion(Canvas canvas, Bitmap fill, Path path, Paint paint, Paint srcIn, int feather) {
        Bitmap out = Bitmap.createBitmap(fill.getWidth(), fill.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(out);
        Paint mask = new Paint(paint);
        mask.setAlpha(255);
        if (feather > 0) mask.setMaskFilter(new BlurMaskFilter(feather, BlurMaskFilter.Blur.NORMAL));
        c.drawPath(path, mask);
        c.drawBitmap(fill, 0, 0, srcIn);
        return out;
    }

    /** Like featherRegion, with the opacity of level (0-25) baked in; null without a source. */
    public static Bitmap renderRegion(Canvas canvas, Bitmap src, Path path, Paint paint, Paint srcIn, int level) {
        if (src == null || src.isRecycled() || path == null) return null;
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(out);
        Paint mask = new Paint(paint);
        mask.setAlpha(Math.min(255, level * 10));
        mask.setMaskFilter(new BlurMaskFilter(Math.max(1, Math.min(src.getWidth(), src.getHeight()) / 6f), BlurMaskFilter.Blur.NORMAL));
        c.drawPath(path, mask);
        c.drawBitmap(src, 0, 0, srcIn);
        return out;
    }

    /**
     * Eye brightening: the r part of src, lightened, is drawn back on canvas through the eye outline
     * (feathered) at an opacity of level (0-25).
     */
    public static void brightenEye(Canvas canvas, Bitmap src, List<Stroke> eye, Rect r, int level, Paint paint) {
        if (src == null || src.isRecycled() || r.isEmpty() || eye == null || eye.size() == 0) return;
        Bitmap out = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(out);
        Paint mask = new Paint(Paint.ANTI_ALIAS_FLAG);
        mask.setMaskFilter(new BlurMaskFilter(Math.max(1, Math.min(r.width(), r.height()) / 6f), BlurMaskFilter.Blur.NORMAL));
        Path path = toPath(eye);
        path.offset(-r.left, -r.top);
        c.drawPath(path, mask);
        Paint light = new Paint(Paint.FILTER_BITMAP_FLAG);
        light.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        light.setColorFilter(new ColorMatrixColorFilter(new float[]{1.25f, 0, 0, 0, 30, 0, 1.25f, 0, 0, 30, 0, 0, 1.25f, 0, 30, 0, 0, 0, 1, 0}));
        c.drawBitmap(src, r, new Rect(0, 0, r.width(), r.height()), light);
        Paint p = new Paint(paint);
        p.setAlpha(Math.min(255, level * 10));
        canvas.drawBitmap(out, r.left, r.top, p);
        out.recycle();
    }

    /**
     * Eye enlargement: the ellipse filling r is magnified about its centre by up to strength
     * percent, and the result is drawn onto base through the feathered path (in r's pixels).
     */
    public static void drawPathEffect(Canvas base, Canvas canvas, Bitmap src, Path path, Rect r, Paint paint, Paint srcIn,
                                      Paint drawPaint, int strength) {
        if (src == null || src.isRecycled() || r == null || r.isEmpty() || strength <= 0) return;
        int w = r.width(), h = r.height();
        int[] in = new int[w * h], out = new int[w * h];
        src.getPixels(in, 0, w, r.left, r.top, w, h);
        float cx = w / 2f, cy = h / 2f, k = strength / 100f;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float nx = (x - cx) / cx, ny = (y - cy) / cy, d2 = nx * nx + ny * ny;
                float scale = d2 < 1 ? 1 - k * (1 - d2) : 1;
                out[y * w + x] = sample(in, w, h, cx + (x - cx) * scale, cy + (y - cy) * scale);
            }
        }
        Bitmap lens = Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
        Bitmap masked = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(masked);
        Paint mask = new Paint(paint);
        mask.setAlpha(255);
        mask.setMaskFilter(new BlurMaskFilter(Math.max(1, Math.min(w, h) / 8f), BlurMaskFilter.Blur.NORMAL));
        c.drawPath(path, mask);
        c.drawBitmap(lens, 0, 0, srcIn);
        base.drawBitmap(masked, r.left, r.top, drawPaint);
        lens.recycle();
        masked.recycle();
    }

    /** Soft light of the layer's colour over src; the result, in layer, keeps the layer's alpha. */
    public static void blendPixels(int[] src, int[] layer) {
        for (int i = 0; i < Math.min(src.length, layer.length); i++) {
            int a = Color.alpha(layer[i]);
            layer[i] = a == 0 ? 0 : Color.argb(a, softLight(Color.red(src[i]), Color.red(layer[i])),
                    softLight(Color.green(src[i]), Color.green(layer[i])), softLight(Color.blue(src[i]), Color.blue(layer[i])));
        }
    }

    private static int softLight(int base, int blend) {
        float a = base / 255f, b = blend / 255f;
        return Math.round(((1 - 2 * b) * a * a + 2 * b * a) * 255);
    }

    /** Lip colour: overlay of the mask's colour on the lips in src, so their shading stays. */
    public static void applyLipMask(int[] src, int[] mask) {
        for (int i = 0; i < Math.min(src.length, mask.length); i++) {
            int a = Color.alpha(mask[i]);
            mask[i] = a == 0 ? 0 : Color.argb(a, overlay(Color.red(src[i]), Color.red(mask[i])),
                    overlay(Color.green(src[i]), Color.green(mask[i])), overlay(Color.blue(src[i]), Color.blue(mask[i])));
        }
    }

    private static int overlay(int base, int blend) {
        return base < 128 ? 2 * base * blend / 255 : 255 - 2 * (255 - base) * (255 - blend) / 255;
    }

    /** Gives each pixel the hue and saturation of color, keeping its brightness and alpha. */
    public static void tintPixels(int[] pixels, int color) {
        int top = Math.max(1, Math.max(Color.red(color), Math.max(Color.green(color), Color.blue(color))));
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int value = Math.max(Color.red(c), Math.max(Color.green(c), Color.blue(c)));
            pixels[i] = Color.argb(Color.alpha(c), Color.red(color) * value / top, Color.green(color) * value / top,
                    Color.blue(color) * value / top);
        }
    }

    /**
     * Skin smoothing: the smoothed crop is laid over r at an opacity of level (0-25), and half as
     * much of the detail layer is added back so some texture stays.
     */
    public static void blendDetail(Canvas base, Bitmap smooth, Bitmap detail, Rect r, int level, Paint addPaint) {
        if (smooth == null || smooth.isRecycled()) return;
        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
        p.setAlpha(Math.min(255, level * 10));
        base.drawBitmap(smooth, r.left, r.top, p);
        if (detail != null && !detail.isRecycled()) {
            Paint add = new Paint(addPaint);
            add.setAlpha(Math.min(255, level * 5));
            base.drawBitmap(detail, r.left, r.top, add);
        }
    }

    /**
     * Acne removal: patch is the detector's lift (what brings the spots up to the skin around them,
     * none elsewhere); level (0-25) of it is added to original's r area, drawn on base at r.
     */
    public static void applyPatch(Canvas base, Bitmap original, Bitmap patch, Rect r, int level, Paint paint) {
        if (patch == null || patch.isRecycled() || original == null || original.isRecycled()) return;
        int w = Math.min(r.width(), patch.getWidth()), h = Math.min(r.height(), patch.getHeight());
        int[] src = new int[w * h], lift = new int[w * h];
        original.getPixels(src, 0, w, r.left, r.top, w, h);
        patch.getPixels(lift, 0, w, 0, 0, w, h);
        float amount = Math.min(1, level / 25f);
        for (int i = 0; i < src.length; i++) {
            src[i] = Color.rgb(Math.min(255, Math.round(Color.red(src[i]) + Color.red(lift[i]) * amount)),
                    Math.min(255, Math.round(Color.green(src[i]) + Color.green(lift[i]) * amount)),
                    Math.min(255, Math.round(Color.blue(src[i]) + Color.blue(lift[i]) * amount)));
        }
        Bitmap out = Bitmap.createBitmap(src, w, h, Bitmap.Config.ARGB_8888);
        base.drawBitmap(out, r.left, r.top, paint);
        out.recycle();
    }

    /**
     * Skin map of the face crop for the detectors: pixels outside the skin tones (YCbCr test) and
     * the areas around both eyes are painted with the mean skin colour; the result goes to mask.
     * pixels (the crop, mask-sized) is used as scratch.
     */
    public static void applyFaceMask(Bitmap mask, int[] pixels, Rect r, List<Stroke> eyeA, List<Stroke> eyeB) {
        int w = mask.getWidth(), h = mask.getHeight();
        boolean[] skin = new boolean[pixels.length];
        long red = 0, green = 0, blue = 0, n = 0;
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i], cr = Color.red(c), cg = Color.green(c), cb = Color.blue(c);
            float u = 128 - 0.168736f * cr - 0.331264f * cg + 0.5f * cb, v = 128 + 0.5f * cr - 0.418688f * cg - 0.081312f * cb;
            skin[i] = u >= 77 && u <= 127 && v >= 133 && v <= 173;
            if (skin[i]) {
                red += cr;
                green += cg;
                blue += cb;
                n++;
            }
        }
        int tone = n == 0 ? averageColor(mask, new Rect(0, 0, w, h)) : Color.rgb((int) (red / n), (int) (green / n), (int) (blue / n));
        for (int i = 0; i < pixels.length; i++) {
            if (!skin[i]) pixels[i] = tone;
        }
        mask.setPixels(pixels, 0, w, 0, 0, w, h);
        Canvas c = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(tone);
        c.translate(-r.left, -r.top);
        if (eyeA != null) c.drawPath(toPath(Stroke.expandPoints(eyeA, 2, 20, false)), paint);
        if (eyeB != null) c.drawPath(toPath(Stroke.expandPoints(eyeB, 2, 20, false)), paint);
    }

    /**
     * Foundation: each pixel of src takes the colour of the layer (drawn over white) keeping its
     * brightness, so white parts of the layer leave it as it is; mode 2 also lightens it. The
     * result replaces layer.
     */
    public static void blendColor(int[] src, int[] layer, int width, int height, int mode) {
        for (int i = 0; i < width * height; i++) {
            int c = layer[i], a = Color.alpha(c), s = src[i];
            int cr = (Color.red(c) * a + 255 * (255 - a)) / 255, cg = (Color.green(c) * a + 255 * (255 - a)) / 255,
                    cb = (Color.blue(c) * a + 255 * (255 - a)) / 255;
            float luma = Math.max(1, 0.299f * cr + 0.587f * cg + 0.114f * cb), lift = mode == 2 ? 1 - luma / 255 : 0;
            layer[i] = Color.rgb(tint(Color.red(s), cr, luma, lift), tint(Color.green(s), cg, luma, lift), tint(Color.blue(s), cb, luma, lift));
        }
    }

    private static int tint(int base, int color, float luma, float lift) {
        float v = Math.min(255, base * color / luma);
        return Math.round(v + (255 - v) * lift);
    }

    // Bilinear read of pixels at (fx, fy), clamped to the edges.
    public static int sample(int[] pixels, int width, int height, float fx, float fy) {
        fx = Math.max(0, Math.min(width - 1, fx));
        fy = Math.max(0, Math.min(height - 1, fy));
        int x0 = (int) fx, y0 = (int) fy, x1 = Math.min(x0 + 1, width - 1), y1 = Math.min(y0 + 1, height - 1);
        float ax = fx - x0, ay = fy - y0;
        int color = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            float top = (pixels[y0 * width + x0] >>> shift & 0xFF) * (1 - ax) + (pixels[y0 * width + x1] >>> shift & 0xFF) * ax;
            float bottom = (pixels[y1 * width + x0] >>> shift & 0xFF) * (1 - ax) + (pixels[y1 * width + x1] >>> shift & 0xFF) * ax;
            color |= Math.round(top * (1 - ay) + bottom * ay) << shift;
        }
        return color;
    }
}
