/*
 * Shows the current selection as a strip of image views, one per Uri, each decoded by ImageUtils
 * toward 100 by 100 pixels; updateItems replaces the list and redraws the whole strip.
 */
package adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.astone.manmustech.editor.R;

import java.util.ArrayList;

import customgallery.ImageUtils;

/** The strip of selected images, one thumbnail each. */
public class Adapter_SelectedPhoto extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private ArrayList<Uri> items = new ArrayList<>();

    public Adapter_SelectedPhoto(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself, not a copy, so changes to it show only at the next bind;
     * notifyDataSetChanged rebinds every row.
     */
    public void updateItems(ArrayList<Uri> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout's root must be an ImageView, because onBindViewHolder casts itemView to one.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_selected_photo, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ImageView) holder.itemView).setImageBitmap(ImageUtils.checkIsImageValid(context, items.get(position), 100, 100));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
