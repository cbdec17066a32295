/*
 * Creates a new request or edits an existing one, depending on the intent extra "statue": 1 (the
 * default) creates, 2 edits the Request passed as the "request" extra. A list bound live to the
 * Services node lets the user pick a priced service, which fills the subject and sets price and
 * typeRequest; cancel undoes that choice. Images picked from the gallery are appended to imageList
 * after a fixed placeholder entry. On submit in create mode, UploadImages stores each picked image
 * and records it under imageRequest, and only its completion callback writes the Request. A value
 * listener keeps the static users field filled, and create mode is blocked until it has data.
 */
package com.galmenex.education.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galmenex.education.Fragment.Requests;
import com.galmenex.education.R;
import com.galmenex.education.helpers.Libs;
import com.galmenex.education.holders.AddImagesHolder;
import com.galmenex.education.holders.ItemClickLis;
import com.galmenex.education.holders.RecyclerViewClickListener;
import com.galmenex.education.holders.ServicesHolder;
import com.galmenex.education.model.Request;
import com.galmenex.education.model.ServicesModel;
import com.galmenex.education.model.User;
import com.galmenex.education.model.imageModel;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AddRequest extends AppCompatActivity {
   /**
    * Price of the chosen service, 0 when none is chosen; it is stored in the new Request.
    */
   public float price = 0;
    private AddImagesHolder adapter;
    TextView Price;
    LinearLayout LinearModel;
    Button on;
    TextView cancel;
    ProgressBar pbHeaderProgress;
    /**
     * Static and filled asynchronously by the users listener; it stays null until the first
     * snapshot arrives.
     */
    public static User users;
    ValueEventListener usersListener;
  /**
   * Entry 0 is always the placeholder added by prepareImageList; later entries are content URI
   * strings from the gallery picker.
   */
  private   List<String> imageList = new ArrayList<>();
   /**
    * 1 by default and after cancel, 2 after a service item is tapped; stored in the new Request.
    */
   public int typeRequest = 1;

    FirebaseAuth firebaseAuth;
    StorageReference mStorage;
    DatabaseReference images;

    TextInputEditText subject, content;
    Request request;
    Requests requestFragment;
    DatabaseReference ServicesTable;
    LinearLayoutManager layoutManager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_request);
        // This runs before subject is looked up further down, but its handlers only use subject
        // when tapped, by which time it is set.
        viewServicesTable();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Only edit mode uses this; there it must be non-null, because its getters fill the fields
        // below.
        request = (Request) getIntent().getSerializableExtra("request");
        final int typeReason = getIntent().getIntExtra("statue", 1);
        requestFragment = new Requests();
        firebaseAuth = FirebaseAuth.getInstance();

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter is given the same list instance, so entries added in onActivityResult show
        // up after notifyDataSetChanged.
        adapter = new AddImagesHolder(imageList);
        recyclerView.setAdapter(adapter);
        // A tap on any image item, including the placeholder, opens the gallery picker.
        adapter.setClickListener(new RecyclerViewClickListener()  {
            @Override
            public void onClick(View v, int pos) {
                ClickOnImageView();
            }
        });
        prepareImageList();
        getUserInformatiom(Libs.getUid());
        subject = findViewById(R.id.subject);
        content = findViewById(R.id.content);
        on = findViewById(R.id.on);
        on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null text counts as empty, so it fails the check below.
                final String subjectText = subject.getText() != null ? subject.getText().toString() : "";
                final String contentText = content.getText() != null ? content.getText().toString() : "";

                if (subjectText.isEmpty() || contentText.isEmpty()) {
                    Toast.makeText(AddRequest.this, "تاكد من تعبئة جميع الخانات", Toast.LENGTH_SHORT).show();

                } else if (typeReason == 1 && users == null) {
                    Toast.makeText(AddRequest.this, R.string.home_loading, Toast.LENGTH_SHORT).show();
                } else if (typeReason == 1) {
                    // The client-generated push key serves as both the request id and the image
                    // node key, so a request and its images share it.
                    final String key = FirebaseDatabase.getInstance().getReference("Request").push().getKey();
                    // The timestamp is the current time in milliseconds stored as a string;
                    // typeRequest and price take whatever service choice is in force at the moment
                    // of the tap.
                    Request request = new Request(users.getName(), users.getUserId(), subjectText, contentText, Calendar.getInstance().getTime().getTime() + "", key, 1, users.getUrlImage(), users.getName(), users.getTypeAccount(),typeRequest,price,"d","d","d",false);
                    UploadImages(key, new OnFinishListener() {
                        @Override
                        public void OnFinish() {
                            // This writes the local Request captured above, not the field, and
                            // does so only after all uploads have been handled.
                            FirebaseDatabase.getInstance().getReference("Request").child(key).setValue(request);
                            Toast.makeText(AddRequest.this, "تم اضافة الطلب بنجاح", Toast.LENGTH_LONG).show();
                            AddRequest.this.finish();
                        }
                    });

                } else if (typeReason == 2) {
                    // Edit mode writes the two fields separately and closes the screen without
                    // waiting for the writes to finish.
                    Update("subject", subjectText);
                    Update("content", contentText);

                    Toast.makeText(AddRequest.this, "تم التحديث بنجاح", Toast.LENGTH_LONG).show();
                    AddRequest.this.finish();
                }
            }
        });

        // In edit mode the image list is hidden, so images cannot be added or changed.
        if (typeReason == 2) {
            on.setText("تحديث الطلب");
            subject.setText(request.getSubject());
            content.setText(request.getContent());
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void viewServicesTable() {
        pbHeaderProgress = findViewById(R.id.pbHeaderProgress);
        Price=findViewById(R.id.Price);
        cancel=findViewById(R.id.cancel);
        LinearModel=findViewById(R.id.LinearModel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears the chosen service from both the screen and the fields sent with
                // the request.
                subject.setText("");
                Price.setText("");
               typeRequest = 1;
               price = 0;
                LinearModel.setVisibility(View.GONE);
            }
        });
        ServicesTable = FirebaseDatabase.getInstance().getReference("Services");

        RecyclerView services_recyclerView = (RecyclerView) findViewById(R.id.RecyclerView);
        services_recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        // Reverse layout together with stack-from-end shows the Services children in reverse
        // order, so the last child appears first.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        services_recyclerView.setLayoutManager(layoutManager);
        // The adapter keeps listening to the Services node until cleanup is called in onDestroy.
        FirebaseRecyclerAdapter<ServicesModel, ServicesHolder>adapter = new FirebaseRecyclerAdapter<ServicesModel, ServicesHolder>(
                ServicesModel.class, R.layout.servier_item, ServicesHolder.class, ServicesTable) {
            @Override
            protected void populateViewHolder(final ServicesHolder servicesHolder, final ServicesModel servicesModel, int i) {

                servicesHolder.nameService.setText(servicesModel.getServicesName());
                servicesHolder.priceService.setText(servicesModel.getServicesPrice() + "  ريال سعودي");
                servicesHolder.setItemClickLis(new ItemClickLis() {
                    @Override
                    public void onClick(View view, int position, boolean islongClick) {
                        LinearModel.setVisibility(View.VISIBLE);
                        Price.setText(servicesModel.getServicesPrice());
                        // The service price string must parse as a float, for example "150" gives
                        // 150.0.
                        price=Float.parseFloat(servicesModel.getServicesPrice());
                        subject.setText(servicesModel.getServicesName());
                        typeRequest = 2;
                    }

                });
                // The spinner hides when the first item is bound, so it stays visible if Services
                // is empty.
                pbHeaderProgress.setVisibility(View.GONE);
            }
        };
        services_recyclerView.setAdapter(adapter);
    }



    /**
     * Uploads every picked image and calls onFinishListener once when all of them have been
     * handled.
     */
    private void UploadImages(final String key, final OnFinishListener onFinishListener) {
        // the first entry is the "add image" placeholder, so only later entries are uploaded
        if (imageList.size() == 1 ){
            // There is nothing to upload, so the request is saved at once without showing the
            // dialog.
            onFinishListener.OnFinish();
        return; }
        final ProgressDialog   dialog = new ProgressDialog(AddRequest.this);
        dialog.setMessage("جار رفع الصور");
        dialog.show();

        // Index 0 is the placeholder: it is skipped and counts as done. Each upload's callback adds
        // one to done, and the one that brings it to the list size ends the step, whichever upload
        // finishes last.
        final int[] done = {1};
        for (int index = 1; index < imageList.size(); index++) {
            mStorage = FirebaseStorage.getInstance().getReference();
            final Calendar calendar = Calendar.getInstance();

           // File names come from the current time in milliseconds and the entry's index, since the
           // loop starts every upload within the same millisecond.
           final String nameImage = "img_" + calendar.getTimeInMillis() + "_" + index;
           // Each image is stored under Photos/ with its generated name.
           final StorageReference filepath = mStorage.child("Photos").child(nameImage);
            filepath.putFile(Uri.parse(imageList.get(index))).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    filepath.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            // Each image record goes under imageRequest/key/imageKey and holds its
                            // name, download URL, request key and its own key.
                            images = FirebaseDatabase.getInstance().getReference("imageRequest");
                            String imageKey = images.push().getKey();
                            imageModel modelImages = new imageModel(nameImage, uri.toString(), key,imageKey);
                            images.child(key).child(imageKey).setValue(modelImages);

                            // With the placeholder and two images the size is 3: done goes from 1
                            // to 2 to 3, and whichever image finishes second ends the step.
                            if (++done[0] == imageList.size()){
                                dialog.dismiss();
                                onFinishListener.OnFinish();
                            }


                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {

                            // A failed URL lookup still counts as done, so the request is still
                            // saved.
                            if (++done[0] == imageList.size()){
                             dialog.dismiss();
                                onFinishListener.OnFinish();
                            }
                        }
                    });
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // If an upload fails, the dialog closes and the exception's message is shown.
                    dialog.dismiss();
                    Toast.makeText(AddRequest.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }

    }
    /**
     * Called when UploadImages has handled every picked image.
     */
    public interface OnFinishListener {
        void OnFinish();
    }

    private void prepareImageList() {
        // This is the first entry, which UploadImages skips.
        imageList.add("https://static.thenounproject.com/png/187803-200.png");
    }
  private void ClickOnImageView(){
      // Request code 200 is the one onActivityResult checks for.
      startActivityForResult(new Intent(Intent.ACTION_PICK ,MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 200);
  }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any other outcome, such as a cancelled pick with null data, another request code or an
        // exception, shows the error toast.
        boolean done = false;
        try {
            if (requestCode == 200 && data != null && data.getData() != null) {

                Uri uri = data.getData();
                imageList.add(uri.toString());
                adapter.notifyDataSetChanged();
                done = true;
            }
        } catch (Exception e) {
        }

        if (!done) {
            Toast.makeText(AddRequest.this, "خطا اثناء تحديد الصوره", Toast.LENGTH_SHORT).show();
        }
    }

    private void getUserInformatiom(final String uid) {
        // Loads the whole users node and takes this uid's child. The listener keeps users current
        // whenever that node changes, until the screen is destroyed.
        usersListener = Libs.getUserRef().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    // A missing child makes users null; if conversion throws, users keeps its
                    // previous value.
                    users = dataSnapshot.child(uid).getValue(User.class);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Writes one field of Request/requestId, so the request's other fields are left as they are.
     */
    private void Update(String filde, String data) {
        FirebaseDatabase.getInstance().getReference("Request").child(request.getRequestId()).child(filde).setValue(data);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both live listeners are detached here: the users node listener and the services adapter.
        Libs.getUserRef().removeEventListener(usersListener);
        ((FirebaseRecyclerAdapter) ((RecyclerView) findViewById(R.id.RecyclerView)).getAdapter()).cleanup();
    }
}
