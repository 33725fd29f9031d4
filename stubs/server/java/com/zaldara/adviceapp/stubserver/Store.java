// Stand-in for the app's REST backend, which can't be had: the in-memory data of the stub server,
// read from a JSON seed file (users, categories, posts, answers).
package com.zaldara.adviceapp.stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {

    static final class User {
        long userId;
        String username;
        String password;
        String email;
        int countryId;
        int avatarId;
        String yob;
        String gender;
        String fbId;
        int userType;
        int userStatus;
        int online;
        String createTime;
        int[] preferences;
        transient String gcmId;
        transient byte[] pic;
    }

    static final class Category {
        int categoryId;
        String categoryName;
    }

    static final class Post {
        long postId;
        String title;
        int categoryId;
        long creatorUserId;
        int postType;
        int anonymity;
        String imageName;
        String createTime;
        String updateTime;
        int status;
        String userTitle;
        Set<Long> upvoters;
    }

    static final class Answer {
        long answerId;
        long postId;
        int answerType;
        String comment;
        int answerStatus;
        long resolverId;
        int duration;
        String createTime;
        String review;
        int score;
        Set<Long> upvoters;
        String userTitle;
        String backgroundColor;
    }

    List<User> users;
    List<Category> categories;
    List<Post> posts;
    List<Answer> answers;
    transient Map<String, Long> tokens = new HashMap<>();

    static Store load(Path seedFile) throws IOException {
        Store s;
        try (Reader r = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            s = new Gson().fromJson(r, Store.class);
        } catch (RuntimeException e) {
            throw new IOException("Bad seed file " + seedFile + ": " + e.getMessage(), e);
        }
        if (s == null) {
            throw new IOException("Empty seed file " + seedFile);
        }
        s.tokens = new HashMap<>();
        if (s.users == null) s.users = new ArrayList<>();
        if (s.categories == null) s.categories = new ArrayList<>();
        if (s.posts == null) s.posts = new ArrayList<>();
        if (s.answers == null) s.answers = new ArrayList<>();
        for (User u : s.users) {
            if (u.preferences == null) u.preferences = new int[0];
        }
        for (Post p : s.posts) {
            if (p.upvoters == null) p.upvoters = new LinkedHashSet<>();
            if (p.updateTime == null) p.updateTime = p.createTime;
            if (p.userTitle == null) p.userTitle = "";
        }
        for (Answer a : s.answers) {
            if (a.upvoters == null) a.upvoters = new LinkedHashSet<>();
            if (a.userTitle == null) a.userTitle = "";
            if (a.backgroundColor == null) a.backgroundColor = "#CDA578";
        }
        return s;
    }

    User user(long id) {
        for (User u : users) if (u.userId == id) return u;
        return null;
    }

    Post post(long id) {
        for (Post p : posts) if (p.postId == id) return p;
        return null;
    }

    Answer answer(long id) {
        for (Answer a : answers) if (a.answerId == id) return a;
        return null;
    }

    long nextPostId() {
        long max = 0;
        for (Post p : posts) max = Math.max(max, p.postId);
        return max + 1;
    }

    long nextAnswerId() {
        long max = 0;
        for (Answer a : answers) max = Math.max(max, a.answerId);
        return max + 1;
    }
}
