// Stand-in for the Layer chat SDK, which no registry serves; it keeps conversations and messages
// in memory in this process.
package com.layer.sdk.exceptions;

public class LayerException extends Exception {

    public LayerException(String message) {
        super(message);
    }
}
