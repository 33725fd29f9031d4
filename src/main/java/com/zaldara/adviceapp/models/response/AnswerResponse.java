/*
 * Response holding the id of an answer as a long.
 */
package com.zaldara.adviceapp.models.response;

public class AnswerResponse {
    public long answerId;
}
