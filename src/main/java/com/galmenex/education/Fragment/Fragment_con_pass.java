/*
 * Shows the screen for setting a new password and moves between it and the neighbouring sign-in
 * and reset screens. onCreateView inflates the layout, looks up the buttons and fields, and
 * attaches a click listener to each button. Each navigation is a replace on the activity's
 * R.id.container, so this fragment is swapped out rather than stacked.
 */
package com.galmenex.education.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.galmenex.education.R;

import mehdi.sakout.fancybuttons.FancyButton;

public class Fragment_con_pass extends Fragment {
    private FancyButton btnConfirm,btnEditEmail,btnResendCode;
    private EditText ed_code;
    private EditText ed_npass1,ed_npass2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false because the fragment manager attaches the
        // returned view to the container itself.
        View view=inflater.inflate(R.layout.con_pass,container,false);
        btnConfirm=view.findViewById(R.id.btn_con_pass);
        btnEditEmail=view.findViewById(R.id.btn_edit_email);
        btnResendCode=view.findViewById(R.id.btn_resend_code);
        ed_code=view.findViewById(R.id.ed_code);
        ed_npass1=view.findViewById(R.id.new_pass1);
        ed_npass2=view.findViewById(R.id.new_pass2);





        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both new-password fields must hold identical, non-empty text. For example "abc"
                // and "abc" passes, two empty fields fail the isEmpty check, and "abc" with "abd"
                // fails the equality check; a failure only shows the long toast and stays on this
                // screen.
                if (ed_npass1.getText().toString().equals(ed_npass2.getText().toString())
                  && !TextUtils.isEmpty(ed_npass1.getText().toString()))
                {
                    // On success the sign-in screen replaces this one in R.id.container, and the
                    // short toast is shown after the transaction is committed.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container,new Fragment_Sign_in()).commit();
                    Toast.makeText(getActivity(),"تم تعديل كلمة المرور",Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(getActivity(),"قم بإدخال كلمة مرور متطابقة لا تقل عن 6 أحرف أو أرقام",Toast.LENGTH_LONG).show();
                }
            }
        });
        // Returns to the reset screen by replacing this fragment in the same container.
        btnEditEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container,new Fragment_reset_pass()).commit();
            }
        });

        // This button only shows a short toast; it makes no other call.
        btnResendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(),"تم الإرسال",Toast.LENGTH_SHORT).show();
            }
        });













        return view;

    }
}
