/*
 * Request body holding one package-private flag, notifyMultipleUsers, which defaults to true.
 */
package com.zaldara.adviceapp.models.request;

public class AskAgainRequest {
    boolean notifyMultipleUsers = true;
}
