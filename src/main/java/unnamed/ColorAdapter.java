/*
 * Shows one swatch per entry of colors, each sized itemSize on both sides and drawn as an oval or
 * a rectangle, and keeps a single selected position that is framed. The selection changes either
 * from outside through setSelectedPosition, which redraws every item, or from a tap, which redraws
 * only the old and the new item before the listeners run; a null listener is skipped.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R;

/**
 * Horizontal row of colour swatches (lip, eye, base or blush colours). A tap selects a swatch and
 * reports its position, first to the ValueChangedListener and then to the ValueListener.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {

    public interface ValueListener {
        void onProgress(int i);
    }

    public interface ValueChangedListener {
        void onValueChanged(int value);
    }

    int[] colors;
    ValueListener listener;
    ValueChangedListener changedListener;
    // Side of each swatch in pixels; round swatches are drawn as circles.
    int itemSize;
    boolean round;
    /**
     * Starts at 0, so the first swatch is framed until a tap or setSelectedPosition moves the
     * selection.
     */
    int selectedPosition;

    public ColorAdapter(int[] colors, ValueListener listener, int itemSize, boolean round) {
        this.colors = colors;
        this.listener = listener;
        this.itemSize = itemSize;
        this.round = round;
    }

    public void setValueChangedListener(ValueChangedListener changedListener) {
        this.changedListener = changedListener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinds all items, because the previously framed item is not tracked separately and must
        // lose its frame.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.color_item, parent, false);
        // Replaces the size from the inflated layout, so every swatch gets the same itemSize
        // square whatever the layout file says.
        view.getLayoutParams().width = itemSize;
        view.getLayoutParams().height = itemSize;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(round ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
        swatch.setColor(colors[position]);
        holder.swatch.setBackground(swatch);
        // The selected swatch gets a white frame.
        holder.itemView.setBackgroundColor(position == selectedPosition ? Color.WHITE : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time rather than taken from the bound position, because the item may
                // have moved since binding.
                int position = holder.getAdapterPosition();
                // NO_POSITION means the item has no place in the adapter any more, so the tap is
                // ignored.
                if (position == RecyclerView.NO_POSITION) return;
                // Must run before selectedPosition is overwritten, so the old item is redrawn
                // without its frame.
                notifyItemChanged(selectedPosition);
                selectedPosition = position;
                notifyItemChanged(position);
                if (changedListener != null) changedListener.onValueChanged(position);
                if (listener != null) listener.onProgress(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View swatch;

        ViewHolder(View view) {
            super(view);
            swatch = view.findViewById(R.id.color_swatch);
        }
    }
}
