/*
 * Submits a review text and score, and the constructor always sets status to CALL_ENDED, unlike
 * the pending-review status in CallDurationRequest.
 */
package com.zaldara.adviceapp.models.request;

import com.zaldara.adviceapp.models.Enums;

public class PostReviewRequest {
    public String review;
    public int score;
    public Enums.AnswerStatus status;

    public PostReviewRequest(String review, int score) {
        this.review = review;
        this.score = score;
        this.status = Enums.AnswerStatus.CALL_ENDED;
    }
}
