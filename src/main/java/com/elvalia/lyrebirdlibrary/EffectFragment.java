package com.elvalia.lyrebirdlibrary;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R;

/**
 * The filter panel: a row of filter previews with cancel and OK. Filters are chosen by index (0 is
 * the original image) and applied to a bitmap as colour matrices; each preview of the set bitmap
 * goes to the BitmapReadyListener.
 */
public class EffectFragment extends Fragment {

    public interface BitmapReadyListener {
        void onBitmapReady(Bitmap result);
    }

    /**
     * The filter shown (selected) and the one confirmed with OK (applied), shared by the fragment
     * and the editor's filter list.
     */
    public static class FilterState {
        public int selected;
        int applied;

        public boolean isOriginal() {
            return selected == 0;
        }

        public boolean isApplied() {
            return applied != 0;
        }

        /** A filter is being tried that is not the applied one. */
        public boolean isActive() {
            return selected != applied;
        }

        public void reset() {
            selected = applied = 0;
        }
    }

    public static FilterState sharedState;

    public static final int FILTER_COUNT = 33;
    static final float[] LUMA = {0.213f, 0.715f, 0.072f};
    // Saturation, contrast, brightness and red, green, blue gains of the eight looks: warm, cool,
    // mono, sepia, vivid, faded, rose, green.
    static final float[][] LOOKS = {
            {1f, 1f, 0f, 1.1f, 1f, 0.9f}, {1f, 1f, 0f, 0.9f, 1f, 1.1f}, {0f, 1f, 0f, 1f, 1f, 1f},
            {0f, 1f, 0f, 1.07f, 0.95f, 0.78f}, {1.4f, 1.1f, 0f, 1f, 1f, 1f}, {0.6f, 0.85f, 20f, 1f, 1f, 1f},
            {1f, 1f, 0f, 1.08f, 0.95f, 1.05f}, {1f, 1f, 0f, 0.95f, 1.08f, 0.95f}};
    // Contrast factor and brightness offset of the four tones each look comes in.
    static final float[][] TONES = {{1f, 0f}, {1.15f, -10f}, {0.9f, 12f}, {1.25f, 8f}};

    Bitmap bitmap;
    BitmapReadyListener listener;
    boolean headerVisible = true;
    View header;
    LinearLayout filterList;

    public static void initSharedState() {
        sharedState = new FilterState();
    }

    static FilterState state() {
        if (sharedState == null) initSharedState();
        return sharedState;
    }

    /** Filter index (1 to 32) as a 3 x 4 colour matrix: saturation, then contrast and brightness, then the gains. */
    static float[] matrix(int index) {
        float[] look = LOOKS[(index - 1) % LOOKS.length], tone = TONES[(index - 1) / LOOKS.length], m = new float[12];
        float contrast = look[1] * tone[0];
        for (int k = 0; k < 3; k++) {
            for (int j = 0; j < 3; j++)
                m[k * 4 + j] = look[3 + k] * contrast * ((1 - look[0]) * LUMA[j] + (k == j ? look[0] : 0));
            m[k * 4 + 3] = look[3 + k] * (128 * (1 - contrast) + look[2] + tone[1]);
        }
        return m;
    }

    static int channel(float[] m, int row, int r, int g, int b) {
        return Math.max(0, Math.min(255, (int) (m[row] * r + m[row + 1] * g + m[row + 2] * b + m[row + 3])));
    }

    /** Applies filter index to the bitmap in place; 0 (the original) leaves it as it is. */
    public static void applyParameters(int index, Bitmap bitmap) {
        if (index <= 0 || index >= FILTER_COUNT || bitmap == null || bitmap.isRecycled()) return;
        float[] m = matrix(index);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            int c = px[i], r = Color.red(c), g = Color.green(c), b = Color.blue(c);
            px[i] = Color.argb(Color.alpha(c), channel(m, 0, r, g, b), channel(m, 4, r, g, b), channel(m, 8, r, g, b));
        }
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setBitmapReadyListener(BitmapReadyListener listener) {
        this.listener = listener;
    }

    public void setHeaderVisible(boolean visible) {
        headerVisible = visible;
        if (header != null) header.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSelectedIndex(int index) {
        state().selected = index;
        markSelected();
    }

    public FilterState getFilterState() {
        return state();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.effect_fragment, container, false);
        header = view.findViewById(R.id.lib_header);
        setHeaderVisible(headerVisible);
        filterList = view.findViewById(R.id.lib_filter_list);
        for (int i = 0; i < FILTER_COUNT; i++) {
            TextView item = new TextView(getContext());
            item.setText(String.valueOf(i));
            item.setTextColor(Color.WHITE);
            item.setGravity(android.view.Gravity.CENTER);
            item.setPadding(8, 8, 8, 8);
            // Each item shows a small copy of the bitmap with its filter.
            if (bitmap != null && !bitmap.isRecycled()) {
                Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 96, Math.max(1, 96 * bitmap.getHeight() / bitmap.getWidth()), true);
                thumb = thumb.copy(Bitmap.Config.ARGB_8888, true);
                applyParameters(i, thumb);
                item.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), thumb), null, null);
            }
            final int index = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedIndex(index);
                    restorePreview();
                }
            });
            filterList.addView(item);
        }
        markSelected();
        return view;
    }

    void markSelected() {
        if (filterList == null) return;
        for (int i = 0; i < filterList.getChildCount(); i++)
            filterList.getChildAt(i).setBackgroundColor(i == state().selected ? 0x66FFFFFF : Color.TRANSPARENT);
    }

    /** Sends the set bitmap with the selected filter (as it is for the original) to the listener. */
    public void restorePreview() {
        if (listener == null || bitmap == null || bitmap.isRecycled()) return;
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        applyParameters(state().selected, result);
        listener.onBitmapReady(result);
    }

    /** Goes back to the applied filter and shows it on the current bitmap. */
    public void commitFilter() {
        state().selected = state().applied;
        markSelected();
        restorePreview();
    }

    /** OK keeps the filter being shown; cancel goes back to the applied one. */
    public void myClickHandler(int id) {
        if (id == R.id.button_lib_ok) {
            state().applied = state().selected;
        } else if (id == R.id.button_lib_cancel) {
            commitFilter();
        }
    }

    /** A filter being tried is dropped (the press is used); otherwise the press is left to the editor. */
    public boolean handleBackPressed() {
        if (!state().isActive()) return false;
        commitFilter();
        return true;
    }
}
