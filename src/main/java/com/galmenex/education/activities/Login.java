package com.galmenex.education.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.galmenex.education.Fragment.Fragment_Sign_in;
import com.galmenex.education.R;

/**
 * Holds the sign-in fragment and the reset fragments that replace it in R.id.container.
 */
public class Login extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Only on a fresh start, so a restored reset screen is not covered by a second sign-in
        // fragment.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.container, new Fragment_Sign_in()).commit();
    }
}
