/*
 * One profile activity entry, a question asked or an answer given, with helpers that count entries
 * by type, render an HTML sentence with a relative time, and build a five-glyph score string.
 */
package com.zaldara.adviceapp.models.response;

import com.zaldara.adviceapp.common.LocalStorage;
import com.zaldara.adviceapp.common.Utilities;

import java.util.ArrayList;

public class UserActivity {
    public long postId;
    public int categoryId;
    public String title;
    public String creatorName;
    public String postType;
    public int answerStatus;
    public int duration;
    public String review;
    public int score;
    public int creatorAvatarId;
    public int creatorUserType;
    public int creatorUserId;
    public int creatorCountryId;
    public String createTime;

    /**
     * Counts the entries whose postType equals type, returning 0 for a null list, while a null
     * type throws as soon as the list has an entry.
     */
    public static int computeCount(ArrayList<UserActivity> activities, String type) {
        int result = 0;
        if (activities == null) {
            return result;
        }

        for (UserActivity activity : activities) {
            if (!type.equals(activity.postType)) {
                continue;
            }

            // Because && binds tighter than ||, every question counts, but an answer counts only
            // when answerStatus is 5 or more, so answers with statuses 3, 5 and 7 give 2.
            if (type.equals("question") || type.equals("answer") && activity.answerStatus >= 5) {
                result++;
            }
        }

        return result;
    }

    /**
     * Builds an HTML sentence, bolding the usernames and italicising the title, with the relative
     * time taken from Utilities.getTimeAgo(createTime).
     */
    public String toString(String myUsername, LocalStorage localStorage) {
        // Any postType other than "answer", including null, is rendered as an asked question.
        if ("answer".equals(this.postType)) {
            return String.format("<b color='#2D72D9'>%s</b> answered <b>%s</b>'s question <i>'%s'</i> %s", myUsername, creatorName, title, Utilities.getTimeAgo(createTime));
        } else {
            return String.format("<b>%s</b> asked a question <i>'%s'</i> %s", myUsername, title, Utilities.getTimeAgo(createTime));
        }
    }

    /**
     * Always returns five glyphs, using star for the first score positions and nostar for the
     * rest, so a score of 3 gives three star then two nostar, a score above 5 gives five star, and
     * a score below 1 gives none.
     */
    public String getStars() {
        String stars = "";
        String star = "\uf005";
        String nostar = "\uf006";
        for (int i=0;i<5; i++) {
            if (i < this.score) {
                stars += star;
            } else {
                stars += nostar;
            }
        }

        return stars;
    }
}
