package com.zaldara.adviceapp.common;

import android.os.Bundle;

/**
 * Called when an operation or a dialog button completes; result may be null.
 */
public interface CallbackInterface {
    public void onComplete(Bundle result);
}
