/*
 * Lets the user top up their account in one of two ways. A bank transfer needs a receipt photo,
 * taken with the camera or picked from files. The photo is uploaded to Firebase Storage, and once
 * its download URL is known a Deposit record is written under Money/Deposit. A PayPal request is
 * written directly under Money/PayPal. Both records are keyed by a push key that is also stored as
 * their id. The imageSelected flag, set in onActivityResult, gates the deposit path, and one
 * shared progress dialog covers the upload steps. GetMessage fills the instruction texts from the
 * Info node.
 */
package com.galmenex.education.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galmenex.education.R;
import com.galmenex.education.helpers.Libs;
import com.galmenex.education.model.Deposit;
import com.galmenex.education.model.PayPal;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

public class DepositFragment extends Fragment implements View.OnClickListener {

    /**
     * Gallery and camera use different request codes, but onActivityResult treats both results the
     * same way.
     */
    private static final int IMAGE_GALLERY_REQUEST = 1;
    ImageView imageView;
    FirebaseStorage storage;
    StorageReference storageReference;
    View view;
    public ProgressDialog progressDialog;
    DatabaseReference databaseReference;
    TextInputEditText accountNumber, amount, PayBalEmail, amountPayBal;
    Button addDeposit, addPayPal;
    LinearLayout Dep, Pay;
    RadioGroup myRadioGroup;
    TextView paypalEmail,DepositMsg;

    /**
     * Set only in onActivityResult once an image is shown in imageView; the deposit button refuses
     * to upload while it is false.
     */
    boolean imageSelected = false;
    int TAKE_PHOTO_CODE = 0;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view= inflater.inflate(R.layout.deposit,container,false);

        // The radio listener only needs the inflated view, so it can be wired before inti.
        ChackRadioButton();
        inti();
        // Its callback writes to paypalEmail and DepositMsg, which inti looks up first.
        GetMessage();
        return view;
    }

    private void ChackRadioButton() {
        Dep=view.findViewById(R.id.Dep);
        Pay=view.findViewById(R.id.Pay);

        myRadioGroup = view.findViewById(R.id.myRadioGroup);
        myRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.Deposit) {
                    Dep.setVisibility(View.VISIBLE);
                    Pay.setVisibility(View.GONE);

                }
                else if(checkedId == R.id.Paypal) {
                    Dep.setVisibility(View.GONE);
                    Pay.setVisibility(View.VISIBLE);

                }

            }
        });
    }
    private void inti() {

        databaseReference = FirebaseDatabase.getInstance().getReference("Money");

        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();
        accountNumber = (TextInputEditText) view.findViewById(R.id.accountNumber);
        amount = (TextInputEditText) view.findViewById(R.id.amount);
        PayBalEmail = (TextInputEditText) view.findViewById(R.id.PayBalEmail);
        amountPayBal = (TextInputEditText) view.findViewById(R.id.amountPayBal);
        imageView = (ImageView) view.findViewById(R.id.imageView);
        imageView.setOnClickListener(this);
        addDeposit = (Button) view.findViewById(R.id.addDeposit);
        addPayPal = (Button) view.findViewById(R.id.addPayPal);
        paypalEmail = (TextView) view.findViewById(R.id.paypalEmail);
        DepositMsg = (TextView) view.findViewById(R.id.DepositMsg);
        addPayPal.setOnClickListener(this);
        addDeposit.setOnClickListener(this);

    }
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.imageView:

                showPopupMenu();

                break;
            case R.id.addDeposit:
                if (validateFormDeposit()) {

                    // A valid amount alone isn't enough for a transfer; a receipt image must also
                    // have been chosen.
                    if (imageSelected)
                        sendFileFirebase();
                    else
                        Toast.makeText(getActivity(),"من فضلك اضف صورة الحواله",Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.addPayPal:
                if (validateFormPayPal()) {
                    sendPayPal();
                }
                break;

        }
    }

    private void sendPayPal() {
        // The write below is not awaited, so the dialog is shown and hidden within this call and
        // the confirmation toast appears before the write completes.
        showProgressDialog();
        String id = databaseReference.push().getKey();
        // Validation has excluded empty text and a lone ".", which Float.valueOf would reject.
        float amount = Float.valueOf(amountPayBal.getText().toString());
        PayPal payPal = new PayPal(amount,PayBalEmail.getText().toString(),id, Libs.getUid(),""+ Calendar.getInstance().getTimeInMillis());
        // Written at Money/PayPal/<id>; the same id is also stored inside the PayPal record.
        databaseReference.child("PayPal").child(id).setValue(payPal);
        Toast.makeText(getActivity(),"تم ارسال طلبك للمراجعه من قبل مدير التطبيق",Toast.LENGTH_LONG).show();

        hideProgressDialog();
    }

    private void showPopupMenu() {

        PopupMenu popupMenu = new PopupMenu(getActivity(), imageView);
        popupMenu.getMenuInflater().inflate(R.menu.menuimagedeposit, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            // Returns true for every item to mark the click as handled; ids other than camera and
            // fromFiles do nothing.
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {

                    case R.id.camera:
                        photoCameraIntent();
                        break;
                    case R.id.fromFiles:
                        photoGalleryIntent();
                        break;
                }

                return true;
            }
        });

        popupMenu.show();
    }

    /**
     * Only the amount is required; the account number may be empty.
     */
    private boolean validateFormDeposit() {

        boolean valid = true;

        if (TextUtils.isEmpty(amount.getText().toString()) || amount.getText().toString().equals(".")) {
            amount.setError("برجاء ادخال قيمة الحواله");
            valid = false;
        } else {
            amount.setError(null);
        }

        return valid;


    }
    /**
     * Every field is checked even after one fails, so all empty fields show their error at once.
     */
    private boolean validateFormPayPal() {

        boolean valid = true;
        if (TextUtils.isEmpty(PayBalEmail.getText().toString())) {
            PayBalEmail.setError("برجاء ادخال البريد حساب البيبال");
            valid = false;
        } else {
            PayBalEmail.setError(null);

        }
        if (TextUtils.isEmpty(amountPayBal.getText().toString()) || amountPayBal.getText().toString().equals(".")) {
            amountPayBal.setError("برجاء ادخال المبلغ");
            valid = false;
        } else {
            amountPayBal.setError(null);
        }

        return valid;
    }
    private void photoCameraIntent() {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

         // With no output Uri given, the camera app returns a small thumbnail Bitmap in the result
         // extras under "data", which onActivityResult handles.
         startActivityForResult(takePictureIntent,TAKE_PHOTO_CODE);

    }

    private void photoGalleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "select_picture_title"), IMAGE_GALLERY_REQUEST);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled results and other request codes leave the image and the flag unchanged.
        if (resultCode == Activity.RESULT_OK && (requestCode == IMAGE_GALLERY_REQUEST || requestCode == TAKE_PHOTO_CODE)) {

            if (data!=null) {

                // A gallery pick arrives as a Uri; a camera thumbnail arrives as a Bitmap extra,
                // so both shapes are accepted.
                if (data.getData()!=null) {
                    imageView.setImageURI(data.getData());
                    imageSelected = true;
                }
                else if (data.getExtras()!=null && data.getExtras().get("data") instanceof Bitmap) {
                    imageView.setImageBitmap((Bitmap) data.getExtras().get("data"));
                    imageSelected = true;
                }
                else imageSelected =false;
            }
            else {
                // With no result data the flag keeps its earlier value.
                Toast.makeText(getContext(),"تاكد من ان صيغة الصوره مدعومه",Toast.LENGTH_SHORT).show();
            }


        }
    }

    /**
     * Compresses to JPEG at quality 50 in memory; the bytes are what gets uploaded.
     */
    public static byte[]BitmapToBytes(Bitmap bitmap){

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG,50,byteArrayOutputStream);
        byte[]data = byteArrayOutputStream.toByteArray();
        return data;
    }
    private void sendFileFirebase() {

        showProgressDialog();
        // One push key ties the Storage file name (img_<key>) to the database record's child name
        // and id.
        final String id = databaseReference.push().getKey();
        final String photoName = "img_" + id;
        // The cast assumes imageView holds a BitmapDrawable, which the imageSelected check before
        // this call is there to ensure.
        BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
        Bitmap bitmap = drawable.getBitmap();
        final StorageReference filepath = storageReference.child("imageDeposit").child(photoName);

        // A failed upload or download URL hides the dialog and shows the error text.
        final OnFailureListener failed = new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                hideProgressDialog();
                Toast.makeText(getActivity(), "عفوا حدث خطا ما", Toast.LENGTH_SHORT).show();

            }
        };
        // Two steps run in order: upload the bytes, then request the file's download URL. Only
        // after both succeed is the record written, and a failure at either step goes to the same
        // listener.
        filepath.putBytes(BitmapToBytes(bitmap)).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                filepath.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {

                        // The amount and account number are read when the URL arrives, so they
                        // reflect the fields at that moment.
                        float amounts = Float.valueOf(amount.getText().toString());
                        Deposit deposit = new Deposit(amounts,"",accountNumber.getText().toString(),uri.toString(), id, Libs.getUid(),""+ Calendar.getInstance().getTimeInMillis());
                        databaseReference.child("Deposit").child(id).setValue(deposit);

                        hideProgressDialog();
                        Toast.makeText(getActivity(),"تم ارسال طلبك للمراجعه من قبل مدير التطبيق",Toast.LENGTH_LONG).show();
                    }
                }).addOnFailureListener(failed);

            }
        }).addOnFailureListener(failed);
    }
    public void showProgressDialog() {
        // Created lazily on first use and reused afterwards, always with the same transfer-sending
        // message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("جاري ارسال الحواله..");
            progressDialog.setIndeterminate(true);
        }
        progressDialog.show();
    }
    public void GetMessage() {

        // Reads the Info node once; each of its two children is optional, and a missing one leaves
        // that text as the layout set it.
        FirebaseDatabase.getInstance().getReference("Info").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.hasChild("paypalEmail")){

                    String paypalE = dataSnapshot.child("paypalEmail").getValue(String.class);

                    paypalEmail.setText(String.format("يمكنك ارسال المبلغ الذى تريد شحنه لهذا الايميل %s ثم كتابة التفاصيل ادناه", paypalE));

                }
                if (dataSnapshot.hasChild("DepositMsg")){
                    DepositMsg.setText(dataSnapshot.child("DepositMsg").getValue(String.class));

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
    public void hideProgressDialog() {
        // Safe to call when no dialog was created or it is already hidden, so repeated calls do
        // nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
