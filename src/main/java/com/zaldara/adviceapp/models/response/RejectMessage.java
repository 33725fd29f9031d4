/*
 * Identifies a rejected answer by its id together with the reason for rejection.
 */
package com.zaldara.adviceapp.models.response;

import com.zaldara.adviceapp.models.Enums;

public class RejectMessage {
    public long answerId;
    public Enums.RejectionReason rejectionReason;
}
