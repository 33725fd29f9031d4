/*
 * Serializable holder of one intro page's position, title and image resource id.
 */
package com.zaldara.adviceapp.models;

import java.io.Serializable;

public class IntroFragmentData implements Serializable {
    public String title;
    public int imageResId;
    public int position;

    /**
     * The argument order is position, title, image, which differs from the field order.
     */
    public IntroFragmentData(
        int position,
        String title,
        int image){

        this.title = title;
        this.imageResId = image;
        this.position = position;
    }
}
