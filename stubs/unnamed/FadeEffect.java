// Stand-in for the particle library's fading modifier (the library isn't served): alpha goes from one value to another over a time span.
package unnamed;

public class FadeEffect {
    float from, to;
    long start, end;

    public FadeEffect(float from, float to, long start, long end) {
        this.from = from;
        this.to = to;
        this.start = start;
        this.end = end;
    }

    /** Alpha factor at t ms into a particle's life, within 0..1. */
    float alphaAt(long t) {
        float f = t <= start ? 0f : t >= end ? 1f : (t - start) / (float) (end - start);
        return Math.max(0f, Math.min(1f, from + (to - from) * f));
    }
}
