/*
 * Reports abuse against a target user, and the constructor takes all three values: the user id,
 * the abuse reason and the answer status.
 */
package com.zaldara.adviceapp.models.request;

import com.zaldara.adviceapp.models.Enums;

public class ReportAbuseRequest {
    public long targetUserId;
    public Enums.AbuseReason abuseReason;
    public Enums.AnswerStatus status;

    public ReportAbuseRequest(long targetUserId, Enums.AbuseReason abuseReason, Enums.AnswerStatus status) {
        this.targetUserId = targetUserId;
        this.abuseReason = abuseReason;
        this.status = status;
    }
}
