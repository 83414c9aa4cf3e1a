// Small working replacement for the image cropper library (Android Image Cropper), which no
// registry here serves: only the guideline setting that the screens hand to the crop builder.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum Guidelines {
        /**
         * Only ON here; the real enum also has OFF and ON_TOUCH.
         */
        ON
    }
}
