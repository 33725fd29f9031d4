/*
 * Shows the category list with each category's name, question and answer counts, and icon, and
 * keeps it filled from the server. Construction registers the adapter as the pull-to-refresh
 * listener and starts the first load at once. Both that load and each pull call loadItems, which
 * shows the spinner, fetches "categories" and replaces the list contents on success.
 */
package com.zaldara.adviceapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldara.adviceapp.R;
import com.zaldara.adviceapp.adapters.items.Category;
import com.zaldara.adviceapp.common.ApiClient;
import com.zaldara.adviceapp.common.MyHttpResponseHandler;
import com.zaldara.adviceapp.common.Utilities;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.Header;

public class CategoryAdapter extends ArrayAdapter<Category> implements SwipeRefreshLayout.OnRefreshListener {
    Context context;
    int layoutResourceId;
    ArrayList<Category> items = null;
    /**
     * Spinner shown while loading. It is turned off in both the success and failure callbacks, so
     * it stops once a request ends either way.
     */
    private final SwipeRefreshLayout swipeRefreshLayout;


    public CategoryAdapter(Context context, int layoutResourceId, ArrayList<Category> items, SwipeRefreshLayout swipeRefreshLayout) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.items = items;
        this.swipeRefreshLayout = swipeRefreshLayout;
        // Registers this adapter as the refresh listener, so a pull gesture reaches onRefresh; the
        // first load then starts straight from the constructor.
        Utilities.setupSwipeRefreshLayout(swipeRefreshLayout, this);
        loadItems(false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        CategoryHolder holder;

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new CategoryHolder();
            holder.tvName = (TextView) row.findViewById(R.id.tvCategoryName);
            holder.tvQuestionCount = (TextView) row.findViewById(R.id.tvQuestionCount);
            holder.tvAnswerCount = (TextView) row.findViewById(R.id.tvAnswerCount);
            holder.ivIcon = (ImageView) row.findViewById(R.id.ivCategory);

            row.setTag(holder);
        } else {
            holder = (CategoryHolder) row.getTag();
        }

        Category category = items.get(position);
        holder.tvName.setText(category.categoryName);
        holder.tvQuestionCount.setText(String.valueOf(category.questionCount));
        holder.tvAnswerCount.setText(String.valueOf(category.answerCount));
        // The icon's drawable id is resolved by the category itself, using the context.
        holder.ivIcon.setImageResource(category.getCategoryIcon(context));

        return row;
    }

    @Override
    public void onRefresh() {
        loadItems(true);
    }

    public void loadItems(boolean isRefresh) {
        swipeRefreshLayout.setRefreshing(true);
        ApiClient.get(context, "categories", new MyHttpResponseHandler(context) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String stringResponse) {
                // A TypeToken is needed because ArrayList<Category> is generic and its element
                // type is lost at runtime; without it Gson could not build Category objects.
                Type listType = new TypeToken<ArrayList<Category>>() {}.getType();
                ArrayList<Category> response = new Gson().fromJson(stringResponse, listType);
                // Clearing and refilling the list the ArrayAdapter was built on replaces the rows
                // in place. For example, a response of 5 categories leaves exactly those 5,
                // whatever was shown before.
                items.clear();
                items.addAll(response);
                notifyDataSetChanged();

                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // The base handler's failure handling runs first, then the spinner stops; the
                // items already shown stay as they were.
                super.onFailure(statusCode, headers, errorResponse, e);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    static class CategoryHolder {
        TextView tvName;
        TextView tvQuestionCount;
        TextView tvAnswerCount;
        ImageView ivIcon;
    }
}
