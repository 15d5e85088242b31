package com.elvalia.beautylib;

import android.graphics.Bitmap;

import unnamed.BeautyFilters;

/**
 * Feature-based morph between pairs of line segments (Beier-Neely). Anchors are the segments where
 * the features are; segments are where they move to, a null slot leaving its anchor in place.
 * Every output pixel is taken from the point its position has relative to each moved segment,
 * averaged with weights that fall off with distance.
 */
public class WarpMesh {

    public static class Segment {
        final float x1, y1, x2, y2;

        public Segment(int x1, int y1, int x2, int y2) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }
    }

    private Segment[] anchors;
    private Segment[] segments;

    public void setAnchors(Segment[] regions) {
        anchors = regions;
    }

    public void setSegments(Segment[] regions) {
        segments = regions;
    }

    public Segment[] getAnchors() {
        return anchors;
    }

    public Segment[] getSegments() {
        return segments;
    }

    /** Warps the top-left width x height pixels of bitmap in place. */
    public void apply(Bitmap bitmap, int width, int height) {
        if (anchors == null || segments == null) return;
        int[] src = new int[width * height];
        int[] out = new int[width * height];
        bitmap.getPixels(src, 0, width, 0, 0, width, height);
        // The shift fades out near the border so the warped crop joins the image around it.
        float margin = Math.max(1, Math.min(width, height) / 10f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float sumX = 0, sumY = 0, sumW = 0;
                for (int i = 0; i < anchors.length; i++) {
                    Segment p = anchors[i];
                    Segment q = i < segments.length && segments[i] != null ? segments[i] : p;
                    if (p == null) continue;
                    float qx = q.x2 - q.x1, qy = q.y2 - q.y1, px = p.x2 - p.x1, py = p.y2 - p.y1;
                    float qLen = (float) Math.sqrt(qx * qx + qy * qy), pLen = (float) Math.sqrt(px * px + py * py);
                    if (qLen == 0 || pLen == 0) continue;
                    float u = ((x - q.x1) * qx + (y - q.y1) * qy) / (qLen * qLen);
                    float v = ((y - q.y1) * qx - (x - q.x1) * qy) / qLen;
                    float sx = p.x1 + u * px - v * py / pLen;
                    float sy = p.y1 + u * py + v * px / pLen;
                    float dist = u < 0 ? (float) Math.hypot(x - q.x1, y - q.y1)
                            : u > 1 ? (float) Math.hypot(x - q.x2, y - q.y2) : Math.abs(v);
                    float w = qLen / ((1 + dist) * (1 + dist));
                    sumX += (sx - x) * w;
                    sumY += (sy - y) * w;
                    sumW += w;
                }
                float fade = Math.min(1, Math.min(Math.min(x, width - 1 - x), Math.min(y, height - 1 - y)) / margin);
                if (sumW > 0) {
                    sumX = sumX / sumW * fade;
                    sumY = sumY / sumW * fade;
                }
                out[y * width + x] = BeautyFilters.sample(src, width, height, x + sumX, y + sumY);
            }
        }
        bitmap.setPixels(out, 0, width, 0, 0, width, height);
    }
}
