/*
 * Entry screen: it makes the window fullscreen, plays a bounce animation on its layout and starts
 * Crashlytics through Fabric. onStart runs after onCreate. If FirebaseAuth already has a signed-in
 * user, it refreshes the token through Libs, opens Home and finishes. Otherwise the screen stays,
 * and its SignUp and SignIn methods, which take a View as a layout onClick handler needs, open
 * Registration or Login.
 */
package com.galmenex.education.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.galmenex.education.R;
import com.galmenex.education.helpers.Libs;
import com.google.firebase.auth.FirebaseAuth;

import io.fabric.sdk.android.Fabric;

public class Splash extends AppCompatActivity {
    Animation animation;
    LinearLayout linearLayout;
    @Override
    protected void onStart() {
        super.onStart();
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        if (firebaseAuth.getCurrentUser() != null) {
            new Libs(Splash.this).updateToken(Splash.this);
            startActivity(new Intent(Splash.this, Home.class));
            // Finishing removes the splash from the back stack, so Back from Home does not return
            // here.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags are set before setContentView so the layout is shown fullscreen from its
        // first frame.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_sp);
        animation = AnimationUtils.loadAnimation(this, R.anim.bounce);
        linearLayout = findViewById(R.id.linearLayout);
        linearLayout.setAnimation(animation);
        Fabric.with(this, new Crashlytics());
    }


    public void SignUp(View view) {
        startActivity(new Intent(getApplicationContext(), Registration.class));
    }

    public void SignIn(View view) {
        startActivity(new Intent(getApplicationContext(), Login.class));
    }
}
