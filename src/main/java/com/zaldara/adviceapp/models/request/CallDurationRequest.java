/*
 * Reports a call's duration, and the constructor always sets status to CALL_ENDED_PENDING_REVIEW,
 * so callers supply only the duration.
 */
package com.zaldara.adviceapp.models.request;

import com.zaldara.adviceapp.models.Enums;

public class CallDurationRequest {
    public int duration;
    public Enums.AnswerStatus status;

    public CallDurationRequest(int duration) {
        this.duration = duration;
        this.status = Enums.AnswerStatus.CALL_ENDED_PENDING_REVIEW;
    }
}
