package unnamed;

import com.elvalia.lyrebirdlibrary.EffectFragment;

/**
 * The filter list: one swatch per filter, index 0 being the original image. A tap records the
 * filter in the filter panel's shared state, then reports it to the SwatchChangedListener and the
 * SwatchListener. Swatches sit on the background colour, the selected one on the selected colour.
 */
public class ColorSwatchPicker extends ColorAdapter {

    public interface SwatchListener {
        void onColorChanged(int i);
    }

    public interface SwatchChangedListener {
        void onColorSelected(int i);
    }

    int backgroundRes;
    int selectedRes;

    public ColorSwatchPicker(int[] colors, final SwatchListener listener, int backgroundRes, int selectedRes, int itemSize, boolean round) {
        super(colors, new ValueListener() {
            @Override
            public void onProgress(int i) {
                EffectFragment.sharedState.selected = i;
                listener.onColorChanged(i);
            }
        }, itemSize, round);
        this.backgroundRes = backgroundRes;
        this.selectedRes = selectedRes;
    }

    public void setSwatchChangedListener(final SwatchChangedListener swatchChangedListener) {
        setValueChangedListener(new ValueChangedListener() {
            @Override
            public void onValueChanged(int value) {
                swatchChangedListener.onColorSelected(value);
            }
        });
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.itemView.setBackgroundColor(holder.itemView.getResources().getColor(position == selectedPosition ? selectedRes : backgroundRes));
    }
}
