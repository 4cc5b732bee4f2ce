// Stand-in for the image cropper's CropImageView; only its Guidelines option type is used.
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines { ON }
}
