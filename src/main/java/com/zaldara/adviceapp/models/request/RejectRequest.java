/*
 * Request body naming the target user, an answer status and a rejection reason.
 */
package com.zaldara.adviceapp.models.request;

import com.zaldara.adviceapp.models.Enums;

public class RejectRequest {
    public long targetUserId;
    public Enums.AnswerStatus status;
    public Enums.RejectionReason rejectionReason;
}
