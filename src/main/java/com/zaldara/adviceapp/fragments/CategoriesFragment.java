/*
 * Lists categories and opens FeedActivity for the tapped one. The adapter starts from an empty
 * list and also receives the SwipeRefreshLayout, so filling and refreshing the rows happens inside
 * CategoryAdapter. The fragment only wires up the list and handles taps. The tapped Category is
 * passed whole as a Serializable extra under FeedFragment.EXTRA_CATEGORY.
 */
package com.zaldara.adviceapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaldara.adviceapp.FeedActivity;
import com.zaldara.adviceapp.R;
import com.zaldara.adviceapp.adapters.CategoryAdapter;
import com.zaldara.adviceapp.adapters.items.Category;

import java.util.ArrayList;

/**
 * The categories through CategoryAdapter; a tap opens the category's feed.
 */
public class CategoriesFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Set in onCreateView. onItemClick reads the tapped row from it, so taps depend on the view
     * having been created.
     */
    private CategoryAdapter adapter;

    public static CategoriesFragment newInstance() {
        return new CategoriesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_categories, container, false);
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        ListView lvCategories = (ListView) rootView.findViewById(R.id.lvCategories);
        adapter = new CategoryAdapter(getActivity(), R.layout.item_category, new ArrayList<Category>(), swipeRefreshLayout);
        lvCategories.setAdapter(adapter);
        lvCategories.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), FeedActivity.class);
        // position indexes the adapter's current rows, so getItem returns the Category that was
        // tapped.
        intent.putExtra(FeedFragment.EXTRA_CATEGORY, adapter.getItem(position));
        startActivity(intent);
    }
}
