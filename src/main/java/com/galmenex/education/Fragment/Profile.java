/*
 * Shows the signed-in user's profile from the database and lets the user edit single fields and
 * the profile photo. onCreateView stores the users reference, wires every view and listener in
 * inti, and then starts getDataProfile, whose persistent listener fills the text fields and hides
 * the shimmer once the user's record arrives. Long-pressing a field swaps its TextView for an edit
 * row; the row's button writes the value through Update, which sets one child under the user's
 * node. Long-pressing the photo opens the gallery with request code 200, and onActivityResult
 * uploads the picked image and saves its download URL through the same Update path. The listener
 * is removed in onDestroyView.
 */
package com.galmenex.education.Fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.galmenex.education.R;
import com.galmenex.education.helpers.FullScreenImageActivity;
import com.galmenex.education.helpers.Libs;
import com.galmenex.education.model.User;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Calendar;

public class Profile extends Fragment {
    View  view ;
    private TextView  username , email ,phone , address , bishop ;
    private EditText EditTextmail , EditTextPhone , EditTextAddress , EditTextBishop ;
    private LinearLayout EditeEmail , EditePhone ,EditeAddress , EditeBishop  ;

    private ImageButton bmaile , bPhone , bAddress ,bBishop ;
    private LinearLayout layoutl ;
    private  static  final  String TAG= "EmailPasswordAuth";
    /**
     * databaseReference holds the users node from Libs.getUserRef(); Update and getDataProfile
     * both address the current user as a child of it.
     */
    DatabaseReference databaseReference , databaseReference2;
    /**
     * Kept so onDestroyView can remove the same listener that getDataProfile added.
     */
    ValueEventListener profileListener;
    /**
     * The last user record read from the database; the photo click handler relies on it being set.
     */
    User users ;
    private ShimmerFrameLayout mShimmerViewContainer;
    private String ChildId;
    private StorageReference mStorage;
    ProgressDialog progressDialog;
    private static final int RESULT_OK=100 ;
    private CircleImageView profile ;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: inti must run before getDataProfile, because the data callback writes
        // into the views and the shimmer that inti looks up.
        view = inflater.inflate(R.layout.activity_profile, container, false);
        databaseReference = Libs.getUserRef();
        inti();
        getDataProfile();
        return view;
    }

    private void inti() {


        // The dialog is built once here and reused by every upload; it cannot be cancelled by the
        // user, so only the upload callbacks dismiss it.
        progressDialog=new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("جار رفع الصوره");
        Toast.makeText(getActivity(),"اطغط مطولا  علي البيانات للتعديل",Toast.LENGTH_LONG).show();

        profile=(CircleImageView)view.findViewById(R.id.profile);


        // A short tap opens the full-screen viewer and passes the user's name and image URL as
        // extras; the same URL goes under two keys.
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // users is null until the first database snapshot arrives, so a tap before the
                // profile loads does nothing.
                if (users == null)
                    return;
                Intent intent = new Intent(getActivity(), FullScreenImageActivity.class);
                intent.putExtra("nameUser", users.getName());
                intent.putExtra("urlPhotoUser", users.getUrlImage());
                intent.putExtra("urlPhotoClick", users.getUrlImage());
                startActivity(intent);


            }
        });


        // A long press starts photo selection instead of opening the viewer; returning true
        // consumes the event so the short-tap handler does not also fire.
        profile.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClickOnImageView();
                return true;
            }
        });

      mShimmerViewContainer = view.findViewById(R.id.shimmer_view_container);
        /// inti Edittext

        EditTextmail=(EditText)view.findViewById(R.id.EditTextmail) ;
        EditTextPhone = (EditText)view.findViewById(R.id.EditTextPhone) ;
        EditTextAddress = (EditText)view.findViewById(R.id.EditTextAddress) ;
        EditTextBishop = (EditText)view.findViewById(R.id.EditTextBishop) ;

        layoutl=(LinearLayout)view.findViewById(R.id.layoutl);
        // The content stays hidden until the first user record arrives, when getDataProfile shows
        // it and hides the shimmer.
        layoutl.setVisibility(View.GONE);

        username = (TextView)view.findViewById(R.id.username) ;
        username.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                return false;
            }
        });

        email = (TextView)view.findViewById(R.id.email) ;
        // Each long-press handler swaps the TextView for its edit row and copies the current text
        // into the EditText. The handler reads EditeEmail when it runs, not now, so it sees the
        // layout assigned further down in inti. Returning false leaves the event unconsumed.
        email.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
              email.setVisibility(View.GONE); /// أختفاء عنصر نصي
              EditTextmail.setText(email.getText().toString());
              EditeEmail.setVisibility(View.VISIBLE);
                return false;
            }
        });

        phone = (TextView)view.findViewById(R.id.phone) ;

        phone.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                phone.setVisibility(View.GONE); /// أختخفاء عنصر نصي
                EditePhone.setVisibility(View.VISIBLE);
                EditTextPhone.setText(phone.getText().toString());
                return false;
            }
        });

        address = (TextView)view.findViewById(R.id.address) ;

        address.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                address.setVisibility(View.GONE); /// أختخفاء عنصر نصي
                EditeAddress.setVisibility(View.VISIBLE);
                EditTextAddress.setText(address.getText().toString());
                return false;
            }
        });

        bishop=(TextView)view.findViewById(R.id.bishop) ;
        bishop.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                bishop.setVisibility(View.GONE); /// أختخفاء عنصر نصي
                EditeBishop.setVisibility(View.VISIBLE);
                EditTextBishop.setText(bishop.getText().toString());
                return false;
            }
        });


        // The edit rows are looked up here, after the long-press handlers above that show them;
        // those handlers only run after inti has returned.
        EditeEmail =(LinearLayout) view.findViewById(R.id.EditeEmail);
        EditePhone= (LinearLayout) view.findViewById(R.id.EditePhone);
        EditeAddress= (LinearLayout) view.findViewById(R.id.EditeAddress) ;
        EditeBishop = (LinearLayout) view.findViewById(R.id.EditeBishop) ;

        EditTextmail =(EditText)view.findViewById(R.id.EditTextmail) ;
        EditTextPhone = (EditText)view.findViewById(R.id.EditTextPhone) ;
        EditTextAddress = (EditText)view.findViewById(R.id.EditTextAddress) ;
        EditTextBishop = (EditText)view.findViewById(R.id.EditTextBishop) ;

        EditTextmail =(EditText)view.findViewById(R.id.EditTextmail) ;
        EditTextPhone = (EditText)view.findViewById(R.id.EditTextPhone) ;
        EditTextAddress = (EditText)view.findViewById(R.id.EditTextAddress) ;
        EditTextBishop = (EditText)view.findViewById(R.id.EditTextBishop) ;

        bmaile=(ImageButton)view.findViewById(R.id.bmaile);
        bmaile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                // The sign-in email is changed in Firebase Auth first, and only if that succeeds
                // is the same text written to the database and the edit row closed. On failure
                // nothing is written and the row stays open with a long toast.
                firebaseUser.updateEmail(EditTextmail.getText().toString())
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()){
                                    Update("email" , EditTextmail.getText().toString());
                                    email.setVisibility(View.VISIBLE);
                                    EditeEmail.setVisibility(View.GONE);
                                }
                                else {
                                    Toast.makeText(getActivity(),"فشل في تحديث البريد برجاء تاكد من صحة البريد الالكتروني ",Toast.LENGTH_LONG).show();

                                }
                            }
                        });


            }
        });


        bPhone = (ImageButton)view.findViewById(R.id.bPhone);
        bPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike email, the phone value is written without any check, and the row closes
                // at once, before the write's result is known.
                Update("phone", EditTextPhone.getText().toString());
                phone.setVisibility(View.VISIBLE);
                EditePhone.setVisibility(View.GONE);
            }
        });


        bAddress = (ImageButton)view.findViewById(R.id.bAddress);
        bAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address field is stored under the key "age", and setDataForTextView reads it
                // back through getAge, so the two stay paired.
                Update("age", EditTextAddress.getText().toString());
                address.setVisibility(View.VISIBLE);
                EditeAddress.setVisibility(View.GONE);
            }
        });

        bBishop = (ImageButton) view.findViewById(R.id.bBishop);
        bBishop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bishop field is stored under the key "sex" and shown again from getSex.
                Update("sex", EditTextBishop.getText().toString());
                bishop.setVisibility(View.VISIBLE);
                EditeBishop.setVisibility(View.GONE);
            }
        });

    }
/**
 * Uploads the picked image, then saves its URL. The dialog is shown before anything starts; the
 * file is put under Photos with the current time in milliseconds as its name. Only after putFile
 * succeeds is the download URL requested, and that URL is written through Update. One failure
 * handler serves both steps, so either failure dismisses the dialog and shows the exception
 * message.
 */
private void UploadeImage(Uri uri){
    progressDialog.show();

    mStorage = FirebaseStorage.getInstance().getReference();
    final Calendar calendar = Calendar.getInstance();
    final StorageReference filepath = mStorage.child("Photos").child(String.valueOf(calendar.getTimeInMillis()));
    final OnFailureListener failed = new OnFailureListener() {
        @Override
        public void onFailure(@NonNull Exception e) {
            if(getActivity()!=null && !getActivity().isDestroyed()){
                progressDialog.dismiss();
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    };
    filepath.putFile(uri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
        @Override
        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

            Task<Uri> urlTask = filepath.getDownloadUrl();
            urlTask.addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri uri) {



                    // The callback can arrive after the user has left the screen; checking the
                    // activity avoids dismissing a dialog attached to a destroyed window; the URL
                    // is saved either way. The same check guards the failure handler.
                    if(getActivity()!=null && !getActivity().isDestroyed())
                        progressDialog.dismiss();
                    Update("urlImage",uri.toString());
                }
            }).addOnFailureListener(failed);
        }
    }).addOnFailureListener(failed);
}

    /**
     * Opens the system picker for images from external storage; the request code 200 must match
     * the check in onActivityResult.
     */
    private void ClickOnImageView() {
        Intent intent=new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent,200);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only the gallery request code is handled, and a null data intent is ignored. The picked
        // image is shown at once from its local URI, before the upload has finished.
        if (requestCode == 200 && data != null) {
            Uri uri = data.getData();
            profile.setImageURI(uri);
            UploadeImage(uri);
        }
    }



    /**
     * Writes one string child under the current user's node. The toast shows once the write has
     * finished: the success text, or the error's message.
     */
    private void Update(String Key , String value){

        // The path is users, then the current uid from Libs.getUid(), then Key; for example
        // Update("phone", text) sets users/uid/phone. Each call writes one string and leaves the
        // other children alone.
        databaseReference.child(Libs.getUid()).child(Key).setValue(value).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // The completion can arrive after the fragment has detached, so the toast is
                // skipped when there is no activity.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), task.isSuccessful() ? "تم التعديل" : task.getException().getMessage(), Toast.LENGTH_LONG).show();
            }
        });
                                }

    private void getDataProfile() {
        // A persistent listener on the whole users node; every change by any user refires it and
        // refreshes these fields. It is removed when the view is destroyed.
        profileListener = databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    // A missing record gives null; the content then stays hidden behind the
                    // shimmer until the record arrives.
                    users = dataSnapshot.child(Libs.getUid()).getValue(User.class);
                    if (users == null)
                        return;

                    layoutl.setVisibility(View.VISIBLE);
                    mShimmerViewContainer.setVisibility(View.GONE);
                    mShimmerViewContainer.stopShimmer();
                    // The views are filled only after the content is shown; exceptions thrown
                    // while reading or filling are caught and printed, so one bad record does not
                    // crash the screen.
                    setDataForTextView(users);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This removes the listener from the same reference it was added to in getDataProfile, so
        // no callback reaches views that have been destroyed.
        databaseReference.removeEventListener(profileListener);
    }

    private void udaEmail(String email){



    }
    /**
     * Fills each TextView from the matching User getter; Picasso shows the man drawable while the
     * image loads.
     */
    private void setDataForTextView(User users) {

        username.setText(users.getName());
        email.setText(users.getEmail());
        phone.setText(users.getPhone());
        address.setText(users.getAge());
        bishop.setText(users.getSex());

        Picasso.get().load(users.getUrlImage()).placeholder(R.drawable.man).into(profile);



    }
}
