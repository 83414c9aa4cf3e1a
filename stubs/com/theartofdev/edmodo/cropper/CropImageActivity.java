// Small working replacement for the image cropper library's crop screen (Android Image Cropper),
// which no registry here serves. It cuts the centre of the picked image to the asked aspect ratio,
// writes it to a file in the app's cache and returns that file's Uri; an image that can't be read
// returns CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        try {
            Bitmap source;
            InputStream stream = getContentResolver().openInputStream(getIntent().getData());
            try {
                source = BitmapFactory.decodeStream(stream);
            } finally {
                stream.close();
            }
            if (source == null) {
                throw new IOException("Not an image: " + getIntent().getData());
            }
            int aspectX = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_X, 1);
            int aspectY = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_Y, 1);
            int width = source.getWidth();
            int height = source.getHeight();
            // Keep the full height of an image that is wider than the ratio, else the full width.
            if ((long) width * aspectY > (long) height * aspectX) {
                width = height * aspectX / aspectY;
            } else {
                height = width * aspectY / aspectX;
            }
            Bitmap crop = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                    (source.getHeight() - height) / 2, width, height);
            // One fixed name, so each crop overwrites the last; the real screen makes a new file
            // per crop.
            File file = new File(getCacheDir(), "cropped_image.png");
            FileOutputStream out = new FileOutputStream(file);
            try {
                crop.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            result.putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(file));
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            result.putExtra(CropImage.EXTRA_RESULT_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }
}
