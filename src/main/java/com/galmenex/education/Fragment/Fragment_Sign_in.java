/*
 * Runs the sign-in screen: the button first validates both fields, then calls Firebase email and
 * password authentication. After a successful sign-in the user's record is read once. Its account
 * type becomes the teacher flag kept by Libs, the token is updated, Home is started and the
 * current activity finishes. A failed sign-in or a cancelled read only shows a toast and leaves
 * the screen open. The forgot-password button swaps the container to the reset fragment.
 */
package com.galmenex.education.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.galmenex.education.R;
import com.galmenex.education.activities.Home;
import com.galmenex.education.helpers.Libs;
import com.galmenex.education.model.User;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Signs in with email and password, stores the role from the user's record and opens Home.
 */
public class Fragment_Sign_in extends Fragment {

    private EditText editTextEmail, editTextPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);
        editTextEmail = view.findViewById(R.id.editTextEmail);
        editTextPassword = view.findViewById(R.id.editTextPassword);
        view.findViewById(R.id.btn_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-in is attempted only when both fields are non-empty.
                if (validateEmailPass())
                    signIn(editTextEmail.getText().toString(), editTextPassword.getText().toString());
            }
        });
        view.findViewById(R.id.btn_forget_pass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The transaction is not added to the back stack, so pressing back does not return
                // to this fragment.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new Fragment_reset_pass()).commit();
            }
        });
        return view;
    }

    private void signIn(String email, String password) {
        // The activity is captured once so later callbacks use it even if the fragment is
        // detached; passing it to addOnCompleteListener scopes the listener to that activity's
        // lifecycle.
        final Activity activity = getActivity();
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            Toast.makeText(activity, "فشل تسجيل الدخول، تأكد من البريد وكلمة المرور", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Reads the child at Libs.getUid() under Libs.getUserRef() a single time
                        // rather than keeping a listener attached.
                        Libs.getUserRef().child(Libs.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // A missing record gives null, which counts as not a teacher;
                                // typeAccount 1 gives true, while 2 gives false.
                                User user = dataSnapshot.getValue(User.class);
                                Libs l = new Libs(activity);
                                // Type 2 is a student; every other type is a teacher, as in Registration.
                                l.setTeacher(user != null && user.getTypeAccount() != 2);
                                // The role is stored before Home starts, so Home reads the new
                                // flag.
                                l.updateToken(activity);
                                activity.startActivity(new Intent(activity, Home.class));
                                // Finishing removes the sign-in screen, so back from Home does not
                                // return to it.
                                activity.finish();
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                // Authentication has already succeeded at this point, but Home is
                                // not opened and the user stays on this screen.
                                Toast.makeText(activity, "عفوا حدث خطا ما", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    /**
     * Both fields are checked even when the first is empty, so both errors can show together.
     */
    private boolean validateEmailPass() {
        boolean valid = true;
        if (TextUtils.isEmpty(editTextEmail.getText().toString())) {
            editTextEmail.setError("مطلوب");
            valid = false;
        } else {
            editTextEmail.setError(null);
        }
        if (TextUtils.isEmpty(editTextPassword.getText().toString())) {
            editTextPassword.setError("مطلوب");
            valid = false;
        } else {
            editTextPassword.setError(null);
        }
        return valid;
    }
}
