/*
 * Shows one folder's images as thumbnails and, on each bind, asks the ImagePickerActivity whether
 * that Uri is selected, to show or hide the mark. A tap goes from the tapped ViewHolder to the
 * single listener, with the cell's adapter position. The listener must be set through setListner
 * before any cell can be clicked.
 */
package adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.astone.manmustech.editor.R;

import java.util.List;

import customgallery.ImagePickerActivity;
import customgallery.ImageUtils;

/** The images of one folder; a cell carries the selected mark while the activity holds its image. */
public class ImageGalleryRecyclerViewAdapter extends RecyclerView.Adapter<ImageGalleryRecyclerViewAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onImageClick(int position);
    }

    private final Context context;
    private final ImagePickerActivity activity;
    private final List<Uri> images;
    private OnItemClickListener listener;

    public ImageGalleryRecyclerViewAdapter(Context context, ImagePickerActivity activity, List<Uri> images) {
        this.context = context;
        this.activity = activity;
        this.images = images;
    }

    public void setListner(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Uri uri = images.get(position);
        holder.image.setImageBitmap(ImageUtils.checkIsImageValid(context, uri, 100, 100));
        // The mark follows the activity's selection only at bind time, so after the selection
        // changes the cell must be rebound before its mark updates.
        holder.selectedMark.setVisibility(activity.containsImage(uri) ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;
        final ImageView selectedMark;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            selectedMark = itemView.findViewById(R.id.selected_mark);
            // The holder is its own click handler and is set once, so a recycled cell reports
            // whatever position it holds when it is tapped.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns the cell's current position, or RecyclerView.NO_POSITION
            // (-1) while an adapter update is still pending.
            listener.onImageClick(getAdapterPosition());
        }
    }
}
