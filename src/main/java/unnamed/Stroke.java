package unnamed;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * One face landmark, in image pixels.
 */
public class Stroke {

    private final PointF point;

    public Stroke(float x, float y) {
        point = new PointF(x, y);
    }

    public PointF getPoint() {
        return point;
    }

    public static List<Stroke> expandPoints(List<Stroke> points, int scale, int samples) {
        return expandPoints(points, scale, samples, true);
    }

    /**
     * Closed Catmull-Rom curve through the points, samples points per side, scaled by scale about
     * the centroid. With below set, the result is moved down so its top meets the lowest input
     * point: the area under an eye rather than around it.
     */
    public static List<Stroke> expandPoints(List<Stroke> points, int scale, int samples, boolean below) {
        List<Stroke> out = new ArrayList<>();
        int n = points.size();
        if (n == 0) return out;
        float cx = 0, cy = 0, bottom = -Float.MAX_VALUE, top = Float.MAX_VALUE;
        for (Stroke s : points) {
            cx += s.point.x / n;
            cy += s.point.y / n;
            bottom = Math.max(bottom, s.point.y);
        }
        samples = Math.max(1, samples);
        for (int i = 0; i < n; i++) {
            PointF p0 = points.get((i + n - 1) % n).point, p1 = points.get(i).point;
            PointF p2 = points.get((i + 1) % n).point, p3 = points.get((i + 2) % n).point;
            for (int k = 0; k < samples; k++) {
                float t = k / (float) samples, t2 = t * t, t3 = t2 * t;
                float x = 0.5f * (2 * p1.x + (p2.x - p0.x) * t + (2 * p0.x - 5 * p1.x + 4 * p2.x - p3.x) * t2 + (3 * p1.x - p0.x - 3 * p2.x + p3.x) * t3);
                float y = 0.5f * (2 * p1.y + (p2.y - p0.y) * t + (2 * p0.y - 5 * p1.y + 4 * p2.y - p3.y) * t2 + (3 * p1.y - p0.y - 3 * p2.y + p3.y) * t3);
                Stroke s = new Stroke(cx + (x - cx) * scale, cy + (y - cy) * scale);
                top = Math.min(top, s.point.y);
                out.add(s);
            }
        }
        if (below) {
            for (Stroke s : out) s.point.y += bottom - top;
        }
        return out;
    }
}
