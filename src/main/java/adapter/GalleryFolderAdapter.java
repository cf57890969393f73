/*
 * Backs a folder list from a map of folder name to image Uris. The keys and values are copied into
 * two parallel lists, so one row index picks both a name and its images. Each row shows the name,
 * the image count with the images string, and a thumbnail of the folder's first image.
 */
package adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.astone.manmustech.editor.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import customgallery.ImageUtils;

/** One row a folder, in the map's order: its name, its number of images and its first image. */
public class GalleryFolderAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> names;
    private final List<List<Uri>> folders;

    public GalleryFolderAdapter(Context context, LinkedHashMap<String, List<Uri>> folders) {
        this.context = context;
        // keySet and values of one LinkedHashMap iterate in the same insertion order, which keeps
        // names.get(i) paired with folders.get(i); changes to the map after construction don't
        // reach the adapter.
        this.names = new ArrayList<>(folders.keySet());
        this.folders = new ArrayList<>(folders.values());
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    /** The folder's images, as a List of Uri. */
    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the list passes one, so inflation happens only for new
        // rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_folder, parent, false);
        }
        List<Uri> images = folders.get(position);
        ((TextView) convertView.findViewById(R.id.folder_name)).setText(names.get(position));
        ((TextView) convertView.findViewById(R.id.folder_count)).setText(images.size() + " " + context.getString(R.string.images));
        ((ImageView) convertView.findViewById(R.id.folder_image)).setImageBitmap(ImageUtils.checkIsImageValid(context, images.get(0), 100, 100));
        return convertView;
    }
}
