/*
 * Stand-in for the cropper library's view: only the guideline setting the editor passes.
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum Guidelines {
        ON
    }
}
