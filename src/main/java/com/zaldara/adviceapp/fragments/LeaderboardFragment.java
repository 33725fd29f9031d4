/*
 * Fetches the leaderboard from the backend each time the view is created and shows it through
 * UserAdapter. A tap opens ProfileActivity with that user's id. The fragment owns the users list
 * and the adapter reads from it. The response handler therefore refills that same list and
 * notifies the adapter, rather than creating a new adapter.
 */
package com.zaldara.adviceapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaldara.adviceapp.ProfileActivity;
import com.zaldara.adviceapp.R;
import com.zaldara.adviceapp.adapters.UserAdapter;
import com.zaldara.adviceapp.common.ApiClient;
import com.zaldara.adviceapp.common.MyHttpResponseHandler;
import com.zaldara.adviceapp.models.User;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.Header;

/**
 * The users from "users/leaderboard"; a tap opens the user's profile.
 */
public class LeaderboardFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Final and shared with the adapter; assigning a new list would leave the adapter showing the
     * old one.
     */
    private final ArrayList<User> users = new ArrayList<>();
    private UserAdapter adapter;

    public static LeaderboardFragment newInstance() {
        return new LeaderboardFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_leaderboard, container, false);
        ListView lvUsers = (ListView) rootView.findViewById(R.id.lvUsers);
        adapter = new UserAdapter(getActivity(), users);
        lvUsers.setAdapter(adapter);
        lvUsers.setOnItemClickListener(this);

        // Asynchronous: the list stays empty until onSuccess runs. Failures go to
        // MyHttpResponseHandler's own handling, because only onSuccess is overridden here.
        ApiClient.get(getActivity(), "users/leaderboard", new MyHttpResponseHandler(getActivity()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // Clearing first makes a second load, such as after the view is recreated, replace
                // the rows instead of appending duplicates.
                users.clear();
                // The body is a JSON array of users; Gson maps it to User[], which is then copied
                // into the shared list.
                users.addAll(Arrays.asList(new Gson().fromJson(response, User[].class)));
                adapter.notifyDataSetChanged();
            }
        });
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), ProfileActivity.class);
        // Indexes the same list the adapter shows, so the position matches the tapped row.
        intent.putExtra("user_id", users.get(position).userId);
        startActivity(intent);
    }
}
