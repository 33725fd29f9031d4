package com.zaldara.adviceapp.common;

import com.zaldara.adviceapp.models.Enums;

/**
 * Called by the edit and delete dialogs with the item they were opened for. text is the edited
 * text, or null for a delete.
 */
public interface ButtonCallbackInterface {
    public void onCompleted(Object object, Enums.ButtonAction buttonAction, String text);
}
