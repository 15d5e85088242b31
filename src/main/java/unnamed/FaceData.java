package unnamed;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/*
 * Landmark layout (BeautyJNI.a(face)): 48 points as x,y pairs in image pixels, point i at [2i] and
 * [2i+1], 96 ints. "Left" is the image left (smaller x).
 *   0-5   left eye: left corner, upper lid (2, left to right), right corner, lower lid (2, right to left)
 *   6-11  right eye, same order
 *   12-15 nose centre line: bridge top between the eyes, bridge middle, tip, base
 *   16-21 left cheek: jaw contour at mouth height, face contour at the cheekbone, under the outer eye
 *         corner, under the inner eye corner, beside the nostril, mouth corner
 *   22-27 right cheek, same order
 *   28-39 outer lips: left corner, upper lip (5, left to right), right corner, lower lip (5, right to left)
 *   40-47 inner lips: left corner, upper (3, left to right), right corner, lower (3, right to left)
 * faceRect (4 ints per face from BeautyJNI.a()): left, top, right, bottom in image pixels.
 */
public class FaceData {

    private final int[] landmarks;
    private final int[] faceRect;

    public FaceData(int[] landmarks, int[] faceRect) {
        this.landmarks = landmarks;
        this.faceRect = faceRect;
    }

    private List<Stroke> group(int first, int count) {
        List<Stroke> points = new ArrayList<>();
        for (int i = first; i < first + count && landmarks != null && 2 * i + 1 < landmarks.length; i++) {
            points.add(new Stroke(landmarks[2 * i], landmarks[2 * i + 1]));
        }
        return points;
    }

    public List<Stroke> getLeftEye() {
        return group(0, 6);
    }

    public List<Stroke> getRightEye() {
        return group(6, 6);
    }

    public List<Stroke> getNoseLine() {
        return group(12, 4);
    }

    public List<Stroke> getLeftCheek() {
        return group(16, 6);
    }

    public List<Stroke> getRightCheek() {
        return group(22, 6);
    }

    public List<Stroke> getOuterLips() {
        return group(28, 12);
    }

    public List<Stroke> getInnerLips() {
        return group(40, 8);
    }

    // A new Rect each call: the editor widens the one it gets.
    public Rect getBounds() {
        return new Rect(faceRect[0], faceRect[1], faceRect[2], faceRect[3]);
    }
}
