/*
 * Counts the ratings stored for one profile under the rating node into five star levels and plots
 * them as a line graph inside a no-title dialog. onCreateView inflates the layout, finds the graph
 * and then starts GetInformation with the id from ProfileViewer.getId(). Each time the listener
 * fires it refills the stars fields through their setters, then rebuilds the series from the
 * getters. onDestroyView detaches the listener by looking up the same child id again, so that id
 * must not change while the dialog is shown.
 */
package com.galmenex.education.Fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmenex.education.R;
import com.galmenex.education.activities.ProfileViewer;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

public class chartReatingFragment extends DialogFragment {
    View v;
    public String ProfileID;
    Requests requestFragment;
    ProfileViewer activityFrgement;

    DatabaseReference reference;
    ValueEventListener listener;
    public int stars1;

    GraphView graph;

    public int stars2;
    public int stars3;
    public int stars4;

    /**
     * The stars1 to stars5 accessors hold the counts for star levels 1 to 5, written by the rating
     * listener.
     */
    public int getStars1() {
        return stars1;
    }

    public void setStars1(int stars1) {
        this.stars1 = stars1;
    }

    public int getStars2() {
        return stars2;
    }

    public void setStars2(int stars2) {
        this.stars2 = stars2;
    }

    public int getStars3() {
        return stars3;
    }

    public void setStars3(int stars3) {
        this.stars3 = stars3;
    }

    public int getStars4() {
        return stars4;
    }

    public void setStars4(int stars4) {
        this.stars4 = stars4;
    }

    public int getStars5() {
        return stars5;
    }

    public void setStars5(int stars5) {
        this.stars5 = stars5;
    }

    public int stars5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is drawn with the DialogStyle theme and no title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Listens on rating/ProfileID, where each child is one rating that holds a float under
     * ratingVou.
     */
    private void GetInformation(String ProfileID) {
        reference = FirebaseDatabase.getInstance().getReference("rating");

        // A value listener runs again on every change under this node; each run counts afresh and
        // redraws the chart. It is removed when the dialog's view is destroyed.
        listener = reference.child(ProfileID).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // number of ratings per star level (1 to 5)
                final int[] counts = {0, 0, 0, 0,0};

                for (DataSnapshot snapshot1 : dataSnapshot.getChildren()) {

                    if (snapshot1 != null) {
                        // A rating falls into the star level of its whole-number part: for example
                        // 3.5 is at least 3.0 and below 4.0, so it adds one to counts[2], the
                        // 3-star level. Values below 1.0 or at 6.0 and above match no branch and
                        // are not counted.
                        float rat = snapshot1.child("ratingVou").getValue(Float.class);
                        if (rat >= 1.0 && rat < 2.0) {
                            counts[0] = counts[0] + 1;
                        } else if (rat >= 2.0 && rat < 3.0) {
                            counts[1] =counts[1]  + 1;
                        } else if (rat >= 3.0 && rat < 4.0) {
                            counts[2] = counts[2] + 1;
                        } else if (rat >= 4.0 && rat < 5.0) {
                            counts[3] = counts[3] + 1;
                        } else if (rat >= 5.0 && rat < 6.0) {
                            counts[4] = counts[4] + 1;
                        }
                    }
                }
                // The counts are stored before the series is built, because the data points read
                // them back through the getters.
                setStars1(counts[0]);
                setStars2(counts[1]);
                setStars3(counts[2]);
                setStars4(counts[3]);
                setStars5(counts[4]);
                // The x positions 0 to 4 plot star levels 1 to 5.
                LineGraphSeries<DataPoint> series = new LineGraphSeries<DataPoint>(new DataPoint[]{
                        new DataPoint(0, getStars1()),
                        new DataPoint(1, getStars2()),
                        new DataPoint(2, getStars3()),
                        new DataPoint(3, getStars4()),
                        new DataPoint(4, getStars5())
                });
                // Clearing the graph first makes each update replace the previous line instead of
                // drawing a new line on top of it.
                graph.removeAllSeries();
                graph.addSeries(series);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.chart, container, false);
        activityFrgement=new ProfileViewer();

        // The graph must be assigned before GetInformation runs, since the listener's callback
        // draws on it.
        graph = (GraphView) v.findViewById(R.id.graph);
        GetInformation(ProfileViewer.getId());
        graph.setTitle("التقيم");

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This removes the listener only if getId still returns the profile id that was used when
        // the listener was added.
        reference.child(ProfileViewer.getId()).removeEventListener(listener);
    }
}
