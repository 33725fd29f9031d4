/*
 * Value object pairing an id and display name with an optional icon resource and an optional image
 * URL.
 */
package com.zaldara.adviceapp.adapters.items;

public class ImageItem {
    public int imageIcon;
    public String name, imageUrl;
    public int id;


    public ImageItem(int id, String name) {
        // -1 marks that no icon resource was given; the URL stays null.
        this(id, name, -1);
    }

    public ImageItem(int id, String name, int imageIcon) {
        this.imageIcon = imageIcon;
        this.name = name;
        this.id = id;
        this.imageUrl = null;
    }

    public ImageItem(int id, String name, int imageIcon, String imageUrl) {
        this.imageIcon = imageIcon;
        this.name = name;
        this.id = id;
        this.imageUrl = imageUrl;
    }
}
