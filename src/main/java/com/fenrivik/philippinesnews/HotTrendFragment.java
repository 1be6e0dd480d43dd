/*
 * Lists trending topics for the country picked in settings, using a Retrofit service created in
 * onCreate. onCreateView wires the views and makes the first request. Each later swipe refresh
 * makes the same request again. On a successful response the callback rebuilds feedDataList from
 * the returned Trend objects and sets a new FeedAdapter on the list. Tapping a row opens that
 * item's link in a custom tab, looked up by position in the same feedDataList. The floating button
 * opens HotTopicSearchActivity for a free-text search.
 */
package com.fenrivik.philippinesnews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenrivik.philippinesnews.Model.FeedAdapter;
import com.fenrivik.philippinesnews.Model.FeedData;
import com.fenrivik.philippinesnews.Model.Trend;
import com.fenrivik.philippinesnews.database.DatabaseHelper;
import com.fenrivik.philippinesnews.network.APIService;
import com.fenrivik.philippinesnews.network.NetworkClient;
import com.fenrivik.philippinesnews.util.Utils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HotTrendFragment extends Fragment {
    Activity                    activity;
    Settings                    settings;
    DatabaseHelper              databaseHelper;
    /**
     * Only a default; onCreateView replaces it with the thumbnail dimension resource.
     */
    int                         mImageThumbSize = 100;
    ListView                    listView;
    ProgressBar                 progressBar;
    SwipeRefreshLayout          swipeRefreshLayout;
    APIService                  apiService;
    private int                 mColumnCount = 1;
    List<Trend>                 trendList = new ArrayList<>();
    ArrayList<FeedData>         feedDataList = new ArrayList<>();
    List<String>                arrayList = new ArrayList<>();
    private FeedAdapter         listAdapter;


    public HotTrendFragment() {
    }

    @SuppressWarnings("unused")
    public static HotTrendFragment newInstance() {
        HotTrendFragment fragment = new HotTrendFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        settings = new Settings(activity);
        databaseHelper = DatabaseHelper.getInstance(activity);
        // Must exist before onCreateView, because that method immediately calls getDataFromServer,
        // which uses apiService.
        apiService = NetworkClient.getRetrofit(activity).create(APIService.class);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hot_trend_list, container, false);
        FloatingActionButton fabSearch = (FloatingActionButton) view.findViewById(R.id.fabSearch);
        fabSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, HotTopicSearchActivity.class);
                Utils.CustomStartActivity(activity, intent);
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.blue), getResources().getColor(R.color.orange), getResources().getColor(R.color.green));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getDataFromServer(true);
            }
        });

        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        progressBar = (ProgressBar) view.findViewById(R.id.progessBarHotTopic);
        listView = (ListView) view.findViewById(R.id.listViewHotTrend);

        // First load; the progress bar stays visible until the callback hides it.
        getDataFromServer(false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position indexes feedDataList, which is the list given to the adapter, so
                // rows and data stay aligned.
                FeedData feedData = feedDataList.get(position);
                final CustomTabHelper customTabHelper = new CustomTabHelper();
                customTabHelper.openCustomTab(activity, feedData.getLink());
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void getDataFromServer(boolean isRefresh) {
        // The request is asynchronous, and Retrofit delivers Android callbacks on the main thread,
        // so the views can be touched directly.
        apiService.getTrendsByCountry(settings.getCountryCodeSelected()).enqueue(new Callback<List<Trend>>() {
            @Override
            public void onResponse(Call<List<Trend>> call, Response<List<Trend>> response) {
                if(response.isSuccessful()) {
                    trendList = response.body();
                    // Replace the previous trends instead of appending on refresh
                    feedDataList.clear();
                    // Each Trend becomes one FeedData, copying its description, title, pubDate
                    // text, image URL and link.
                    for (Trend trend: trendList) {
                        FeedData feedData=new FeedData();
                        feedData.setDescription(trend.description);
                        feedData.setTitle(trend.title);
                        feedData.setPubDateString(trend.pubDate.toString());
                        feedData.setLinkImage(trend.imageURL);
                        feedData.setLink(trend.link);
                        feedDataList.add(feedData);
                    }

                    // A new adapter is made on every successful load, with a thumbnail size of 150
                    // passed in.
                    listAdapter = new FeedAdapter(activity, R.layout.feed_list_rows, feedDataList, databaseHelper,150);
                    listView.setAdapter(listAdapter);

                }
                // Also reached for non-2xx responses, which clear both spinners but keep the old
                // rows and show no message.
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<Trend>> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                // Only transport or conversion failures reach this path and show the toast.
                Toast.makeText(activity, R.string.error_mess, Toast.LENGTH_SHORT).show();
            }
        });

    }

}
