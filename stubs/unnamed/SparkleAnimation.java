// Stand-in for the particle library's system (the library isn't served): one burst of drawable particles over the activity.
package unnamed;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The setters only store values that oneShot reads; oneShot adds a full-screen overlay to the
 * activity's content view, where each drawn frame places every particle from the elapsed time by
 * constant acceleration from its random start speed and rotation, multiplies its alpha by each
 * FadeEffect and the closing fade-out, and removes the overlay after timeToLive.
 */
public class SparkleAnimation {
    Activity activity;
    int maxParticles;
    Drawable drawable;
    long timeToLive, fadeOut;
    float minSpeedX, maxSpeedX, minSpeedY, maxSpeedY, acceleration, rotationSpeed;
    int accelerationAngle, minRotation, maxRotation;
    List<FadeEffect> modifiers = new ArrayList<>();
    Random random = new Random();

    public SparkleAnimation(Activity activity, int maxParticles, int drawableRes, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawable = activity.getResources().getDrawable(drawableRes);
        this.timeToLive = timeToLive;
    }

    /** Speeds in pixels per millisecond. */
    public void setSpeedRange(float minX, float maxX, float minY, float maxY) {
        minSpeedX = minX;
        maxSpeedX = maxX;
        minSpeedY = minY;
        maxSpeedY = maxY;
    }

    /** Acceleration in pixels per square millisecond, angle in degrees (90 is down). */
    public void setAcceleration(float value, int angle) {
        acceleration = value;
        accelerationAngle = angle;
    }

    public void setInitialRotationRange(int min, int max) {
        minRotation = min;
        maxRotation = max;
    }

    /** Degrees per second. */
    public void setRotationSpeed(float speed) {
        rotationSpeed = speed;
    }

    public void setFadeOut(long millis) {
        fadeOut = millis;
    }

    public void addModifier(FadeEffect modifier) {
        modifiers.add(modifier);
    }

    /** Emits count particles (at most maxParticles) from the anchor's centre; the overlay goes once they die. */
    public void oneShot(View anchor, int count) {
        final ViewGroup root = activity.findViewById(android.R.id.content);
        int[] a = new int[2], r = new int[2];
        anchor.getLocationInWindow(a);
        root.getLocationInWindow(r);
        final float cx = a[0] - r[0] + anchor.getWidth() / 2f, cy = a[1] - r[1] + anchor.getHeight() / 2f;
        final double rad = Math.toRadians(accelerationAngle);
        final float ax = (float) (acceleration * Math.cos(rad)), ay = (float) (acceleration * Math.sin(rad));
        // Each particle: x speed, y speed, initial rotation.
        final float[][] particles = new float[Math.min(count, maxParticles)][];
        for (int i = 0; i < particles.length; i++) {
            particles[i] = new float[]{minSpeedX + random.nextFloat() * (maxSpeedX - minSpeedX),
                    minSpeedY + random.nextFloat() * (maxSpeedY - minSpeedY),
                    minRotation + random.nextInt(Math.max(1, maxRotation - minRotation))};
        }
        final long begin = AnimationUtils.currentAnimationTimeMillis();
        View overlay = new View(activity) {
            @Override
            protected void onDraw(Canvas canvas) {
                long t = AnimationUtils.currentAnimationTimeMillis() - begin;
                if (t >= timeToLive) {
                    final View self = this;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            root.removeView(self);
                        }
                    });
                    return;
                }
                int w = drawable.getIntrinsicWidth() / 2, h = drawable.getIntrinsicHeight() / 2;
                for (float[] p : particles) {
                    float x = cx + p[0] * t + ax * t * t / 2, y = cy + p[1] * t + ay * t * t / 2;
                    float alpha = 1f;
                    for (FadeEffect m : modifiers) alpha *= m.alphaAt(t);
                    if (t > timeToLive - fadeOut) alpha *= (timeToLive - t) / (float) fadeOut;
                    canvas.save();
                    canvas.rotate(p[2] + rotationSpeed * t / 1000f, x, y);
                    drawable.setBounds((int) x - w, (int) y - h, (int) x + w, (int) y + h);
                    drawable.setAlpha((int) (255 * alpha));
                    drawable.draw(canvas);
                    canvas.restore();
                }
                postInvalidateOnAnimation();
            }
        };
        root.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
