/*
 * Profile data holding the User, an int array of preferences and a list of UserActivity entries.
 */
package com.zaldara.adviceapp.models.response;

import com.zaldara.adviceapp.models.User;

import java.util.ArrayList;

public class ProfileResponse {
    public User user;
    public int[] preferences;
    public ArrayList<UserActivity> activity;
}
