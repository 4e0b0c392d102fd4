/*
 * Shows a vertically scrolling, page-by-page list of online classes for one account inside a
 * fragment. initRecyclerView sets up an empty adapter, attaches a scroll listener and requests
 * page 0. Each later page is requested when the listener calls loadMoreItems, which bumps
 * currentPage before fetchClasses runs. updateui parses the JSON list with Gson, clears isLoading,
 * marks the last page when the list is empty and appends the items to the adapter. A failed or
 * unsuccessful response shows a toast and finishes the host activity, and requests are tagged with
 * the fragment so onDestroy can cancel any still pending.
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

import jalnero.com.student.Adapters.OnlineClassesAdapter;
import jalnero.com.student.data.OnlineClass;
import jalnero.com.student.helpingclasses.MySingletonQueue;
import jalnero.com.student.helpingclasses.PaginationScrollListener;
import jalnero.com.student.helpingclasses.functionhelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineClassesFragment extends Fragment {
    /**
     * Used when the fragment is created without an account; the framework also needs a public
     * no-argument constructor to recreate fragments.
     */
    public OnlineClassesFragment(){
    }
    /**
     * Puts the account id in the arguments bundle rather than a field, so it survives recreation
     * and is read back in onCreateView.
     */
    public OnlineClassesFragment(String accountid){
        Bundle args=new Bundle();
        args.putString("accountid",accountid);
        setArguments(args);
    }
    String accountid;
    RecyclerView mrecyclerview;
    LinearLayoutManager linearLayoutManager;
    OnlineClassesAdapter monlineclassesadapter;
    /**
     * isLoading and isLastPage are reported to the scroll listener; isLoading is set in
     * loadMoreItems and cleared only by updateui after a successful page.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Zero-based page index sent with each request; the first request uses 0.
     */
    private int currentPage = PAGE_START;
    private static final int PAGE_START = 0;
    ProgressBar loadMoreProgressBar;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_onlineclasses,container,false);
        // Expects arguments holding "accountid"; with the no-argument constructor and no
        // setArguments call, getArguments() returns null here.
        accountid=getArguments().getString("accountid");
        mrecyclerview=v.findViewById(R.id.rview);
        loadMoreProgressBar=v.findViewById(R.id.loadMoreProgressBar);
        initRecyclerView();
        return v;
    }
    private void initRecyclerView() {
        linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        mrecyclerview.setLayoutManager(linearLayoutManager);
        // Starts with an empty list; pages are appended through addAll as they arrive.
        monlineclassesadapter = new OnlineClassesAdapter(new ArrayList<>(), getContext());
        mrecyclerview.setAdapter(monlineclassesadapter);
        mrecyclerview.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                isLoading = true;
                // Incremented before the fetch so the request asks for the next page: after page 0
                // loads, the first scroll-triggered call requests page 1, then page 2.
                currentPage += 1;
                fetchClasses();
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
        // Loads the first page at once, with currentPage still 0.
        fetchClasses();
    }
    private void fetchClasses() {
        loadMoreProgressBar.setVisibility(View.VISIBLE);
        // The helper builds the URL from the context, the account id, the action "getclass" and
        // the current page number.
        StringRequest request=new StringRequest(functionhelper.getOnlineclassurl(getContext(), accountid,"getclass",currentPage), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    // getInt throws JSONException when "success" is missing or not a number, which
                    // lands in the catch below.
                    int success=jsonObject.getInt("success");
                    if(success==1){
                        updateui(jsonObject.getString("list"));
                        loadMoreProgressBar.setVisibility(View.INVISIBLE);
                    }
                    else{
                        functionhelper.failedtoast(getContext());
                        loadMoreProgressBar.setVisibility(View.INVISIBLE);
                        // A failure on any page, including later ones, closes the whole host
                        // activity.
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
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(getContext());
                loadMoreProgressBar.setVisibility(View.INVISIBLE);
                getActivity().finish();
            }
        });
        // The tag matches the cancelAll(this) call in onDestroy.
        request.setTag(this);
        MySingletonQueue.getInstance(getContext()).addToRequestQueue(request);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels this fragment's pending requests so their callbacks don't run after the fragment
        // is destroyed.
        MySingletonQueue.getInstance(getContext()).getRequestQueue().cancelAll(this);
    }
    private void updateui(String list) {
        Gson gson=new GsonBuilder().create();
        Type listType=new TypeToken<List<OnlineClass>>(){}.getType();
        List<OnlineClass> classes=gson.fromJson(list,listType);
        isLoading=false;
        // An empty page means there is no more data, and the listener stops asking for pages after
        // this.
        if(classes.size()==0){
           isLastPage=true;
        }
        monlineclassesadapter.addAll(classes);
    }
}
