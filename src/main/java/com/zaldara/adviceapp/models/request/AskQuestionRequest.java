/*
 * Request body for a new question, where anonymity defaults to 0 and notifyMultipleUsers defaults
 * to true.
 */
package com.zaldara.adviceapp.models.request;

public class AskQuestionRequest {
    public int categoryId;
    public String title;
    public int anonymity = 0;
    public String imageName;
    public boolean notifyMultipleUsers = true;
}
