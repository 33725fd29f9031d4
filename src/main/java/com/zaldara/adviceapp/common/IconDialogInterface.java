/*
 * Single-method callback that receives a selected position and its item object.
 */
package com.zaldara.adviceapp.common;

public interface IconDialogInterface {
    public void onItemSelected(final int position, final Object item);
}
