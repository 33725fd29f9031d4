/*
 * Pairs display text with an image resource id; both are set once in the constructor.
 */
package com.zaldara.adviceapp.models;

public class DialogOption {
    public String text;
    public int imageId;

    public DialogOption(
             String text, int imageId){

        this.text = text;
        this.imageId = imageId;
    }
}
