/*
 * Lists requests from the database's Request node, filtered for the current user and role, in a
 * RecyclerView with search. On view creation a listener on the users node fills usersArrayList;
 * each time it fires it calls LoadRequests, which builds a new RequestsAdapter over those users
 * and replaces the listener on Request. That listener filters the requests by the pending flag
 * from the arguments, by isTeacher from BaseFragment, and by the current uid, then hands the
 * result to the adapter. Search text is passed to the adapter's filter, and an empty query
 * reloads. Both listeners are removed in onDestroyView.
 */
package com.galmenex.education.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.galmenex.education.R;
import com.galmenex.education.activities.AddRequest;
import com.galmenex.education.helpers.Libs;
import com.galmenex.education.helpers.RequestsAdapter;
import com.galmenex.education.model.Request;
import com.galmenex.education.model.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class Requests extends BaseFragment implements SearchView.OnQueryTextListener,MenuItem.OnActionExpandListener{

    RecyclerView RecyclerViewForItems;
    ProgressBar pbHeaderProgress;
    LinearLayoutManager layoutManager;
    ArrayList<User> usersArrayList;
    CoordinatorLayout coordinatorLayout;
    TextView textView;
    View  view ;
    /**
     * Nothing in this class reads or writes u.
     */
    public int u ;
    /**
     * Set from the "pending" argument; when true only requests with status 2 are shown, as
     * LoadRequests works out.
     */
    boolean pending = false;
    RequestsAdapter  requestsAdapter;
    /**
     * Kept so LoadRequests can remove its own previous listener and onDestroyView can remove both.
     */
    ValueEventListener usersListener, requestsListener;
    CoordinatorLayout framelay;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.reques_fragment, container, false);
        pbHeaderProgress = (ProgressBar) view.findViewById(R.id.pbHeaderProgress);
        textView=view.findViewById(R.id.textView);
        framelay=(CoordinatorLayout) view.findViewById(R.id.framelay);
        View fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the screen for adding a request and passes a "statue" extra of 1.
                startActivity(new Intent(getContext(), AddRequest.class).putExtra("statue", 1));
            }
        });
        // Teachers do not see framelay; it is shown for everyone else.
        framelay.setVisibility(isTeacher ? View.GONE : View.VISIBLE);
        // A missing arguments bundle counts as not pending.
        pending = getArguments() != null && getArguments().getBoolean("pending", false);

        usersArrayList = new ArrayList<>();
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        RecyclerViewForItems = (RecyclerView) view.findViewById(R.id.RecyclerView);
        RecyclerViewForItems.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        // Reverse layout together with stacking from the end puts the last adapter item at the
        // top, with the list still filling from the top.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        RecyclerViewForItems.setLayoutManager(layoutManager);
        // Requests are loaded only from the users callback, so the adapter always gets the user
        // list read just before it.
        GetUsersInfo();

        return view;
    }
    private void GetUsersInfo() {
        usersListener = Libs.getUserRef().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Every change on the users node clears and refills this list, then calls
                // LoadRequests again, which replaces the Request listener.
                usersArrayList.clear();

                for (DataSnapshot  ds : dataSnapshot.getChildren()) {
                    try {
                        User  user = ds.getValue(User.class);
                        // A record that fails to convert is printed and skipped; one that converts
                        // to null is still added to the list.
                        usersArrayList.add(user);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                LoadRequests();

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                pbHeaderProgress.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "عفوا حدث خطا ما", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void LoadRequests() {
        // With no uid from Libs.getUid() nothing is loaded, the adapter stays as it was, and no
        // Request listener is added.
        if (Libs.getUid().isEmpty())
            return;

        pbHeaderProgress.setVisibility(View.VISIBLE);
        // A new adapter is built on each call around the shared user list; the request list
        // reaches it later through setRequests when the data arrives.
        requestsAdapter  = new RequestsAdapter(getActivity(), usersArrayList,textView);
        if (requestsListener != null)
            FirebaseDatabase.getInstance().getReference("Request").removeEventListener(requestsListener);
        requestsListener = FirebaseDatabase.getInstance().getReference("Request").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                pbHeaderProgress.setVisibility(View.GONE);
                ArrayList<Request> requests = new ArrayList<>();

                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    try {
                        Request request = ds.getValue(Request.class);
                        if (request == null)
                            continue;
                        // Filter rules: when not pending, a teacher sees every status 1 request
                        // and the status 2 requests whose teachrID is their uid, and anyone else
                        // sees only requests they sent. When pending, only status 2 passes,
                        // matched by teachrID for a teacher and by senderId otherwise. For
                        // example, a teacher with uid T who is not in pending mode sees a status 1
                        // request from anyone, sees a status 2 request only when teachrID is T,
                        // and never sees any other status.
                        if (!pending) {
                            if (isTeacher) {
                                if (request.getStuatsOf() == 1 || (request.getStuatsOf() == 2 && Libs.getUid().equals(request.getTeachrID())))
                                    requests.add(request);
                            } else if (Libs.getUid().equals(request.getSenderId()))
                                requests.add(request);
                        } else if (request.getStuatsOf() == 2) {
                            if (isTeacher) {
                                if (Libs.getUid().equals(request.getTeachrID()))
                                    requests.add(request);
                            } else if (Libs.getUid().equals(request.getSenderId()))
                                requests.add(request);
                        }
                    } catch (Exception ignored) {

                    }
                }
                // The adapter receives a fresh list on each data change, which replaces what it
                // showed before.
                requestsAdapter.setRequests(requests);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                pbHeaderProgress.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "عفوا حدث خطا ما", Toast.LENGTH_SHORT).show();
            }
        });
        // The adapter is attached right away and starts out without requests until the listener
        // delivers them.
        RecyclerViewForItems.setAdapter(requestsAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the users listener from a fresh call to Libs.getUserRef(), the same source
        // GetUsersInfo used to add it.
        Libs.getUserRef().removeEventListener(usersListener);
        if (requestsListener != null)
            FirebaseDatabase.getInstance().getReference("Request").removeEventListener(requestsListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The search view in the menu sends its submit and change events to this fragment through
        // setOnQueryTextListener.
        inflater.inflate(R.menu.request_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint("Search");
        super.onCreateOptionsMenu(menu, inflater);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The adapter is null until LoadRequests has run; a search typed before that is ignored.
        if (requestsAdapter != null)
            requestsAdapter.filter(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Null or whitespace-only text, such as "   ", counts as empty.
        if (newText == null || newText.trim().isEmpty()) {
            // Clearing the query reloads from scratch, replacing the Request listener, rather than
            // resetting the filter.
            LoadRequests();
            return false;
        }
        // Any other text is passed to the adapter's filter on every keystroke; returning false
        // leaves default handling to the SearchView.
        if (requestsAdapter != null)
            requestsAdapter.filter(newText);
        return false;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Returning true allows the action view to collapse; the expand handler below likewise
        // allows it to expand.
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }
}
