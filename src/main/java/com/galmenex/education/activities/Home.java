/*
 * Runs the signed-in main screen: it asks for the two storage permissions, keeps users in step
 * with the current user's database record through a value listener, and swaps one fragment at a
 * time into R.id.home_container from the bottom navigation. The navigation handler reads users
 * only for a teacher's balance item, so that item depends on the listener having delivered at
 * least one snapshot. A student's balance item opens the deposit screen without it. The first
 * Requests fragment is added only on a fresh start.
 */
package com.galmenex.education.activities;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.widget.Toast;

import com.galmenex.education.Fragment.Balance;
import com.galmenex.education.Fragment.DepositFragment;
import com.galmenex.education.Fragment.Profile;
import com.galmenex.education.Fragment.Requests;
import com.galmenex.education.R;
import com.galmenex.education.helpers.Libs;
import com.galmenex.education.helpers.PermissionsActivity;
import com.galmenex.education.model.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * The main screen: a bottom navigation switches the container between the requests, the running
 * requests, the profile and the balance (teacher) or deposit (student).
 */
public class Home extends PermissionsActivity {

    /**
     * Request code handed to requestAppPermissions so the storage answer can be told apart from
     * other permission results.
     */
    private static final int REQUEST_STORAGE = 1;
    /** The signed-in user's record, kept current; null until the first snapshot arrives. */
    public User users;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        requestAppPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, R.string.storage_permission_reason, REQUEST_STORAGE);

        // addValueEventListener rather than a single read, so users is replaced on every later
        // change to the record and Balance sees current data.
        Libs.getUserRef().child(Libs.getUid()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                users = dataSnapshot.getValue(User.class);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.nav_requests:
                        show(new Requests());
                        return true;
                    case R.id.nav_pending:
                        Requests pending = new Requests();
                        Bundle args = new Bundle();
                        // Requests tells the running list from the full one by this flag; the
                        // nav_requests case passes no arguments at all.
                        args.putBoolean("pending", true);
                        pending.setArguments(args);
                        show(pending);
                        return true;
                    case R.id.nav_profile:
                        show(new Profile());
                        return true;
                    case R.id.nav_balance:
                        if (!new Libs(Home.this).isTeacher()) {
                            show(new DepositFragment());
                            return true;
                        }
                        // Balance reads users for the amount, so it waits for the record.
                        if (users == null) {
                            Toast.makeText(Home.this, R.string.home_loading, Toast.LENGTH_SHORT).show();
                            // Returning false leaves the Balance item unselected, so the bar keeps
                            // showing the tab that is really on screen.
                            return false;
                        }
                        show(new Balance());
                        return true;
                }
                return false;
            }
        });
        // On recreation the fragment manager restores the shown fragment itself; adding Requests
        // again would replace it.
        if (savedInstanceState == null)
            show(new Requests());
    }

    private void show(Fragment fragment) {
        // replace removes whatever fragment is in the container, and no back stack entry is added,
        // so Back leaves Home instead of stepping through tabs.
        getSupportFragmentManager().beginTransaction().replace(R.id.home_container, fragment).commit();
    }
}
