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

/**
 * Dialog that buckets a profile's ratings by star level and plots the counts as a line graph.
 */
public class chartReatingFragment extends DialogFragment {
    View v;
    public String ProfileID;
    Requests requestFragment;
    ProfileViewer activityFrgement;

    DatabaseReference reference;
    ValueEventListener listener;
    public int i1;

    GraphView graph;

    public int i2;
    public int i3;
    public int i4;

    /**
     * The i1 to i5 accessors hold the counts for star levels 1 to 5, written by the rating
     * listener.
     */
    public int getI1() {
        return i1;
    }

    public void setI1(int i1) {
        this.i1 = i1;
    }

    public int getI2() {
        return i2;
    }

    public void setI2(int i2) {
        this.i2 = i2;
    }

    public int getI3() {
        return i3;
    }

    public void setI3(int i3) {
        this.i3 = i3;
    }

    public int getI4() {
        return i4;
    }

    public void setI4(int i4) {
        this.i4 = i4;
    }

    public int getI5() {
        return i5;
    }

    public void setI5(int i5) {
        this.i5 = i5;
    }

    public int i5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the style before the dialog is created, so the dialog shows with no title bar and
        // uses DialogStyle.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Listens on rating/<ProfileID>. Each child's "ratingVou" value is counted into the bucket for
     * its whole-star level.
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
                        float rat = snapshot1.child("ratingVou").getValue(Float.class);
                        // Each bucket holds one star level, from that level up to the next. For
                        // example, 4.5 falls in counts[3], which is level 4. Values below 1.0 or
                        // at 6.0 and above are not counted.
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
                // Copies the five buckets into the fields that the getters read.
                setI1(counts[0]);
                setI2(counts[1]);
                setI3(counts[2]);
                setI4(counts[3]);
                setI5(counts[4]);
                // The x positions 0 to 4 plot star levels 1 to 5.
                LineGraphSeries<DataPoint> series = new LineGraphSeries<DataPoint>(new DataPoint[]{
                        new DataPoint(0, getI1()),
                        new DataPoint(1, getI2()),
                        new DataPoint(2, getI3()),
                        new DataPoint(3, getI4()),
                        new DataPoint(4, getI5())
                });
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

        graph = (GraphView) v.findViewById(R.id.graph);
        GetInformation(ProfileViewer.getId());
        graph.setTitle("التقيم");

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        reference.child(ProfileViewer.getId()).removeEventListener(listener);
    }
}
