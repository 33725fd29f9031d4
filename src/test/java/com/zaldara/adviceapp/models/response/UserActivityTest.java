/*
 * Checks how UserActivity counts questions and answers in a list, and the star string it builds
 * from a score.
 */
package com.zaldara.adviceapp.models.response;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;

public class UserActivityTest {

    private static UserActivity activity(String postType, int answerStatus, int score) {
        UserActivity activity = new UserActivity();
        activity.postType = postType;
        activity.answerStatus = answerStatus;
        activity.score = score;
        return activity;
    }

    @Test
    public void answersCountOnlyFromStatusFiveWhileQuestionsAlwaysCount() {
        ArrayList<UserActivity> list = new ArrayList<>();
        list.add(activity("question", 0, 0));
        list.add(activity("answer", 3, 0));
        list.add(activity("answer", 6, 0));
        // The one question counts despite status 0. Of the answers, status 3 is skipped and status
        // 6 counts, giving 1 for each type, and a null list gives 0 rather than throwing.
        assertEquals(1, UserActivity.computeCount(list, "question"));
        assertEquals(1, UserActivity.computeCount(list, "answer"));
        assertEquals(0, UserActivity.computeCount(null, "answer"));
    }

    @Test
    public void starsFillUpToTheScore() {
        assertEquals("\uf005\uf005\uf005\uf006\uf006", activity("answer", 5, 3).getStars());
    }
}
