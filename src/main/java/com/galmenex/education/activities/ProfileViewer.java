/*
 * Shows another user's profile, chosen by the "id" intent extra, and, when that user is a teacher,
 * a rating bar. onCreate builds the rating reference for that id, inti finds the views and the
 * users reference, and getDataProfile then listens on the users node and fills the views on each
 * change. For a teacher profile, each update also calls GetRates, which keeps one listener on the
 * profile's rating node, and lets a viewer who is not a teacher write a rating under their own
 * uid. The id is also held in a static field, and onDestroy removes both listeners.
 */
package com.galmenex.education.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.galmenex.education.Fragment.chartReatingFragment;
import com.galmenex.education.R;
import com.galmenex.education.helpers.FullScreenImageActivity;
import com.galmenex.education.helpers.Libs;
import com.galmenex.education.model.RatingModel;
import com.galmenex.education.model.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ProfileViewer extends AppCompatActivity {

    private TextView username;
    private TextView email;
    private TextView phone;
    private TextView address;
    private TextView bishop;
    private CircleImageView profile;
    Button ratingBu;
    RatingBar ratingBar;
    private LinearLayout layoutl;
    private ShimmerFrameLayout mShimmerViewContainer;
    DatabaseReference databaseReference;
    DatabaseReference ratesRef;
    /**
     * Kept so that GetRates and onDestroy can detach exactly the listeners they registered.
     */
    ValueEventListener profileListener, ratesListener;
    User user;
    /**
     * Static, so it holds whichever profile id was set last across all instances and can be read
     * through getId without an activity reference.
     */
    public static String id;

    public static String getId() {
        return id;
    }

    public static void setId(String id) {
        ProfileViewer.id = id;
    }

    String UId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        // Requires the launching intent to carry an "id" extra; this id keys both the profile
        // lookup and the rating node.
        UId = getIntent().getExtras().getString("id");
        setId(UId);
        // Built before inti and getDataProfile because GetRates and the rating write both use it,
        // as rating/<UId>/<viewer uid>.
        ratesRef = FirebaseDatabase.getInstance().getReference("rating").child(UId);
        inti();
        // Must follow inti, which assigns databaseReference and the views that the profile
        // listener uses.
        getDataProfile();

    }

    /**
     * Sums in double and divides by the count, e.g. [4.0, 5.0] gives 9.0 / 2 = 4.5; an empty list
     * gives 0.0 / 0, which is NaN.
     */
    public float average(ArrayList<Float> array) {
        double sum = 0;
        for (float s : array) sum += s;
        return (float) (sum / array.size());
    }

    /**
     * The listener stays registered and runs again on every change under the rating node; a
     * later call replaces it.
     */
    private void GetRates() {


        // getDataProfile calls this on every profile update, so the previous listener is detached
        // first; otherwise listeners would pile up and each would set the bar.
        if (ratesListener != null) ratesRef.removeEventListener(ratesListener);
        ratesListener = ratesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                ArrayList<Float> rates = new ArrayList<>();


                if (dataSnapshot.hasChildren()) {
                    // Only the signed-in user's own entry under this profile is read, so the list
                    // holds at most one value and the bar shows that user's own rating.
                    Float r = dataSnapshot.child(Libs.getUid()).child("ratingVou").getValue(Float.class);
                    // the current user may not have rated yet
                    if (r != null) {
                        rates.add(r);
                    }

                }


                ratingBar.setRating(average(rates));

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


    }


    private void inti() {

        ratingBu = findViewById(R.id.ratingBu);
        ratingBar = findViewById(R.id.ratingBar);

        profile = findViewById(R.id.profile);

        // Refreshes the static id for this profile, removes any fragment already tagged "dialog",
        // and adds the transaction to the back stack before showing a new chartReatingFragment, so
        // only one such dialog is open and back dismisses it.
        ratingBu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setId(UId);

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }

                ft.addToBackStack(null);


                // Create and show the dialog.
                new chartReatingFragment().show(ft, "dialog");


            }


        });

        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the user's name, and the same image URL as both photo extras, to the
                // full-screen viewer; user is assigned by the profile listener.
                Intent intent = new Intent(getApplicationContext(), FullScreenImageActivity.class);
                intent.putExtra("nameUser", user.getName());
                intent.putExtra("urlPhotoUser", user.getUrlImage());
                intent.putExtra("urlPhotoClick", user.getUrlImage());
                startActivity(intent);
            }
        });
        mShimmerViewContainer = findViewById(R.id.shimmer_view_container);
        layoutl = findViewById(R.id.layoutl);
        // The content stays hidden behind the shimmer placeholder until the first profile snapshot
        // arrives.
        layoutl.setVisibility(View.GONE);
        username = findViewById(R.id.username);
        username.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
        email = findViewById(R.id.email);
        // Email and phone stay hidden, although the profile listener still fills them.
        email.setVisibility(View.GONE);
        phone = findViewById(R.id.phone);
        phone.setVisibility(View.GONE);
        address = findViewById(R.id.address);
        bishop = findViewById(R.id.bishop);
        databaseReference = Libs.getUserRef();

    }


    private void getDataProfile() {

        // Listens on the whole users node, so a change to any user runs this again and rebuilds
        // this profile's views.
        profileListener = databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    // A missing child gives null, the next dereference throws, and the catch below
                    // shows the exception's message.
                    user = dataSnapshot.child(UId).getValue(User.class);
                    layoutl.setVisibility(View.VISIBLE);
                    mShimmerViewContainer.setVisibility(View.GONE);
                    mShimmerViewContainer.stopShimmer();
                    username.setText(user.getName());
                    email.setText(user.getEmail());
                    phone.setText(user.getPhone());
                    // The age and sex values are shown in the views named address and bishop.
                    address.setText(user.getAge());
                    bishop.setText(user.getSex());
                    Picasso.get().load(user.getUrlImage()).placeholder(R.drawable.man).into(profile);

                    if (user.isTeacher()) {
                        ratingBu.setVisibility(View.VISIBLE);
                        ratingBar.setVisibility(View.VISIBLE);
                        GetRates();
                        // Checks the viewer's own stored account type: a teacher viewer sees the
                        // bar only as an indicator, and any other viewer can rate.
                        Libs l = new Libs(getApplicationContext());
                        if (!l.isTeacher()) {
                            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                                @Override
                                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                                    // Only the viewer's own change is submitted, not the rates
                                    // listener's setRating.
                                    if (!fromUser) return;
                                    // Disabling after the first change limits the viewer to one
                                    // write per bar setup; the value is shown in a toast and
                                    // stored as a RatingModel at rating/<profile id>/<viewer uid>,
                                    // replacing any earlier rating by that viewer.
                                    ratingBar.setEnabled(false);
                                    Toast.makeText(getApplicationContext(), ratingBar.getRating() + "", Toast.LENGTH_LONG).show();
                                    RatingModel r = new RatingModel(ratingBar.getRating());
                                    ratesRef.child(Libs.getUid()).setValue(r);

                                }
                            });
                        } else {
                            ratingBar.setIsIndicator(true);
                        }
                    } else {
                        // Profiles that are not teachers show neither the button nor the bar.
                        ratingBu.setVisibility(View.GONE);
                        ratingBar.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }


            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // profileListener is always set in onCreate; the rates listener exists only if a teacher
        // profile was loaded.
        databaseReference.removeEventListener(profileListener);
        if (ratesListener != null) ratesRef.removeEventListener(ratesListener);
    }
}
