/*
 * A Post extended with its list of answers, where the constructor passes every post field to the
 * Post constructor and answers stays null until it is assigned.
 */
package com.zaldara.adviceapp.models.response;

import com.zaldara.adviceapp.models.Answer;
import com.zaldara.adviceapp.models.Post;

import java.util.ArrayList;

public class PostDetailResponse extends Post {
    public ArrayList<Answer> answers;

    public PostDetailResponse(int postId, String title, int categoryId, int status, String creatorName, int creatorCountryId, int creatorAvatarId) {
        super(postId, title, categoryId, status, creatorName, creatorCountryId, creatorAvatarId);
    }
}
