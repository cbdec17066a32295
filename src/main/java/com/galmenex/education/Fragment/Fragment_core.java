/*
 * Creates a fragment that obtains the FirebaseAuth instance when its view is requested and hands
 * back its view field as the fragment's view.
 */
package com.galmenex.education.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.auth.FirebaseAuth;

import mehdi.sakout.fancybuttons.FancyButton;

public class Fragment_core extends Fragment {
   private FancyButton btn1,btn2,btn3;
   private FirebaseAuth auth;
    View  view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       auth = FirebaseAuth.getInstance();


        return view;
    }
}
