/*
 * Shows the screen for requesting a reset code and routes to the next or previous screen. Both
 * buttons replace this fragment in the activity's R.id.container: forward to the new-password
 * screen, or back to sign-in.
 */
package com.galmenex.education.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galmenex.education.R;

import mehdi.sakout.fancybuttons.FancyButton;

public class Fragment_reset_pass extends Fragment {
    private FancyButton btnSendCode , btnBack ;
    private EditText  editText ;
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.reset_pass,container,false);
        btnSendCode=view.findViewById(R.id.btn_send_code);
        btnBack=view.findViewById(R.id.btn_back_sendcode);
        // Moves straight on to the new-password screen; this handler makes no other call before
        // the replace.
        btnSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container,new Fragment_con_pass()).commit();
            }
        });
        // Goes back by replacing this fragment with the sign-in screen rather than popping a back
        // stack.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container,new Fragment_Sign_in()).commit();

            }
        });
        return view;
    }
}
