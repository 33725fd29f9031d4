/*
 * Groups the numeric codes the app exchanges as JSON for user status, images, feed items, posts,
 * buttons, calls, answers, abuse and rejection reasons. Each nested enum stores an int code that
 * getValue returns, and its @SerializedName string holds the same digits, so Gson maps the quoted
 * code to the constant and back. In every enum the codes run 0, 1, 2 and upward in declaration
 * order, so each code equals the constant's ordinal. User.getUserStatusText indexes values() by
 * code and depends on this. Adding or reordering constants must keep the annotation, the
 * constructor argument and the position in step.
 */
package com.zaldara.adviceapp.models;

import com.google.gson.annotations.SerializedName;

public class Enums {
    /**
     * This is the only enum here that overrides toString, which turns constant names into display
     * text.
     */
    public enum UserStatus {
        @SerializedName("0")
        AVAILABLE(0),
        @SerializedName("1")
        BUSY_CONNECTING(1),
        @SerializedName("2")
        BUSY_ON_CALL(2),
        @SerializedName("3")
        BUSY_RATING(3),
        @SerializedName("4")
        BUSY(4),
        @SerializedName("5")
        BLOCKED(5);

        /**
         * The int code compared against raw status fields such as User.userStatus.
         */
        private final int value;

        public int getValue() {return this.value;}

        UserStatus(int value) {
            this.value = value;
        }

        /**
         * Lowercases the whole constant name and then capitalizes the first letter; underscores
         * stay, so BUSY_ON_CALL shows as "Busy_on_call" and BLOCKED as "Blocked".
         */
        @Override public String toString() {
            String displayValue = super.toString().toLowerCase();
            return capitalize(displayValue);
        }

        /**
         * Uppercases the first character and appends the rest unchanged; its only caller passes a
         * constant name, which is never empty.
         */
        private String capitalize(String val) {
            return val.substring(0, 1).toUpperCase() + val.substring(1);
        }
    }

    public enum ImageType {
        @SerializedName("0")
        ORIGINAL(0),
        @SerializedName("1")
        BLUR(1);

        private final int value;

        public int getValue() {
            return value;
        }

        ImageType(int value) {
            this.value = value;
        }
    }

    public enum FeedItemType {
        @SerializedName("0")
        POST(0),
        @SerializedName("1")
        ANSWER(1);

        private final int value;

        public int getValue() {
            return value;
        }

        FeedItemType(int value) {
            this.value = value;
        }
    }

    public enum PostType {
        @SerializedName("0")
        NORMAL(0),
        @SerializedName("1")
        PINNED_MESSAGE(1),
        @SerializedName("2")
        HELPER_MESSAGE(2);

        private final int value;

        public int getValue() {
            return value;
        }

        PostType(int value) {
            this.value = value;
        }
    }

    public enum ButtonAction {
        @SerializedName("0")
        EDIT(0),
        @SerializedName("1")
        DELETE(1);

        private final int value;

        public int getValue() {
            return value;
        }

        ButtonAction(int value) {
            this.value = value;
        }
    }

    public enum AnswerCallState {
        @SerializedName("0")
        WAITING_FOR_RESPONSE(0),
        @SerializedName("1")
        CONNECTING(1),
        @SerializedName("2")
        IN_CALL(2),
        @SerializedName("3")
        ENDING(3),
        @SerializedName("4")
        ENDED_PENDING_REVIEW(4),
        @SerializedName("5")
        ENDED(5);

        private final int value;

        public int getValue() {
            return value;
        }

        AnswerCallState(int value) {
            this.value = value;
        }
    }

    public enum AnswerType {
        @SerializedName("0")
        CALL(0),
        @SerializedName("1")
        COMMENT(1),
        @SerializedName("2")
        TEXT_COMMENT(2);

        private final int value;

        public int getValue() {
            return value;
        }

        AnswerType(int value) {
            this.value = value;
        }
    }

    public enum AbuseReason {
        @SerializedName("0")
        UNRELATED(0),
        @SerializedName("1")
        ABUSIVE(1),
        @SerializedName("2")
        SEXUALLY_INAPPROPRIATE(2);

        private final int value;

        public int getValue() {
            return value;
        }

        AbuseReason(int value) {
            this.value = value;
        }
    }

    public enum RejectionReason {
        @SerializedName("0")
        NOT_THIS_ONE(0),
        @SerializedName("1")
        BUSY_STOP_RECEIVING_CALLS(1),
        @SerializedName("2")
        REJECTED_BY_INITIATOR(2),
        @SerializedName("3")
        BUSY_CREATOR(3);

        private final int value;

        public int getValue() {
            return value;
        }

        RejectionReason(int value) {
            this.value = value;
        }
    }

    /**
     * Type of Answer.answerStatus; codes 3 to 5 follow a call from start, through pending review,
     * to its end.
     */
    public enum AnswerStatus {
        @SerializedName("0")
        USER_SELECTED(0),
        @SerializedName("1")
        REJECTED_BY_ADVISOR(1),
        @SerializedName("2")
        REJECTED_BY_ASKER(2),
        @SerializedName("3")
        CALL_STARTED(3),
        @SerializedName("4")
        CALL_ENDED_PENDING_REVIEW(4),
        @SerializedName("5")
        CALL_ENDED(5),
        @SerializedName("6")
        ABUSE_BY_ADVISOR(6),
        @SerializedName("7")
        ABUSE_BY_ASKER(7);

        private final int value;

        public int getValue() {
            return value;
        }

        AnswerStatus(int value) {
            this.value = value;
        }
    }
}
