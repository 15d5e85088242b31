// Stand-in for the native face library (not in the commit): faces are found as skin-coloured regions and the landmarks placed by proportion inside each box.
package com.elvalia.beautylib;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class BeautyJNI {

    /**
     * The 48 landmarks as fractions of the face box, x,y pairs in the layout FaceData reads: left
     * eye, right eye, nose line, left cheek, right cheek, outer lips, inner lips.
     */
    static final float[] TEMPLATE = {
            0.19f, 0.40f, 0.26f, 0.37f, 0.34f, 0.37f, 0.41f, 0.40f, 0.34f, 0.43f, 0.26f, 0.43f,
            0.59f, 0.40f, 0.66f, 0.37f, 0.74f, 0.37f, 0.81f, 0.40f, 0.74f, 0.43f, 0.66f, 0.43f,
            0.50f, 0.40f, 0.50f, 0.50f, 0.50f, 0.60f, 0.50f, 0.65f,
            0.12f, 0.75f, 0.05f, 0.52f, 0.20f, 0.50f, 0.38f, 0.52f, 0.40f, 0.63f, 0.35f, 0.76f,
            0.88f, 0.75f, 0.95f, 0.52f, 0.80f, 0.50f, 0.62f, 0.52f, 0.60f, 0.63f, 0.65f, 0.76f,
            0.36f, 0.77f, 0.40f, 0.74f, 0.45f, 0.72f, 0.50f, 0.73f, 0.55f, 0.72f, 0.60f, 0.74f,
            0.64f, 0.77f, 0.60f, 0.81f, 0.55f, 0.83f, 0.50f, 0.835f, 0.45f, 0.83f, 0.40f, 0.81f,
            0.39f, 0.77f, 0.45f, 0.765f, 0.50f, 0.77f, 0.55f, 0.765f, 0.61f, 0.77f, 0.55f, 0.785f, 0.50f, 0.79f, 0.45f, 0.785f};

    static int[] faces = new int[0];

    static boolean isSkin(int c) {
        int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
        float cb = 128 - 0.168736f * r - 0.331264f * g + 0.5f * b, cr = 128 + 0.5f * r - 0.418688f * g - 0.081312f * b;
        return cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
    }

    /**
     * Finds up to 4 faces: skin-coloured regions of a coarse grid that cover at least 2% of the
     * photo, each box cut to 1.4 times its width in height (the neck). Returns how many. The path
     * is not needed here.
     */
    public static int a(Bitmap bitmap, String path) {
        int w = bitmap.getWidth(), h = bitmap.getHeight(), step = Math.max(1, Math.max(w, h) / 120);
        int gw = w / step, gh = h / step;
        boolean[] skin = new boolean[gw * gh];
        for (int i = 0; i < skin.length; i++) skin[i] = isSkin(bitmap.getPixel(i % gw * step, i / gw * step));
        List<int[]> found = new ArrayList<>();
        int[] stack = new int[skin.length];
        for (int s = 0; s < skin.length && found.size() < 4; s++) {
            if (!skin[s]) continue;
            // flood fill of one region, keeping its cell count and grid bounds
            int n = 0, top = 0, l = gw, t = gh, r = 0, b = 0;
            skin[s] = false;
            stack[top++] = s;
            while (top > 0) {
                int i = stack[--top], x = i % gw, y = i / gw;
                n++;
                l = Math.min(l, x); r = Math.max(r, x); t = Math.min(t, y); b = Math.max(b, y);
                int[] next = {x > 0 ? i - 1 : -1, x < gw - 1 ? i + 1 : -1, y > 0 ? i - gw : -1, y < gh - 1 ? i + gw : -1};
                for (int j : next) if (j >= 0 && skin[j]) { skin[j] = false; stack[top++] = j; }
            }
            if (n * 50 < skin.length) continue;
            b = Math.min(b, t + (r - l + 1) * 14 / 10);
            found.add(new int[]{l * step, t * step, Math.min(w, (r + 1) * step), Math.min(h, (b + 1) * step)});
        }
        faces = new int[found.size() * 4];
        for (int i = 0; i < found.size(); i++) System.arraycopy(found.get(i), 0, faces, i * 4, 4);
        return found.size();
    }

    /** The faces of the last search: left, top, right, bottom for each. */
    public static int[] a() {
        return faces.clone();
    }

    /** The 48 landmarks (96 ints, x,y) of one face, placed by TEMPLATE inside its box; none when no search found it. */
    public static int[] a(int index) {
        if (index * 4 + 3 >= faces.length) return new int[0];
        int l = faces[index * 4], t = faces[index * 4 + 1], fw = faces[index * 4 + 2] - l, fh = faces[index * 4 + 3] - t;
        int[] points = new int[TEMPLATE.length];
        for (int i = 0; i < points.length; i += 2) {
            points[i] = l + Math.round(TEMPLATE[i] * fw);
            points[i + 1] = t + Math.round(TEMPLATE[i + 1] * fh);
        }
        return points;
    }

    /**
     * Edge-preserving smoothing of a w x h image: each pixel becomes the mean of the pixels within
     * radius whose channels all lie within level * 10 of it. Returns a new, opaque array.
     */
    public static int[] a(int[] pixels, int w, int h, int radius, int level) {
        int[] out = new int[pixels.length];
        int limit = level * 10;
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int c = pixels[y * w + x], cr = Color.red(c), cg = Color.green(c), cb = Color.blue(c);
                int n = 0, sr = 0, sg = 0, sb = 0;
                for (int j = Math.max(0, y - radius); j <= Math.min(h - 1, y + radius); j++)
                    for (int i = Math.max(0, x - radius); i <= Math.min(w - 1, x + radius); i++) {
                        int p = pixels[j * w + i], pr = Color.red(p), pg = Color.green(p), pb = Color.blue(p);
                        if (Math.abs(pr - cr) > limit || Math.abs(pg - cg) > limit || Math.abs(pb - cb) > limit) continue;
                        n++; sr += pr; sg += pg; sb += pb;
                    }
                out[y * w + x] = Color.rgb(sr / n, sg / n, sb / n);
            }
        return out;
    }

    /**
     * In place: layer becomes the non-negative difference layer - base per channel (what adding
     * back lifts base to layer), fading to none where the largest difference goes from 40 to 80,
     * so eyes and edges are left out. Opaque.
     */
    public static void a(int[] layer, int[] base) {
        for (int i = 0; i < layer.length; i++) {
            int dr = Math.max(0, Color.red(layer[i]) - Color.red(base[i])), dg = Math.max(0, Color.green(layer[i]) - Color.green(base[i])),
                    db = Math.max(0, Color.blue(layer[i]) - Color.blue(base[i]));
            float k = Math.max(0, Math.min(1, (80 - Math.max(dr, Math.max(dg, db))) / 40f));
            layer[i] = Color.rgb((int) (dr * k), (int) (dg * k), (int) (db * k));
        }
    }

    /** Offset of the darkest part (the pupil) inside the w x h box at x,y: centroid of the pixels darker than halfway between the darkest and the mean. */
    public static int[] locateOffset(Bitmap bitmap, int x, int y, int w, int h) {
        w = Math.min(w, bitmap.getWidth() - x);
        h = Math.min(h, bitmap.getHeight() - y);
        if (w <= 0 || h <= 0) return new int[]{Math.max(0, w / 2), Math.max(0, h / 2)};
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, x, y, w, h);
        int min = 255;
        long sum = 0;
        for (int i = 0; i < px.length; i++) {
            px[i] = (Color.red(px[i]) * 299 + Color.green(px[i]) * 587 + Color.blue(px[i]) * 114) / 1000;
            min = Math.min(min, px[i]);
            sum += px[i];
        }
        long limit = (min + sum / px.length) / 2, sx = 0, sy = 0, n = 0;
        for (int i = 0; i < px.length; i++)
            if (px[i] <= limit) { sx += i % w; sy += i / w; n++; }
        return new int[]{(int) (sx / n), (int) (sy / n)};
    }
}
