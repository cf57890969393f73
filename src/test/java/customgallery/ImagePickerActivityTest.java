/*
 * Runs ImagePickerActivity under Robolectric against real files written into the DCIM/Camera and
 * Pictures folders. The tests check the folder listing, selection up to the max extra, the error
 * dialog, back navigation, the done and next results, and the ad banner. Each test opens the
 * picker through start, which lets work queued on AsyncTask's serial executor finish and then
 * idles the main looper, so the folder views are filled before any assertion. Cells are reached by
 * laying the grid out at a fixed size first.
 */
package customgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.astone.manmustech.editor.CroperView;
import com.astone.manmustech.editor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerActivityTest {

    /**
     * camera is kept so that tests can write more folders beside it; the four Uris are the images
     * a scan is expected to list.
     */
    private File camera;
    private Uri oldJpg, midJpeg, newPng, pictureJpg;
    private ImagePickerActivity activity;

    @Before
    public void writeImages() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        camera = new File(dcim, "Camera");
        // The modified times 1000, 2000 and 3000 set the expected order in Camera: new, then mid,
        // then old.
        oldJpg = image(camera, "old.jpg", 1000);
        midJpeg = image(camera, "mid.jpeg", 2000);
        // The upper-case extension is still expected to count as an image.
        newPng = image(camera, "new.PNG", 3000);
        // The zero-byte jpg and the txt file are expected to be left out, since Camera is asserted
        // to hold three images.
        new File(camera, "empty.jpg").createNewFile();
        image(camera, "notes.txt", 4000);
        pictureJpg = image(pictures, "p.jpg", 5000);
    }

    private static Uri image(File folder, String name, long modified) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The content is three fixed bytes; the tests depend on the file's name, folder and
            // modified time.
            out.write(new byte[]{1, 2, 3});
        }
        file.setLastModified(modified);
        // A file Uri of the plain path, so that it equals the Uris the picker builds from the same
        // files.
        return Uri.parse("file://" + file.getPath());
    }

    /** Starts the picker on intent, as the host does, and waits for the folder scan. */
    private ImagePickerActivity start(Intent intent) throws Exception {
        // setup runs the activity through create, start and resume before any waiting.
        activity = Robolectric.buildActivity(ImagePickerActivity.class, intent).setup().get();
        CountDownLatch scanned = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in order, so this countdown runs only after
        // anything queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(scanned::countDown);
        assertTrue(scanned.await(10, TimeUnit.SECONDS));
        // Idling the main looper delivers the results posted back to the UI thread.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private ImagePickerActivity startWithMaxTwo() throws Exception {
        return start(new Intent(RuntimeEnvironment.getApplication(), ImagePickerActivity.class).putExtra("max", 2));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void openCameraFolder() {
        // Clicks position 0, which listsImageFoldersNewestFirst shows is Camera.
        activity.folderGridView.performItemClick(null, 0, 0);
    }

    /** Lays the grid out and returns the cell at position. */
    private View cell(int position) {
        RecyclerView grid = activity.image_recyclerView;
        // findViewHolderForAdapterPosition finds only laid-out holders, so the grid is measured
        // and laid out at an exact 1080x1920 first.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private boolean marked(int position) {
        return cell(position).findViewById(R.id.selected_mark).getVisibility() == View.VISIBLE;
    }

    @Test
    public void opensAsTheLauncherDoes() throws Exception {
        // A launcher intent has no max extra, so the expected 1/1 texts show a limit of one.
        start(new Intent(Intent.ACTION_MAIN));

        assertEquals("Pick Images", text(R.id.txt));
        assertEquals("You can select up to 1 images", text(R.id.txt_img));
        assertEquals("0/1", text(R.id.txt_count));
        assertEquals(View.GONE, view(R.id.lay_loadprogress).getVisibility());
        // Camera and Pictures are the only folders expected.
        assertEquals(2, activity.folderGridView.getAdapter().getCount());
    }

    @Test
    public void listsImageFoldersNewestFirst() throws Exception {
        startWithMaxTwo();

        // getItem gives the folder's own Uri list, newest file first.
        assertEquals(Arrays.asList(newPng, midJpeg, oldJpg), activity.mFolderAdapter.getItem(0));
        assertEquals(Arrays.asList(pictureJpg), activity.mFolderAdapter.getItem(1));
        View row = activity.mFolderAdapter.getView(0, null, activity.folderGridView);
        assertEquals("Camera", ((TextView) row.findViewById(R.id.folder_name)).getText().toString());
        assertEquals("3 images", ((TextView) row.findViewById(R.id.folder_count)).getText().toString());

        // A provider that refuses clauses slipped into the selection or the sort order, as
        // MediaProvider does from Android 11, still gives every folder, the newest file's first.
        File holiday = new File(camera.getParentFile().getParentFile(), "Holiday");
        Uri holidayJpg = image(holiday, "h.jpg", 500);
        // A null path creates an in-memory database, which holds the rows the strict provider
        // serves.
        StrictFiles.table = SQLiteDatabase.create(null);
        StrictFiles.table.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id INTEGER)");
        for (Uri uri : Arrays.asList(oldJpg, pictureJpg, holidayJpg)) {
            // All three rows share bucket_id 1, so the three folders expected below have to come
            // from the _data paths.
            StrictFiles.table.execSQL("INSERT INTO files (_data, bucket_id) VALUES (?, 1)", new Object[]{uri.getPath()});
        }
        // Registering under MediaStore.AUTHORITY routes the activity's media queries to
        // StrictFiles.
        Robolectric.setupContentProvider(StrictFiles.class, MediaStore.AUTHORITY);
        LinkedHashMap<String, List<Uri>> folders = activity.createMediaArray(new LinkedHashSet<>());
        // The expected order is the reverse of the order the rows were inserted.
        assertEquals(Arrays.asList("Holiday", "Pictures", "Camera"), new ArrayList<>(folders.keySet()));
        assertEquals(Arrays.asList(holidayJpg), folders.get("Holiday"));
    }

    /** The files table behind a provider that checks each query's grammar strictly. */
    public static class StrictFiles extends ContentProvider {
        static SQLiteDatabase table;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("files");
            Map<String, String> columns = new HashMap<>();
            for (String column : new String[]{"_id", "_data", "bucket_id"}) {
                columns.put(column, column);
            }
            builder.setProjectionMap(columns);
            builder.setStrictGrammar(true);
            // No group-by or having clause is applied; the sort order is passed on unchanged.
            return builder.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void opensAFolderInTheGrid() throws Exception {
        startWithMaxTwo();
        openCameraFolder();

        assertEquals(View.VISIBLE, activity.image_recyclerView.getVisibility());
        assertEquals(View.GONE, activity.folderGridView.getVisibility());
        // The grid shows only Camera's three images, without the zero-byte and txt files.
        assertEquals(3, activity.image_recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void selectsAndDeselectsUpToTheLimit() throws Exception {
        startWithMaxTwo();
        openCameraFolder();
        RecyclerView strip = (RecyclerView) view(R.id.rc_selected_photos);

        // Position 0 is new.PNG, the newest file.
        cell(0).performClick();
        assertTrue(marked(0));
        assertEquals("1/2", text(R.id.txt_count));
        assertEquals(1, strip.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, view(R.id.lay_footer).getVisibility());
        assertEquals(View.GONE, view(R.id.selected_photos_empty).getVisibility());

        cell(1).performClick();
        // The third click is over the limit of two, so a toast is expected and the cell stays
        // unmarked.
        cell(2).performClick();
        assertEquals("You have reached the maximum number of images", ShadowToast.getTextOfLatestToast());
        assertFalse(marked(2));
        assertEquals("2/2", text(R.id.txt_count));

        // Clicking a selected cell again removes it, which brings the count back to zero.
        cell(0).performClick();
        cell(1).performClick();
        assertFalse(marked(0));
        assertEquals("0/2", text(R.id.txt_count));
        assertEquals(0, strip.getAdapter().getItemCount());
        // With nothing selected the footer hides and the empty placeholder shows; the clicks below
        // check that this reverses.
        assertEquals(View.GONE, view(R.id.lay_footer).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.selected_photos_empty).getVisibility());

        cell(2).performClick();
        assertEquals(View.VISIBLE, view(R.id.lay_footer).getVisibility());
        assertEquals(View.GONE, view(R.id.selected_photos_empty).getVisibility());
    }

    @Test
    public void anUnreadableImageShowsTheErrorDialog() throws Exception {
        startWithMaxTwo();
        openCameraFolder();
        // The file is deleted after the grid is bound, so the click meets an image that can't be
        // read.
        new File(newPng.getPath()).delete();

        cell(0).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Error", ((TextView) dialog.findViewById(R.id.header_text)).getText().toString());
        assertEquals("This image can't be found or read.", ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
        // The error dialog has only the yes button; no is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.no).getVisibility());
        // The unreadable image isn't counted as selected.
        assertEquals("0/2", text(R.id.txt_count));
        dialog.findViewById(R.id.yes).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backReturnsToTheFoldersThenCloses() throws Exception {
        startWithMaxTwo();
        openCameraFolder();
        cell(0).performClick();

        // btn_back returns to the folder view and keeps the selection, so the count stays 1/2.
        view(R.id.btn_back).performClick();
        assertEquals(View.VISIBLE, activity.folderGridView.getVisibility());
        assertEquals(View.GONE, activity.image_recyclerView.getVisibility());
        assertEquals("1/2", text(R.id.txt_count));
        assertFalse(activity.isFinishing());

        // A second back, from the folder view, finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doneReturnsTheSelection() throws Exception {
        startWithMaxTwo();
        // Done with nothing selected shows the minimum toast and keeps the activity open.
        view(R.id.layout_done).performClick();
        assertEquals("Please select at least 1 images", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        openCameraFolder();
        cell(1).performClick();
        view(R.id.layout_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<Uri> result = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("imageUriArr");
        // Only mid.jpeg, the cell at position 1, is returned.
        assertEquals(Arrays.asList(midJpeg), result);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nextOpensCroperViewOnTheSelection() throws Exception {
        startWithMaxTwo();
        activity.next();
        assertEquals("Please select at least 1 images", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        openCameraFolder();
        cell(0).performClick();
        activity.next();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CroperView.class.getName(), started.getComponent().getClassName());
        // The same extra key is the one CroperView reads, so building it from this intent checks
        // the handoff from end to end.
        assertEquals(Arrays.asList(newPng), started.getParcelableArrayListExtra("imageUriArr"));
        assertTrue(activity.isFinishing());
        CroperView croper = Robolectric.buildActivity(CroperView.class, started).setup().get();
        ViewGroup content = croper.findViewById(android.R.id.content);
        // ImageView.setImageBitmap wraps the bitmap in a drawable, so this checks that the image
        // view was given an image.
        assertNotNull(((ImageView) content.getChildAt(0)).getDrawable());
    }

    @Test
    public void bannerFallsBackToAdMobUnlessAdsAreDisabled() throws Exception {
        startWithMaxTwo();
        LinearLayout banner = (LinearLayout) view(R.id.banner_container);
        // Before any folder is opened, the banner holds a gms AdView first.
        assertTrue(banner.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        openCameraFolder();
        // Opening the grid, going back and opening it again must still leave exactly two banner
        // views, the activity's adview_google first and its adView_fb after it.
        activity.onBackPressed();
        openCameraFolder();
        assertEquals(2, banner.getChildCount());
        assertSame(activity.adview_google, banner.getChildAt(0));
        assertSame(activity.adView_fb, banner.getChildAt(1));
        assertEquals(View.VISIBLE, view(R.id.bannerAdContainer).getVisibility());

        // commit writes synchronously, so the next start reads isAdsDisabled as true.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("isAdsDisabled", true).commit();
        startWithMaxTwo();
        assertEquals(View.GONE, view(R.id.bannerAdContainer).getVisibility());
    }

    @Test
    public void folderRules() throws Exception {
        // getParentFolder drops the last path segment; removeSuffix returns the path unchanged
        // when it doesn't end with the suffix.
        assertEquals("/sdcard/DCIM", startWithMaxTwo().getParentFolder("/sdcard/DCIM/a.jpg"));
        assertEquals("/sdcard/DCIM", activity.removeSuffix("/sdcard/DCIM", "b.jpg"));

        File other = new File(camera.getParentFile().getParentFile(), "Elsewhere/Camera");
        Uri elsewhere = image(other, "e.jpg", 500);
        image(new File(camera, ".thumbs"), "t.jpg", 6000);
        // The chained addFile calls fill one map in the order Camera, Elsewhere/Camera,
        // Camera/.thumbs. Both Camera folders are expected to merge under one key, with the later
        // folder's image appended. The .thumbs image is expected to be left out even though it is
        // the newest.
        LinkedHashMap<String, List<Uri>> folders = activity.addFile(new File(camera, ".thumbs"), activity.addFile(other, activity.addFile(camera, new LinkedHashMap<>())));
        assertEquals(Arrays.asList("Camera"), new ArrayList<>(folders.keySet()));
        assertEquals(Arrays.asList(newPng, midJpeg, oldJpg, elsewhere), folders.get("Camera"));
    }

    @Test
    public void readsTheImagesTableBeforeAndroidQ() throws Exception {
        for (String name : new String[]{"a.png", "b.jpg", "c.gif"}) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            // name.substring(2) is the extension after the one-letter name and dot, so the MIME
            // type comes from png, jpg and gif.
            row.put(MediaStore.Images.Media.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(2)));
            row.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Holiday/");
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }

        LinkedHashMap<String, List<Uri>> folders = startWithMaxTwo().getImagesData(activity);
        assertEquals(1, folders.size());
        List<Uri> images = folders.values().iterator().next();
        // Of the three inserted rows only two, b and then a, are expected back.
        assertEquals(2, images.size());
        // Only the Uri's last segment is checked, by its first letter.
        assertTrue(images.get(0).getLastPathSegment().startsWith("b"));
        assertTrue(images.get(1).getLastPathSegment().startsWith("a"));
    }
}
