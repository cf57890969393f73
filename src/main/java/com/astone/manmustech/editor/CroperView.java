/*
 * Shows the first image of the passed selection in a bare ImageView that fills the screen, with no
 * layout file.
 */
package com.astone.manmustech.editor;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import customgallery.ImageUtils;

/** Opens on the images that ImagePickerActivity.next() hands on under "imageUriArr" and shows the first. */
public class CroperView extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<Uri> images = getIntent().getParcelableArrayListExtra("imageUriArr");
        ImageView imageView = new ImageView(this);
        int size = getResources().getDisplayMetrics().widthPixels;
        // Passing the screen width as both limits makes the decode stop halving before either side
        // drops below it: a 4000x3000 image on a 1080-wide screen decodes at sample size 2, so
        // 2000x1500.
        imageView.setImageBitmap(ImageUtils.checkIsImageValid(this, images.get(0), size, size));
        setContentView(imageView);
    }
}
