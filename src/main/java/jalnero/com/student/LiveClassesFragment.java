/*
 * Shows the live classes for one account as a vertical list that fills page by page from a server
 * through Volley. The account id comes from the fragment arguments. The first page is requested
 * while the RecyclerView is set up, and later pages are requested when the pagination scroll
 * listener calls loadMoreItems. A reply must carry "success" equal to 1 and a "list" array, which
 * Gson turns into LiveClass objects for the adapter. Any other reply, a parse error or a network
 * error shows a toast and finishes the host activity.
 */
package jalnero.com.student;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import jalnero.com.student.Adapters.LiveClassesAdapter;
import jalnero.com.student.data.LiveClass;
import jalnero.com.student.helpingclasses.MySingletonQueue;
import jalnero.com.student.helpingclasses.PaginationScrollListener;
import jalnero.com.student.helpingclasses.functionhelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveClassesFragment extends Fragment {

    /**
     * The first request uses page 0. Each scroll-triggered load adds 1 before requesting, giving
     * pages 0, 1, 2 and so on.
     */
    private static final int PAGE_START = 0;
    LiveClassesAdapter madapter;
    LinearLayoutManager linearLayoutManager;
    RecyclerView mrecyclerview;
    ProgressBar loadMoreProgressBar;
    /**
     * Both flags are read by the scroll listener through its overrides. isLoading goes true when a
     * page is requested and false when one arrives in updateui.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private int currentPage = PAGE_START;
    String accountid;


    public LiveClassesFragment() {
    }

    /**
     * The id travels in the arguments Bundle under "accountid", where onCreateView looks for it.
     */
    public LiveClassesFragment(String accountid) {
        Bundle args = new Bundle();
        args.putString("accountid", accountid);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_classes, container, false);
        accountid = getArguments().getString("accountid");
        loadMoreProgressBar = view.findViewById(R.id.loadMoreProgressBar);
        mrecyclerview = view.findViewById(R.id.rview);
        initRecyclerView();
        return view;
    }

    private void initRecyclerView() {
        madapter = new LiveClassesAdapter(new ArrayList<>(), getContext());
        mrecyclerview.setAdapter(madapter);
        linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        mrecyclerview.setLayoutManager(linearLayoutManager);
        // loadMoreItems sets isLoading and raises currentPage before fetching, so the URL built in
        // fetchclasses carries the next page number.
        mrecyclerview.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                isLoading = true;
                currentPage += 1;
                fetchclasses();
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }


            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        // Loads page 0 straight away instead of waiting for the user to scroll.
        fetchclasses();
    }

    private void fetchclasses() {
        // Visible while a request runs. Every outcome in the listeners below sets it back to
        // INVISIBLE.
        loadMoreProgressBar.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(functionhelper.getOnlineclassurl(getContext(), accountid, "getliveclass", currentPage), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A value other than 1 is handled like a failure: toast, hide the progress
                    // bar, finish the activity.
                    if (jsonObject.getInt("success") == 1) {
                        updateui(jsonObject.getString("list"));
                        loadMoreProgressBar.setVisibility(View.INVISIBLE);
                    } else {
                        functionhelper.failedtoast(getContext());
                        loadMoreProgressBar.setVisibility(View.INVISIBLE);
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(getContext());
                    loadMoreProgressBar.setVisibility(View.INVISIBLE);
                    getActivity().finish();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                functionhelper.failedtoast(getContext());
                loadMoreProgressBar.setVisibility(View.INVISIBLE);
                getActivity().finish();

            }
        });
        // The tag is the fragment itself, which is what onDestroy passes to cancelAll.
        request.setTag(this);
        MySingletonQueue.getInstance(getContext()).addToRequestQueue(request);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests still queued under this fragment's tag, so their listeners do not run
        // after it is gone.
        MySingletonQueue.getInstance(getContext()).getRequestQueue().cancelAll(this);
    }

    private void updateui(String jsonstring) {
        Gson gson = new GsonBuilder().create();
        // Gson needs the TypeToken to know the list holds LiveClass objects.
        ArrayList<LiveClass> list = gson.fromJson(jsonstring, new TypeToken<List<LiveClass>>() {
        }.getType());
        isLoading = false;
        // A page with no items, for example page 2 returning [], sets isLastPage and ends further
        // loading.
        if (list.size() == 0) {
            isLastPage = true;
        }
        // Each page goes to the adapter through addAll. The adapter was created once with an empty
        // list.
        madapter.addAll(list);
    }
}
