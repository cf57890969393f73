/*
 * Lets the user pick up to a set number of images from device storage and hands their Uris back to
 * the caller. onCreate reads the "max" extra, shows a banner, and starts
 * SearchImageWithFolderName, which builds a map from folder name to image Uris off the main thread
 * and gives it to the folder list. Tapping a folder swaps the list for a three-column image grid,
 * and tapping an image toggles it in mSelectedImages through addImage or removeImage. Those two
 * keep the selected strip, footer and count text in step. Back returns from the grid to the
 * folders before leaving; the done button returns the selection with setResult, and next() sends
 * it to CroperView.
 */
package customgallery;

import adapter.Adapter_SelectedPhoto;
import adapter.GalleryFolderAdapter;
import adapter.ImageGalleryRecyclerViewAdapter;
import adapter.SpacesItemDecoration;
import adapter.SpacesItemDecorationLinear;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.astone.manmustech.editor.CroperView;
import com.astone.manmustech.editor.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

public class ImagePickerActivity extends AppCompatActivity {

    private TextView mSelectedImageEmptyMessage;
    private TextView txtCount;
    private RecyclerView rc_selected_photos;
    private Adapter_SelectedPhoto adapter_selectedPhoto;
    /**
     * max starts at 1 and is replaced by the "max" extra whenever extras exist. Bundle.getInt
     * gives 0 for a missing key, and with max 0 the size check in addImage refuses every image.
     */
    private int max = 1, min = 1;
    /**
     * Pixel size of the margin3dp dimension, shared by the grid decoration and the selected-strip
     * decoration.
     */
    int spacingInGrid;
    /**
     * Ordered selection that feeds the count text, the selected strip and both outgoing bundles.
     * The image click handler checks containsImage before addImage, so a Uri is added at most once
     * through that path.
     */
    ArrayList<Uri> mSelectedImages;
    public RecyclerView image_recyclerView;
    /**
     * Replaced with a new adapter on every folder tap, so it always shows the folder opened last.
     */
    public ImageGalleryRecyclerViewAdapter mGalleryAdapter;
    /**
     * Assigned on the background thread in doInBackground and read on the main thread in
     * onPostExecute and on folder taps.
     */
    public GalleryFolderAdapter mFolderAdapter;
    public ListView folderGridView;
    public LinearLayout lay_loadprogress;
    public TextView tv_msg;
    private LinearLayout lay_footer;
    RelativeLayout bannerAdContainer;
    SharedPreferences preferences;
    TextView txt_loading;
    /**
     * Recreated on each folder tap after the previous banner is destroyed.
     */
    AdView adView_fb;
    /**
     * Created only inside an onError callback, so it stays null until one banner load has failed.
     */
    com.google.android.gms.ads.AdView adview_google;
    com.google.android.gms.ads.AdView adview11;


    /**
     * Loads the fallback banner into adview_google, which the onError callbacks must create, give
     * a unit id and add to the container first. The size is set before loadAd is called.
     */
    private void loadBanner() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        AdSize adSize = getAdSize();
        adview_google.setAdSize(adSize);
        adview_google.loadAd(adRequest);
    }


    /**
     * Works out an anchored adaptive banner size whose width is the screen width in dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Pixels divided by density gives dp; for example, 1080 px at density 3.0 gives a 360 dp
        // wide banner.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags are set before setContentView, so the picker opens without the status
        // bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_picker);
        mSelectedImages = new ArrayList<Uri>();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Only the "max" extra is read; other extras in the bundle are ignored.
            max = bundle.getInt("max");
        }

        //Ad Load

        final LinearLayout adContainer = findViewById(R.id.banner_container);
        // The first banner; its listener is attached before loadAd so that a load error can switch
        // to the fallback.
        adView_fb = new AdView(this, getResources().getString(R.string.fb_interstial), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        adView_fb.setAdListener(new AdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {

                // On error a fallback banner is built, added to the same container next to the
                // banner that failed, and loaded through loadBanner.
                adview_google = new com.google.android.gms.ads.AdView(getApplicationContext());
                adview_google.setAdUnitId(getString(R.string.adunitid));
                adContainer.addView(adview_google);
                loadBanner();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // A border drawable is applied only once the banner has actually loaded.
                Drawable banner = getApplicationContext().getResources().getDrawable(R.drawable.ad_border);
                adView_fb.setBackground(banner);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        adView_fb.loadAd();
        // The view is added right after loadAd starts, so it sits in the container whether or not
        // the load succeeds.
        adContainer.addView(adView_fb);
        spacingInGrid = (int) this.getResources().getDimension(R.dimen.margin3dp);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        bannerAdContainer = findViewById(R.id.bannerAdContainer);
        txt_loading = findViewById(R.id.txt_loading);
        mSelectedImageEmptyMessage = findViewById(R.id.selected_photos_empty);
        lay_footer = findViewById(R.id.lay_footer);
        txtCount = findViewById(R.id.txt_count);
        TextView tv_title = findViewById(R.id.txt);
        tv_title.setText(getResources().getString(R.string.pic_images));
        TextView tv_slect_img_msg = findViewById(R.id.txt_img);
        // Builds the hint from string resources around max; with max 5 it reads like "<txt_count>
        // 5 <images>".
        tv_slect_img_msg.setText(getResources().getString(R.string.txt_count) + " " + max + " " + getResources().getString(R.string.images));
        // Shows "0/max" at start, since mSelectedImages has just been created empty.
        updateCount();
        rc_selected_photos = findViewById(R.id.rc_selected_photos);
        setSelectedPhotoRecyclerView();

        findViewById(R.id.layout_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The done button refuses an empty selection. The "1" in the toast is fixed text,
                // not min or max.
                if (mSelectedImages.size() == 0) {
                    String min_msg = getResources().getString(R.string.min_count_msg);
                    String images = getResources().getString(R.string.images);
                    Toast.makeText(ImagePickerActivity.this, min_msg + " 1 " + images, Toast.LENGTH_SHORT).show();
                    return;
                }
                Bundle bundle = new Bundle();
                // The caller reads the selection from the "imageUriArr" key of the result intent.
                bundle.putParcelableArrayList("imageUriArr", mSelectedImages);
                Intent i = new Intent();
                i.putExtras(bundle);
                setResult(RESULT_OK, i);
                finish();
            }
        });


        TextView btn_back = this.findViewById(R.id.btn_back);

        btn_back.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // While the image grid is showing, back only returns to the folder list;
                        // it finishes only from the folder list.
                        if (needRefreshing()) {
                            refreshGallery();
                        } else {
                            finish();
                        }
                    }
                }
        );

        image_recyclerView = findViewById(R.id.image_recyclerView);
        image_recyclerView.setHasFixedSize(true);

        // The image grid uses three columns.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(ImagePickerActivity.this, 3);
        image_recyclerView.setLayoutManager(mLayoutManager);
        folderGridView = findViewById(R.id.folder_grid);
        lay_loadprogress = findViewById(R.id.lay_loadprogress);
        tv_msg = findViewById(R.id.tv_msg);
        // The folder scan runs in the background; the progress layout is shown until onPostExecute
        // fills folderGridView or shows tv_msg.
        new SearchImageWithFolderName().execute("");

        image_recyclerView.addItemDecoration(new SpacesItemDecoration(spacingInGrid));

        folderGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final LinearLayout adContainer = findViewById(R.id.banner_container);
                // The new banner replaces the one shown before, which is released.
                adContainer.removeAllViews();
                // adview_google is non-null only if some earlier load fell back to it, so the null
                // check guards the first taps.
                adView_fb.destroy();
                if (adview_google != null) {
                    adview_google.destroy();
                }
                // The replacement banner is wired exactly as in onCreate, with the same fallback
                // on error and the same border on load.
                adView_fb = new AdView(getApplicationContext(), getResources().getString(R.string.fb_interstial), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                adView_fb.setAdListener(new AdListener() {

                    @Override
                    public void onError(Ad ad, AdError adError) {

                        adview_google = new com.google.android.gms.ads.AdView(getApplicationContext());
                        adview_google.setAdUnitId(getString(R.string.adunitid));
                        adContainer.addView(adview_google);
                        loadBanner();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        Drawable banner = getApplicationContext().getResources().getDrawable(R.drawable.ad_border);
                        adView_fb.setBackground(banner);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
                adView_fb.loadAd();
                adContainer.addView(adView_fb);

                // The cast relies on the folder adapter's getItem returning the Uri list of the
                // tapped folder. The same list backs the grid adapter and the click handler below,
                // so a grid position indexes it directly.
                final List<Uri> list = (List<Uri>) mFolderAdapter.getItem(position);
                mGalleryAdapter = new ImageGalleryRecyclerViewAdapter(ImagePickerActivity.this, ImagePickerActivity.this, list);
                image_recyclerView.setAdapter(mGalleryAdapter);
                image_recyclerView.setVisibility(View.VISIBLE);
                folderGridView.setVisibility(View.GONE);
                mGalleryAdapter.setListner(new ImageGalleryRecyclerViewAdapter.OnItemClickListener() {
                    @Override
                    public void onImageClick(int position) {

                        Uri uri = list.get(position);

                        // A 100 by 100 decode is used only to test that the image can be read. A
                        // null result opens the error dialog and leaves the selection unchanged.
                        Bitmap bm = ImageUtils.checkIsImageValid(ImagePickerActivity.this, uri, 100, 100);

                        if (bm != null) {
                            // Tapping toggles the image: an unselected Uri is added, subject to
                            // the max check, and a selected one is removed.
                            if (!containsImage(uri)) {
                                addImage(uri);
                            } else {
                                removeImage(uri);
                            }

                            // Rebinds every grid cell so their views reflect the changed
                            // selection.
                            mGalleryAdapter.notifyDataSetChanged();

                            if (bm != null) {
                                // The probe bitmap is recycled at once because it is never shown.
                                bm.recycle();
                            }
                        } else {
                            showErrorDialog();
                        }
                    }
                });

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, so the banner area stays hidden when the "isAdsDisabled"
        // preference is true; the preference defaults to false.
        if (preferences.getBoolean("isAdsDisabled", false)) {
            bannerAdContainer.setVisibility(View.GONE);
        }

    }


    /**
     * Uses the same empty-selection check as the done button, but it starts CroperView with the
     * selection and finishes this screen instead of returning a result.
     */
    public void next() {

        if (mSelectedImages.size() == 0) {
            String min_msg = getResources().getString(R.string.min_count_msg);
            String images = getResources().getString(R.string.images);
            Toast.makeText(ImagePickerActivity.this, min_msg + " 1 " + images, Toast.LENGTH_SHORT).show();
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("imageUriArr", mSelectedImages);

        Intent intent = new Intent(getApplicationContext(), CroperView.class);
        intent.putExtras(bundle);

        startActivity(intent);
        finish();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Sets up the horizontal strip of selected images. The adapter is given mSelectedImages now
     * and again after every add or remove.
     */
    private void setSelectedPhotoRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rc_selected_photos.setLayoutManager(layoutManager);
        rc_selected_photos.addItemDecoration(new SpacesItemDecorationLinear(spacingInGrid, 1));
        rc_selected_photos.setHasFixedSize(true);
        adapter_selectedPhoto = new Adapter_SelectedPhoto(ImagePickerActivity.this);
        adapter_selectedPhoto.updateItems(mSelectedImages);
        rc_selected_photos.setAdapter(adapter_selectedPhoto);
    }


    /**
     * The cap test uses equality, so it relies on the selection never growing past max. With max 3
     * and three images chosen, a fourth tap only shows the toast.
     */
    public void addImage(Uri uri) {

        if (mSelectedImages.size() == max) {
            Toast.makeText(ImagePickerActivity.this, getResources().getString(R.string.max_count_msg), Toast.LENGTH_SHORT).show();
            return;
        }
        mSelectedImages.add(uri);
        mSelectedImageEmptyMessage.setVisibility(View.GONE);
        lay_footer.setVisibility(View.VISIBLE);
        adapter_selectedPhoto.updateItems(mSelectedImages);
        // Scrolls the strip to the image just appended at the end.
        rc_selected_photos.smoothScrollToPosition(adapter_selectedPhoto.getItemCount() - 1);
        updateCount();
    }


    /**
     * Removes the first equal Uri. When the selection becomes empty, the empty message comes back
     * and the footer is hidden; the grid and count are then refreshed.
     */
    public void removeImage(Uri uri) {
        mSelectedImages.remove(uri);
        adapter_selectedPhoto.updateItems(mSelectedImages);
        if (mSelectedImages.size() == 0) {
            mSelectedImageEmptyMessage.setVisibility(View.VISIBLE);
            lay_footer.setVisibility(View.GONE);
        }

        mGalleryAdapter.notifyDataSetChanged();
        updateCount();
    }

    public boolean containsImage(Uri uri) {
        return mSelectedImages.contains(uri);
    }


    /**
     * Shows selected over max, for example "2/5".
     */
    private void updateCount() {
        int length = mSelectedImages.size();
        txtCount.setText(length + "/" + max);
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same two-step rule as the on-screen back button.
        if (needRefreshing()) {
            refreshGallery();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reuses the exit alert layout as a one-button error box: the "no" button is hidden and "yes"
     * reads OK and dismisses.
     */
    public void showErrorDialog() {

        final Dialog dialog = new Dialog(ImagePickerActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(R.layout.exitalert_dialog);
        dialog.setCancelable(true);

        TextView tv_msg = dialog.findViewById(R.id.msg);
        TextView yes = dialog.findViewById(R.id.yes);
        TextView no = dialog.findViewById(R.id.no);
        TextView header_text = dialog.findViewById(R.id.header_text);
        header_text.setText(getResources().getString(R.string.error));
        no.setVisibility(View.GONE);
        tv_msg.setText(getResources().getString(R.string.notfound_image));
        yes.setText(getResources().getString(R.string.ok));
        yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Only swaps visibility back to the folder list; the current gallery adapter is kept until
     * another folder is tapped.
     */
    public void refreshGallery() {
        image_recyclerView.setVisibility(View.GONE);
        folderGridView.setVisibility(View.VISIBLE);
    }


    public LinkedHashMap<String, List<Uri>> getImagesData(Context activity) {
        // Find all png/jpg images, grouped by bucket name
        LinkedHashMap<String, List<Uri>> listLinkedHashMap = new LinkedHashMap<>();
        String projection[] = new String[]{MediaStore.Files.FileColumns.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

        // The two MIME values come from MimeTypeMap for the png and jpg extensions and fill the
        // two placeholders of the IN clause.
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.MediaColumns.MIME_TYPE + " IN(?,?)", new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension("png"), MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg")}, MediaStore.Images.Media.TITLE + " DESC");


        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    try {
                        // Each row is read inside its own try, so a row that throws is logged and
                        // skipped while the rest are still read.
                        String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                        String bucketDisplayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));

                        if (listLinkedHashMap.containsKey(bucketDisplayName)) {
                            listLinkedHashMap.get(bucketDisplayName).add((Uri.parse("file://" + data)));
                        } else {
                            List<Uri> list = new ArrayList<>();
                            list.add((Uri.parse("file://" + data)));
                            listLinkedHashMap.put(bucketDisplayName, list);
                        }
                    } catch (Error | Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        // An empty or null cursor leaves the map empty, which still produces a folder adapter.
        if (cursor != null) {
            cursor.close();
        }
        return listLinkedHashMap;
    }


    /**
     * True while the folder list is hidden, that is, while the image grid is on screen.
     */
    public boolean needRefreshing() {
        return View.GONE == folderGridView.getVisibility();
    }


    /**
     * doInBackground runs off the main thread, while onPreExecute and onPostExecute run on it, so
     * view changes stay in those two methods.
     */
    public class SearchImageWithFolderName extends AsyncTask<String, Void, GalleryFolderAdapter> {
        private LinkedHashMap<String, List<Uri>> listLinkedHashMap;
        /**
         * Filled by createMediaArray on Android Q and later. Its insertion order becomes the scan
         * order of folders.
         */
        LinkedHashSet<String> folderPaths;

        public SearchImageWithFolderName() {
            super();
        }

        @Override
        public void onPreExecute() {
            lay_loadprogress.setVisibility(View.VISIBLE);
        }

        @Override
        public GalleryFolderAdapter doInBackground(String... params) {
            try {
                folderPaths = new LinkedHashSet<>();
                listLinkedHashMap = new LinkedHashMap<>();

                // Android Q and later scan folders on disk found through MediaStore paths; earlier
                // versions group MediaStore rows directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    listLinkedHashMap = createMediaArray(folderPaths);
                } else {
                    listLinkedHashMap = getImagesData(ImagePickerActivity.this);
                }

                // If anything above throws, this line is skipped. mFolderAdapter then keeps its
                // earlier value, which is null on the first run, and onPostExecute shows tv_msg.
                mFolderAdapter = new GalleryFolderAdapter(ImagePickerActivity.this, listLinkedHashMap);
            } catch (Error | Exception e) {
                e.printStackTrace();
            }
            return mFolderAdapter;
        }

        @Override
        public void onPostExecute(GalleryFolderAdapter adapter1) {

            lay_loadprogress.setVisibility(View.GONE);
            // An empty map still yields a non-null adapter, so tv_msg appears only when building
            // the adapter failed.
            if (adapter1 != null) {
                folderGridView.setAdapter(mFolderAdapter);
            } else {
                tv_msg.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Builds the folder order in three steps: folders of the 50 newest media rows first, then
     * DCIM, DCIM/Camera and Pictures, then every other image folder. The set ignores a folder that
     * was already added, so its first position is kept. Each folder is then scanned on disk by
     * getFileFoldersSecondMethod and addFile.
     */
    public LinkedHashMap<String, List<Uri>> createMediaArray(final LinkedHashSet<String> folderPaths) {

        // getLatestFileFolders returns the set it is given, so this is the same set the caller
        // passed in.
        LinkedHashSet<String> getLatestFileFolders = getLatestFileFolders(getApplicationContext(), folderPaths);

        String dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
        String dcimCameraPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera";
        String picturesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();

        getLatestFileFolders.add(dcimPath);
        getLatestFileFolders.add(dcimCameraPath);
        getLatestFileFolders.add(picturesPath);


        return getFileFoldersSecondMethod(getApplicationContext(), getLatestFileFolders);
    }


    /**
     * Adds to folderPaths the parent folders of the newest media rows and returns that same set.
     * On any error it returns what it has collected so far.
     */
    private LinkedHashSet<String> getLatestFileFolders(Context context, LinkedHashSet<String> folderPaths) {
        try {

            Uri uri = MediaStore.Files.getContentUri("external");
            String log = "";
            String[] projection = new String[]{
                    MediaStore.Files.FileColumns.DATA
            };
            // Rows come by _ID descending and the loop stops after 50, so only the 50 rows with the
            // highest _ID are read. No selection is given, so these rows can be any file type;
            // addFile later keeps only image extensions.
            String sortOrder = MediaStore.Files.FileColumns._ID + " DESC";

            String selection = null;
            String[] selectionArgs = null;

            Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
            // The do-while reads the first row before testing the position, so rows 0 through 49
            // are read.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    try {
                        int columnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                        if (columnIndex > -1) {
                            String imgPath = cursor.getString(columnIndex);
                            // A null or slash-less path throws inside getParentFolder; the per-row
                            // catch skips that row.
                            String folderPath = getParentFolder(imgPath);

                            if (!folderPaths.contains(folderPath)) {
                                folderPaths.add(folderPath);
                                log = log + "/n" + folderPath;
                            }
                        } else {
                            log = "Column Data not found";
                        }

                    } catch (Error | Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext() && cursor.getPosition() < 50);
            }
            if (cursor != null) {
                cursor.close();
            }

            return folderPaths;
        } catch (Error | Exception e) {
            return folderPaths;
        }
    }


    /**
     * Adds the folder of every image MediaStore knows, after the folders already in the set, then
     * scans each folder with addFile into one map. Map keys are bare folder names, so two folders
     * with the same name, such as two called "Camera", merge into one entry.
     */
    private LinkedHashMap<String, List<Uri>> getFileFoldersSecondMethod(Context context, LinkedHashSet<String> folderPaths) {

        LinkedHashMap<String, List<Uri>> listLinkedHashMap = new LinkedHashMap<>();
        try {

            Uri uri = MediaStore.Files.getContentUri("external");
            String log = "";
            String[] projection = new String[]{
                    MediaStore.Files.FileColumns.DATA
            };
            // The cursor yields one row per image; the set keeps each folder once. Matching goes by
            // file name ending, not MIME type, which is why both letter cases of each extension are
            // listed.
            String selection = "(" + MediaStore.Files.FileColumns.DATA + " LIKE ?" + " OR " + MediaStore.Files.FileColumns.DATA + " LIKE ?" + " OR " + MediaStore.Files.FileColumns.DATA + " LIKE ?" + " OR " + MediaStore.Files.FileColumns.DATA + " LIKE ?" + " OR " + MediaStore.Files.FileColumns.DATA + " LIKE ?" + " OR " + MediaStore.Files.FileColumns.DATA + " LIKE ?" + ") AND " + MediaStore.Files.FileColumns.BUCKET_ID + " IS NOT NULL";
            String[] selectionArgs = new String[]{"%.jpg", "%.jpeg", "%.png", "%.JPG", "%.JPEG", "%.PNG"};

            // No sort order is given here; the order of folders is decided by the set, not by this
            // query.
            Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    try {
                        int columnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                        if (columnIndex > -1) {
                            String imgPath = cursor.getString(columnIndex);
                            String folderPath = getParentFolder(imgPath);

                            if (!folderPaths.contains(folderPath)) {
                                folderPaths.add(folderPath);
                                log = log + "/n" + folderPath;
                            }
                        } else {
                            log = "Column Data not found Second Step";
                        }

                    } catch (Error | Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }

            if (folderPaths.size() > 0) {
                Iterator<String> iterator = folderPaths.iterator();
                while (iterator.hasNext()) {
                    // addFile fills and returns the same map, so the assignment keeps pointing at
                    // one growing map.
                    listLinkedHashMap = addFile(new File(iterator.next()), listLinkedHashMap);
                }
            }


            return listLinkedHashMap;
        } catch (Error | Exception e) {
            return listLinkedHashMap;
        }
    }

    /**
     * For "/a/b/c.jpg" this gives "c.jpg"; a path with no slash is returned whole, since
     * lastIndexOf gives -1 and the substring starts at 0.
     */
    private String getFileNameFromPath(String filePath) {
        return filePath.substring(filePath.lastIndexOf("/") + 1);
    }


    /**
     * For "/a/b/c.jpg" this gives "/a/b"; removeSuffix also drops the slash in front of the file
     * name.
     */
    public String getParentFolder(String filePath) {
        return removeSuffix(filePath, getFileNameFromPath(filePath));
    }

    /**
     * Skips any folder with a path segment that starts with a dot. listFiles gives null when the
     * path is not a readable directory, so such a path adds nothing.
     */
    public LinkedHashMap<String, List<Uri>> addFile(File folder, LinkedHashMap<String, List<Uri>> listLinkedHashMap) {
        if (checkforHiddenFolder(folder.getPath())) {
            return listLinkedHashMap;
        }
        File[] listOfFiles = folder.listFiles();
        if (listOfFiles == null || listOfFiles.length <= 0) {
            return listLinkedHashMap;
        }
        // Newest files first
        Arrays.sort(listOfFiles, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                // Comparing rhs to lhs gives a descending order by modification time, so newer
                // files end up earlier in each folder's list.
                return Long.valueOf(rhs.lastModified()).compareTo(Long.valueOf(lhs.lastModified()));
            }
        });
        for (File file_ : listOfFiles) {
            String name = file_.getName();
            // Only these six exact endings are accepted, so a mixed-case ending like ".Jpg" is
            // skipped.
            if ((name.endsWith(".png") || name.endsWith(".PNG") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".JPG") || name.endsWith(".JPEG"))) {
                String bucketDisplayName = file_.getParentFile().getName();
                // Zero-length files are left out so that empty images never reach the grid.
                if (file_.length() > 0) {
                    if (listLinkedHashMap.containsKey(bucketDisplayName)) {
                        listLinkedHashMap.get(bucketDisplayName).add((Uri.parse("file://" + file_.getPath())));
                    } else {
                        List<Uri> list = new ArrayList<>();
                        list.add((Uri.parse("file://" + file_.getPath())));
                        listLinkedHashMap.put(bucketDisplayName, list);
                    }

                }
            }
        }
        return listLinkedHashMap;
    }

    /**
     * Splits on "/" and checks each segment; "/x/.thumbs/y" returns true. The empty segment before
     * a leading slash does not start with a dot.
     */
    private boolean checkforHiddenFolder(String fullName) {

        String[] temp = fullName.split("/");
        for (String s : temp) {
            if (s.startsWith(".")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cuts the suffix and one more character, the separator in front of it. For "/a/b/c.jpg" and
     * "c.jpg": 10 - (5 + 1) = 4, giving "/a/b". When s equals the suffix, the end index is -1 and
     * substring throws.
     */
    public String removeSuffix(final String s, final String suffix) {
        if (s != null && suffix != null && s.endsWith(suffix)) {
            return s.substring(0, s.length() - (suffix.length() + 1));
        }
        return s;
    }


}
