/*
 * Binds Request items into RecyclerView rows and runs the per-row actions that write to Firebase
 * Realtime Database. setRequests loads the input into both the full copy requestsTemp and the
 * shown list requests; filter rebuilds the shown list from the copy, and both end in updateUI,
 * which toggles the empty-state label. onBindViewHolder chooses menus, status text and buttons
 * from the request's status code (1 waiting for offers, 2 in progress, 3 done), fills the sender
 * name and photo from the users list, and attaches a nested Firebase-backed adapter for the
 * request's images. Confirming completion calls FinishOrder, which credits the teacher and marks
 * the request done.
 */
package com.galmenex.education.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.galmenex.education.R;
import com.galmenex.education.activities.AddRequest;
import com.galmenex.education.activities.ProfileViewer;
import com.galmenex.education.activities.RequestViewer;
import com.galmenex.education.holders.ImageHolder;
import com.galmenex.education.holders.RequestsHolder;
import com.galmenex.education.model.Request;
import com.galmenex.education.model.User;
import com.galmenex.education.model.imageModel;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RequestsAdapter extends RecyclerView.Adapter<RequestsHolder> {
    /**
     * Rows currently shown; getItemCount and onBindViewHolder read only this list.
     */
    ArrayList<Request> requests = new ArrayList<>();
    /**
     * Unfiltered copy of the last list given to setRequests. filter always starts from it, so one
     * search does not narrow the next.
     */
    private ArrayList<Request> requestsTemp = new ArrayList<>();
 /**
  * Known users; onBindViewHolder searches this list by sender id to get the display name and
  * photo.
  */
 private   ArrayList<User> users;
    private Libs libs;
    private  Activity activity;
    /**
     * Label shown when there are no rows; image binding also hides it.
     */
    TextView emptyText;

    public RequestsAdapter(Activity activity, ArrayList<User> users, TextView emptyText) {
        this.activity = activity;
        this.users = users;
        libs =new Libs(activity);
        this.emptyText = emptyText;
    }
    /**
     * Sets the label's visibility before notifying, so it matches the new list; an empty list
     * shows the label.
     */
    public void updateUI() {
        emptyText.setVisibility(requests.size() == 0 ? View.VISIBLE : View.GONE);
        notifyDataSetChanged();

    }
    @NonNull
    @Override
    public RequestsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so the RecyclerView adds the row itself; the explicit
        // layout params make each row full width and as tall as its content.
        RequestsHolder holder = new RequestsHolder(LayoutInflater.from(activity).inflate(R.layout.item_requst, parent, false));
        RecyclerView.LayoutParams l = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        holder.itemView.setLayoutParams(l);
        return holder;
    }

    /**
     * Both lists get their own copy of the input, so later changes to lis do not reach the
     * adapter, and filtering keeps the full set.
     */
    public void setRequests(ArrayList<Request> lis) {
        requests.clear();
        requests.addAll(lis);
        requestsTemp.clear();
        requestsTemp.addAll(lis);
        this.updateUI();
    }



 /**
  * An empty word restores every request. Otherwise both sides are lowercased for a substring test
  * on content, teacher id and subject; for example, the word Math keeps a request whose subject is
  * mathematics.
  */
 public void  filter(String word){
     requests.clear();
     if (word.isEmpty()){
         requests.addAll(requestsTemp);
     }else {
word=word.toLowerCase();
         for (Request r : requestsTemp){
             if (r.getContent().toLowerCase().contains(word)
            ||r.getTeachrID().toLowerCase().contains(word)
                     ||r.getSubject().toLowerCase().contains(word)
             ){
                 requests.add(r);
             }
         }

     }
     updateUI();
 }

    @Override
    public void onBindViewHolder(@NonNull final RequestsHolder holder, int position) {
        // okForOffer starts hidden on every bind and is shown only for an in-progress request
        // without a report when the user is not a teacher. The menu button is visible only to the
        // request's sender.
        final Request request = requests.get(position);
        holder.okForOffer.setVisibility(View.GONE);
        holder.threedots.setVisibility(Libs.getUid().equals(request.getSenderId()) ? View.VISIBLE : View.GONE);
        // Status 1: the sender may edit the request, which reopens AddRequest with the request and
        // statue 2, or delete it after a confirmation dialog.
        if (request.getStuatsOf() == 1) {
            holder.threedots.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu pop = new PopupMenu(activity, holder.threedots);
                    pop.getMenuInflater().inflate(R.menu.waiting_menu, pop.getMenu());
                    pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {

                                case R.id.edit:
                                    activity.startActivity(new Intent(activity, AddRequest.class).putExtra("request", request).putExtra("statue", 2));
                                    break;
                                case R.id.remove:
                                    AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                                    alertDialog.setTitle("تنبيه");
                                    alertDialog.setMessage("هل انت متاكد من مسح الطلب");
                                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "تاكيد", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Removes the whole Request/<id> node, including its
                                            // status and content.
                                            FirebaseDatabase.getInstance().getReference("Request").child(request.getRequestId()).removeValue();
                                            Toast.makeText(activity, "تمت الازالة بنجاح", Toast.LENGTH_LONG).show();
                                            dialog.dismiss();
                                        }
                                    });
                                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "الغاء", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    alertDialog.show();
                                    break;
                            }
                            return true;
                        }
                    });
                    pop.show();
                }
            });

            holder.statue.setText("بانتظار العروض");
        } else if (request.getStuatsOf() == 2) {
            holder.threedots.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu pop = new PopupMenu(activity, holder.threedots);
                    pop.getMenuInflater().inflate(request.isHaveProblem() ? R.menu.restore_menu : R.menu.remove_menu, pop.getMenu());
                    pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Built before the switch so both branches configure the same dialog.
                            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                            switch (item.getItemId()) {

                                case R.id.remove:
                                    alertDialog.setTitle("التواصل مع الادارة");
                                    alertDialog.setMessage("يرجى العلم انه لا يمكنك الابلاغ الا فى حالة التاخر عن الميعاد او تسليم العمل غير كامل على اى حال ان كنت مازلت تريد الابلاغ فنسعد دوما بمراجعة البلاغ لمساعدتك");

                                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "إرسال البلاغ", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Only the haveProblem flag changes and the status
                                            // stays 2. A row bound with this flag shows the review
                                            // text and keeps okForOffer hidden.
                                            FirebaseDatabase.getInstance().getReference("Request").child(request.getRequestId()).child("haveProblem").setValue(true);
                                            Toast.makeText(activity, "تم ارسال البلاغ بنجاح", Toast.LENGTH_LONG).show();
                                            dialog.dismiss();
                                        }
                                    });
                                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "اخفاء", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    alertDialog.show();
                                    break;
                                case R.id.restore:
                                    alertDialog.setTitle("تنبيه");
                                    alertDialog.setMessage("هل انت متاكد من إلغاء البلاغ");
                                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "تاكيد", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Clearing the flag brings back the in-progress text
                                            // and, for users who are not teachers, the completion
                                            // button on the next bind.
                                            FirebaseDatabase.getInstance().getReference("Request").child(request.getRequestId()).child("haveProblem").setValue(false);
                                            Toast.makeText(activity, "تم الغاء البلاغ بنجاح", Toast.LENGTH_LONG).show();
                                            dialog.dismiss();
                                        }
                                    });
                                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "تراجع", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    alertDialog.show();
                                    break;
                            }
                            return true;
                        }
                    });
                    pop.show();
                }
            });
            if (request.isHaveProblem()) {
                holder.statue.setText("جار مراجعة البلاغ");
            } else {
                holder.statue.setText("قيد التنفيذ");
                holder.okForOffer.setVisibility(libs.isTeacher() ? View.GONE : View.VISIBLE);
            }
        } else if (request.getStuatsOf() == 3) {
            // Status 3: no menu at all, and the status text names the teacher who completed the
            // request.
            holder.threedots.setVisibility(View.GONE);
            holder.statue.setText(String.format("تم التنفيذ بواسطة : %s", request.getTeacharName()));

        }
        // Overwrites the request's stored photo and sender name with the matching user's values.
        // With no match the request keeps its own; with several matches the last one wins.
        for (User user : users) {
            if (request.getSenderId().equals(user.getUserId())) {
                request.setPhoto_img(user.getUrlImage());
                request.setSenderName(user.getName());
            }
        }
        // Picasso shows the man drawable until the image loads.
        Picasso.get().load(request.getPhoto_img()).placeholder(R.drawable.man).into(holder.user_image);
        holder.name.setText(request.getSenderName());
        holder.Content.setText(request.getContent());
        holder.Subject.setText(request.getSubject());

        holder.date.setText(converteTimestamp(request.getDate()));


        // The listener is attached for every status, but the button is visible only in the
        // in-progress case described above.
        holder.okForOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(activity);
                dialog.setContentView(R.layout.dialog_acc);

                TextView namuser = (TextView) dialog.findViewById(R.id.name);
                TextView priceHint = (TextView) dialog.findViewById(R.id.amount);
                TextView message = (TextView) dialog.findViewById(R.id.Messages);
                message.setText("هل قام :" + request.getTeacharName());
                namuser.setText("بتنفيذ الخدمة وتريد ارسال التكلفة التي قيمته");
                // Appending an empty string turns the float price into text, for example 100.0.
                priceHint.setText(request.getPrice() + "");

                // The confirm action is the view with id btn_no; it pays the teacher and closes
                // the dialog.
                Button btnOk = (Button) dialog.findViewById(R.id.btn_no);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the teacher id as the account to read. FinishOrder writes to
                        // request.getTeachrID(), so the read and the write reach the same user.
                        FinishOrder(request.getPrice(),request.getTeachrID(), request);
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
        // Any status other than 1 shows follow request. Status 1 shows send offer to teachers and
        // latest offers to everyone else.
        holder.CommentBu.setText(request.getStuatsOf() != 1 ? "متابعة الطلب" : (libs.isTeacher() ? "ارسال عرض" : "احدث العروض"));
        holder.CommentBu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, RequestViewer.class).putExtra("request", request));
            }
        });
        // Nested horizontal list for the request's images, rebuilt on each bind.
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        holder.recyclerView.setHasFixedSize(true);
        GetAllImage(request.getRequestId(), holder.recyclerView);


        holder.user_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ProfileViewer.class);
                intent.putExtra("id", request.getSenderId());
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Parses the stored epoch milliseconds and formats them relative to now; a time 3 hours back
     * reads like 3 hours ago, and the seconds resolution lets gaps under a minute show in seconds.
     * Non-numeric text throws NumberFormatException.
     */
    private CharSequence converteTimestamp(String s) {
        return DateUtils.getRelativeTimeSpanString(Long.parseLong(s), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
    }

    private void GetAllImage(String requestId, RecyclerView recyclerView) {
        // Listens to imageRequest/<requestId>, maps each child to imageModel, and creates one
        // ImageHolder per child from item_image_post.
        FirebaseRecyclerAdapter<imageModel, ImageHolder> firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<imageModel, ImageHolder>(imageModel.class,
                R.layout.item_image_post,
                ImageHolder.class,
                FirebaseDatabase
                        .getInstance()
                        .getReference("imageRequest")
                        .child(requestId)
        ) {
            @Override
            protected void populateViewHolder(final ImageHolder imageViewHolder, final imageModel model, int i) {
                // Any loaded image hides the shared empty label.
                emptyText.setVisibility(View.GONE);

                Picasso.get()
                        .load(model.getUrlImage())
                        .placeholder(R.drawable.man)
                        .into(imageViewHolder.imageView);
                imageViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Opens FullScreenImageActivity. The extras nameUser and urlPhotoUser both
                        // carry the image name, and urlPhotoClick carries the image URL.
                        Intent intent = new Intent(activity, FullScreenImageActivity.class);
                        intent.putExtra("nameUser", model.getNameImage());
                        intent.putExtra("urlPhotoUser", model.getNameImage());
                        intent.putExtra("urlPhotoClick", model.getUrlImage());
                        activity.startActivity(intent);



                    }
                });


            }//end populate image
        };//end Firebase image


        // A recycled row still holds the adapter from the request it showed before. cleanup
        // detaches that adapter's database listener before the new adapter replaces it, so
        // listeners do not pile up across binds.
        if (recyclerView.getAdapter() != null) ((FirebaseRecyclerAdapter) recyclerView.getAdapter()).cleanup();
        recyclerView.setAdapter(firebaseRecyclerAdapter);
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }



    /**
     * Reads the teacher's balance once, adds the price minus the app's share, and writes the new
     * balance back, then sets the request's status to 3. For example, price 100 and balance 50
     * give 85 + 50 = 135.
     */
    private void FinishOrder(final float price, final String userId, final Request request) {
        Libs.getUserRef().child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                float balanceUser = dataSnapshot.child("balanceUser").getValue(Float.class);
                final float newBalance = Libs.getPercent(price) + balanceUser;
                Libs.getUserRef().child(request.getTeachrID()).child("balanceUser").setValue(newBalance);

                Toast.makeText(activity, "تهانينا تم اتمام الطلب بنجاح", Toast.LENGTH_LONG).show();
                // The status is written only after the balance write has been issued; the two are
                // separate writes.
                FirebaseDatabase.getInstance().getReference("Request").child(request.getRequestId()).child("stuatsOf").setValue(3);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // When the read is cancelled, neither the balance nor the status changes.
                Toast.makeText(activity, "عفوا حدث خطا ما", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
