/*
 * Creates an account from the form: the button validates the fields, SignUp creates a Firebase
 * email/password user, and on success InsertUser writes a User record under the new uid and opens
 * Home. The radio groups keep typeAccount, sexType and UrlImage current, starting from the teacher
 * and "Male" defaults set in inti. The loading button starts on each click and is reverted on each
 * exit path: failed validation, failed sign-up, or after the record is written. A duplicate email
 * is recognized by the exception's message and gets its own dialog.
 */
package com.galmenex.education.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

import com.galmenex.education.R;
import com.galmenex.education.helpers.Libs;
import com.galmenex.education.model.User;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;

public class Registration extends AppCompatActivity {

    private TextInputEditText editTextName;
    private TextInputEditText editTextEmail;
    private TextInputEditText editTextPassword;
    private TextInputEditText editTextPhone;
    private TextInputEditText editTextAge;
    /**
     * 1 for a teacher and 2 for a student, as set by the account radio group.
     */
    private int typeAccount;
    private RadioGroup myRadioGroup;
    private RadioButton Student;
    private RadioButton Teacher;
    private RadioGroup sexTypeG;
    private RadioButton male;
    private RadioButton female;
    private CircularProgressButton btn;
    private FirebaseAuth firebaseAuth;
    private DatabaseReference databaseReference;
    private User users;
    private String sexType;
    private String UrlImage;
    private TextView learn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        inti();

    }

    private void inti() {
        // These defaults match the teacher and male choices, so a user who touches neither radio
        // group registers as a teacher with the professor image.
        typeAccount = 1;
        sexType = "Male";
        UrlImage = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/professor.png?alt=media&token=YOUR_PROFESSOR_IMAGE_TOKEN";
        firebaseAuth = FirebaseAuth.getInstance();
        databaseReference = Libs.getUserRef();
        users = new User();
        editTextName = findViewById(R.id.editTextName);
        editTextEmail = findViewById(R.id.editTextEmail);
        editTextPassword = findViewById(R.id.editTextPassword);
        editTextPhone = findViewById(R.id.editTextPhone);
        editTextAge = findViewById(R.id.editTextAge);
        myRadioGroup = findViewById(R.id.myRadioGroup);
        sexTypeG = findViewById(R.id.sexTypeG);
        Student = findViewById(R.id.Student);
        Teacher = findViewById(R.id.Teacher);
        male = findViewById(R.id.male);
        female = findViewById(R.id.female);
        btn = findViewById(R.id.Registration);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The animation starts before validation, so the invalid path must dispose, reset
                // and revert it before returning.
                btn.startAnimation();
                if (!validateEmailPass()) {
                    btn.dispose();
                    btn.resetProgress();
                    btn.revertAnimation();
                    return;
                }
                SignUp(editTextEmail.getText().toString(),
                        editTextPassword.getText().toString());
            }
        });

        myRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup panel, int id) {
                // Student selects type 2 and the student image, and Teacher restores type 1 and
                // the professor image; any other id leaves both unchanged.
                if (id == Student.getId()) {
                    typeAccount = 2;
                    UrlImage = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/student.png?alt=media&token=YOUR_STUDENT_IMAGE_TOKEN";

                } else if (id == Teacher.getId()) {
                    typeAccount = 1;
                    UrlImage = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/professor.png?alt=media&token=YOUR_PROFESSOR_IMAGE_TOKEN";
                }

            }
        });

        sexTypeG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup panel, int id) {
                // Only the two known buttons change sexType; any other id keeps the current value.
                if (id == female.getId()) {
                    sexType = "Female";
                } else if (id == male.getId()) {
                    sexType = "Male";
                }
            }
        });
    }


    private void SignUp(String email, String password) {

        // The listener is bound to this activity, so it is dropped if the activity stops before
        // the task completes.
        firebaseAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {

                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = task.getResult().getUser();
                            // The verification email is requested without waiting for its result,
                            // and the record is written right away.
                            user.sendEmailVerification();
                            InsertUser(user.getUid());
                        } else {
                            // An existing email gets its own dialog; other failures show the
                            // exception's message.
                            if ("The email address is already in use by another account.".equals(task.getException().getMessage())) {
                                DialogExistEmail();
                            } else {
                                Toast.makeText(Registration.this, task.getException().getMessage(), Toast.LENGTH_LONG).show();
                            }
                            // Reverting the button here lets the user correct the form and try
                            // again.
                            btn.dispose();
                            btn.resetProgress();
                            btn.revertAnimation();
                        }

                    }
                });
    }

    private void InsertUser(String UserID) {

        // The form is read again at this point rather than when the button was clicked; age,
        // email, name and phone go in as text, together with the radio choices and the new uid.
        users = new User(editTextAge.getText().toString(), editTextEmail.getText().toString(),
                editTextName.getText().toString(), editTextPhone.getText().toString(), sexType,
                UserID, UrlImage, typeAccount, false, 0, 0);

        // The write is not awaited: the button is reset and Home is opened at once.
        databaseReference.child(UserID).setValue(users);
        btn.dispose();
        btn.resetProgress();
        btn.revertAnimation();


        Libs l = new Libs(Registration.this);
        l.updateToken(this);
        // Stores true for type 1 and false for type 2; e.g. choosing Student gives false, and
        // ProfileViewer reads this flag through isTeacher to decide whether the viewer may rate.
        l.setTeacher(!(users.getTypeAccount() == 2));

        Intent intent = new Intent(getApplicationContext(), Home.class);
        startActivity(intent);
        // Finishing removes the form, so back does not return to it.
        finish();
    }

    /**
     * Checks every field instead of stopping at the first failure, so all errors show at once; the
     * phone field has no check and may be empty.
     */
    private boolean validateEmailPass() {
        boolean valid = true;

        if (TextUtils.isEmpty(editTextName.getText().toString())) {
            editTextName.setError("مطلوب");
            valid = false;
        } else {
            editTextName.setError(null);
        }

        if (TextUtils.isEmpty(editTextEmail.getText().toString())) {
            editTextEmail.setError("مطلوب");
            valid = false;
        } else {
            // This is only a check that the text contains "@". Malformed addresses are rejected
            // later by Firebase, whose message is then shown.
            if (editTextEmail.getText().toString().contains("@")) {
                editTextEmail.setError(null);
            } else {
                editTextEmail.setError("البريد غير صالح");
                valid = false;
            }

        }
        if (TextUtils.isEmpty(editTextPassword.getText().toString())) {
            editTextPassword.setError("مطلوب");
            valid = false;
        } else {
            // Six or more characters pass, e.g. "abc123" passes and "abc12" gets the error.
            if (editTextPassword.getText().toString().length() >= 6) {
                editTextPassword.setError(null);
            } else {
                editTextPassword.setError("الرقم السري يجب ان يكون اكثر من 6 احرف");
                valid = false;
            }

        }
        if (TextUtils.isEmpty(editTextAge.getText().toString())) {
            editTextAge.setError("مطلوب");
            valid = false;
        } else {
            editTextAge.setError(null);
        }

        return valid;

    }

    private void DialogExistEmail() {


        // The dialog has only a dismiss button; SignUp's failure branch reverts the loading button
        // right after showing it.
        new AlertDialog.Builder(this)
                .setTitle("رسالة خطأ")
                .setMessage("هذا البريد موجود مسبقا")
                .setNegativeButton("الغاء", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

}
