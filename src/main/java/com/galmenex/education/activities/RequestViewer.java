/*
 * Shows one request, passed in the launching Intent under "request", together with the offers
 * (Comment records) posted on it, and lets the viewer send, edit, delete or accept offers.
 * onCreate starts two listeners on the user node: one fills allUsers for sender names and photos,
 * and one keeps the static user current. The adapter's constructor starts a third listener, on
 * Comments filtered by requestId, and onDestroy removes all three. Sending writes a new Comments
 * child and, when an edit is pending, then deletes the old one. Accepting reads the balance once,
 * deducts the price, marks the request status 2 and closes the screen.
 */
package com.galmenex.education.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galmenex.education.R;
import com.galmenex.education.chat.ChatActivity;
import com.galmenex.education.helpers.Libs;
import com.galmenex.education.holders.CommentViewHolderReq;
import com.galmenex.education.model.Comment;
import com.galmenex.education.model.Request;
import com.galmenex.education.model.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RequestViewer extends AppCompatActivity {
    /**
     * Static, so it is shared by every instance of this screen. It starts as an empty User whose
     * id is null until userListener delivers a snapshot, and the AddComment handler checks for
     * that.
     */
    public static User user;
    /**
     * Rebuilt in full by loadUsers on every change to the user node; getSender scans it to resolve
     * an offer's author.
     */
    ArrayList<User> allUsers;
    TextView statue,after;
    Button AddComment;
    LinearLayoutManager layoutManager;
    LinearLayout coordinatorLayout;
    DatabaseReference databaseReferenceUser, databaseReferenceT;
    RecyclerView RecyclerViewForItems;
    /**
     * Id of the offer being edited. It is empty for a new offer, set by the edit menu item, and
     * cleared by SendComment after the old record is deleted.
     */
    String toRemove = "";
    public Home home;
    String currentDateandTime;
    Request request;
    TextInputEditText Comment, DateLine, Price;
    LinearLayout served;
    /**
     * True when the signed-in user is the one who posted the request; it drives the heading text
     * and whether the send form is hidden.
     */
    boolean iSender;
    ProgressBar pbHeaderProgress;
    ProgressDialog progressDialog;
    /**
     * Kept in fields so onDestroy can detach each listener; otherwise they would keep firing after
     * the screen closes.
     */
    ValueEventListener usersListener, userListener, commentsListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.request_viewer);
        allUsers = new ArrayList<>();
        loadUsers();
        user = new User();
        home = new Home();
        progressDialog = new ProgressDialog(this);
        // Until this listener's first callback arrives, user has a null id, so a tap on AddComment
        // only shows a loading toast.
        getUserInformatiom(Libs.getUid());
        // The request must be present: iSender, the type check and the adapter all dereference it
        // in this method.
        request = (Request) getIntent().getSerializableExtra("request");
        served = findViewById(R.id.served);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        pbHeaderProgress = findViewById(R.id.pbHeaderProgress);
        currentDateandTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Comment = findViewById(R.id.Comment);
        DateLine = findViewById(R.id.DateLine);
        Price = findViewById(R.id.Price);
        AddComment = findViewById(R.id.AddComment);
        AddComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the user record is still loading, no offer is sent. Otherwise all three
                // fields must be non-empty before SendComment runs.
                if (user.getUserId() == null) {
                    Toast.makeText(RequestViewer.this, R.string.home_loading, Toast.LENGTH_SHORT).show();
                } else if (validateForm()) {
                    SendComment();
                }
            }
        });

        RecyclerViewForItems = findViewById(R.id.RecyclerView);
        RecyclerViewForItems.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        // With reverse layout, position 0 is drawn at the bottom and the last position at the top.
        // Because the sort places the viewer's own offers last, they appear at the top.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        RecyclerViewForItems.setLayoutManager(layoutManager);
        after= findViewById(R.id.after);
        // Every edit of Price updates the after label with the amount left once the app commission
        // is taken off.
        setAfterListener(Price, after);
        iSender = Libs.getUid().equals(request.getSenderId());
        statue = findViewById(R.id.textView);
        served.setVisibility(View.GONE);
        // Type 2 requests carry a fixed price, so Price is pre-filled from the request and
        // disabled, and its click handler only shows a toast saying the price cannot be changed.
        if (request.getTypeRequest() == 2) {
            Price.setText(request.getPrice() + "");
            Price.setEnabled(false);
            Price.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(RequestViewer.this, "لا يمكنك تعديل سعر الخدمه هذا السعر محدد مسبقا", Toast.LENGTH_LONG).show();
                }
            });
        }
        // The adapter's database callback writes to statue, served and pbHeaderProgress, so those
        // views are looked up before this line.
        RecyclerViewForItems.setAdapter(new CommentsAdapter(request));

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Libs.getUserRef().removeEventListener(usersListener);
        Libs.getUserRef().removeEventListener(userListener);
        // Rebuilds the same path, orderByChild and equalTo query used to register commentsListener
        // in the adapter.
        FirebaseDatabase.getInstance().getReference("Comments").orderByChild("requestId").equalTo(request.getRequestId()).removeEventListener(commentsListener);
    }

    /**
     * Listens to the whole user node and copies out the child for uid. If that child is missing,
     * user keeps its previous value; mapping errors are printed and ignored.
     */
    private void getUserInformatiom(final String uid) {
        userListener = Libs.getUserRef().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    if (dataSnapshot.hasChild(uid))
                        user = dataSnapshot.child(uid).getValue(User.class);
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
     * Holds the visible offers for one request. Its constructor attaches the live Comments query,
     * and each snapshot replaces the list, re-sorts it, updates the heading and form visibility,
     * and redraws.
     */
    public class CommentsAdapter extends RecyclerView.Adapter<CommentViewHolderReq> {
        Request request;
        ArrayList<Comment> comments;

        CommentsAdapter(final Request request) {
            this.request = request;
            comments = new ArrayList<>();
            commentsListener = FirebaseDatabase.getInstance().getReference("Comments").orderByChild("requestId").equalTo(request.getRequestId()).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Each snapshot replaces the whole list. Clearing first keeps earlier entries
                    // from being doubled.
                    pbHeaderProgress.setVisibility(View.GONE);
                    comments.clear();
                    // Set when any offer on this request, shown or not, was written by the
                    // signed-in user.
                    boolean mine = false;
                    for (DataSnapshot d : dataSnapshot.getChildren()) {
                        Comment c = d.getValue(Comment.class);
                        if (c != null) {
                            // While the request is open (status 1), every offer is listed. In any
                            // other status, only the offer whose id matches the request's
                            // commentId is kept.
                            if (request.getStuatsOf() == 1)
                                comments.add(c);
                            else if (c.getId().equals(request.getCommentId()))
                                comments.add(c);
                            if (c.getSenderId().equals(Libs.getUid()))
                                mine = true;
                        }
                    }

                    Collections.sort(comments, new Comparator<Comment>() {
                        @Override
                        public int compare(Comment o1, Comment o2) {
                            // Boolean.compareTo orders false before true, so other users' offers
                            // come first and the viewer's own come last. Collections.sort is
                            // stable, so database order is kept within each group.
                            return Boolean.valueOf(o1.getSenderId().equals(Libs.getUid())).compareTo(o2.getSenderId().equals(Libs.getUid()));
                        }
                    });
                    // Status 1: the owner gets one heading, a non-owner who has already offered
                    // gets a second, and anyone else gets the prompt to send an offer. Any other
                    // status gets the follow-up heading.
                    statue.setText(request.getStuatsOf() == 1 ? iSender ? "احدث العروض" : mine ? "معاينة العروض" : "ارسال عرض" : "متابعة الطلب");
                    // The send form shows only for a non-owner with no offer while the request is
                    // open. For example, a teacher who has already offered sees it again only
                    // after choosing edit.
                    served.setVisibility(iSender || mine || (request.getStuatsOf() != 1) ? View.GONE : View.VISIBLE);
                    notifyDataSetChanged();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

        }

        @Override
        @NonNull
        public CommentViewHolderReq onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_comment, parent, false);
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

            return new CommentViewHolderReq(view);
        }

        /**
         * Linear scan that returns the last user with a matching id. It returns null when allUsers
         * has not loaded yet or has no match, and the caller then falls back to the name stored in
         * the comment and the placeholder image.
         */
        public User getSender(final String senderId) {
            User user = null;
            for (int i = 0; i < allUsers.size(); i++) {
                if (senderId.equals(allUsers.get(i).getUserId()))
                    user = allUsers.get(i);
            }
            return user;
        }

        @Override
        public void onBindViewHolder(@NonNull final CommentViewHolderReq holder, int position) {
            final Comment comment = comments.get(position);
            final boolean isSender = Libs.getUid().equals(comment.getSenderId());
            // The edit/remove menu is offered only on the viewer's own offer while the request is
            // still open.
            final boolean myCom = isSender && (request.getStuatsOf() == 1);
            if (myCom) {
                holder.threedots.setVisibility(View.VISIBLE);
                holder.threedots.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu options = new PopupMenu(RequestViewer.this, holder.threedots);
                        MenuInflater inflater = options.getMenuInflater();
                        inflater.inflate(R.menu.waiting_menu, options.getMenu());
                        options.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.edit:
                                        // Stores the old id so SendComment deletes this record
                                        // after writing the replacement, then fills the form with
                                        // the offer's values and shows it.
                                        toRemove = comment.getId();
                                        Comment.setText(comment.getCommentContent());
                                        Price.setText(comment.getCommentPrice());
                                        DateLine.setText(comment.getCommentDateLine());
                                        statue.setText("تعديل العرض");
                                        served.setVisibility(View.VISIBLE);
                                        break;
                                    case R.id.remove:
                                        AlertDialog alertDialog = new AlertDialog.Builder(RequestViewer.this).create();
                                        alertDialog.setTitle("تنبيه");
                                        alertDialog.setMessage("هل انت متاكد من مسح العرض");
                                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "تاكيد",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Removing the child makes commentsListener fire
                                                        // again, so the list refreshes without the deleted
                                                        // offer.
                                                        FirebaseDatabase.getInstance().getReference("Comments").child(comment.getId()).removeValue();
                                                        Toast.makeText(getApplicationContext(), "تمت الازالة بنجاح", Toast.LENGTH_LONG).show();
                                                        dialog.dismiss();
                                                    }
                                                });
                                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "الغاء",
                                                new DialogInterface.OnClickListener() {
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
                        options.show();
                    }
                });
            } else {
                holder.threedots.setVisibility(View.GONE);
            }
            boolean teacher = new Libs(getApplicationContext()).isTeacher();
            User commentSender = getSender(comment.getSenderId());
            // The viewer's own open offer gets a fixed label. Other offers show the author's
            // current profile name, or the name saved in the comment if the author is not found.
            holder.Name.setText(myCom ? "العرض الخاص بك" : "الاستاذ : " + (commentSender != null ? commentSender.getName() : comment.getSenderName()));
            // The man drawable is the placeholder while the image loads. When the sender is
            // unknown, the URL passed is null.
            Picasso.get().load(commentSender != null ? commentSender.getUrlImage() : null).placeholder(R.drawable.man).into(holder.Logo);
            pbHeaderProgress.setVisibility(View.GONE);
            holder.ConnectForMe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RequestViewer.this, ChatActivity.class);
                    // If the viewer wrote this offer, the chat goes to the student stored in the
                    // comment; otherwise it goes to the offer's author.
                    String receiverId = isSender ? comment.getStudentID() : comment.getSenderId();
                    intent.putExtra("receiverId", receiverId);
                    intent.putExtra("requestId", comment.getRequestId());
                    startActivity(intent);
                }
            });
            // Hidden only when a teacher views someone else's offer; students and an offer's own
            // author always see the chat button.
            holder.ConnectForMe.setVisibility(!isSender && teacher ? View.GONE : View.VISIBLE);
            // Accepting is offered only to the request's owner, and only while the request status
            // is 1.
            if (!request.getSenderId().equals(Libs.getUid()))
                holder.accept.setVisibility(View.GONE);
            else if (request.getStuatsOf() != 1)
                holder.accept.setVisibility(View.GONE);
            else {
                holder.accept.setVisibility(View.VISIBLE);
                holder.accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Dialog dialog = new Dialog(RequestViewer.this);
                        dialog.setContentView(R.layout.dialog_acc);
                        TextView name = dialog.findViewById(R.id.name);
                        TextView amount = dialog.findViewById(R.id.amount);
                        name.setText(comment.getSenderName());
                        amount.setText(comment.getCommentPrice());
                        // The dialog's btn_no view is the button that confirms acceptance here.
                        Button btnOk = dialog.findViewById(R.id.btn_no);
                        btnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                progressDialog.setMessage("جاري الموافقة...");
                                progressDialog.show();
                                // AcceptComment works asynchronously; the progress dialog shown
                                // above is dismissed inside its database callback.
                                AcceptComment(comment);
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                });
            }
            holder.bodyOfComment.setText(comment.getCommentContent());
            // commentDate holds epoch milliseconds as a string, as SendComment writes it, so it
            // can be parsed into a relative time.
            holder.Date.setText(converteTimestamp(comment.getCommentDate()));
            holder.DateLine.setText(String.format("%s يوم", comment.getCommentDateLine()));
            holder.Price.setText(String.format("%s ريال", comment.getCommentPrice()));
            holder.show.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RequestViewer.this, ProfileViewer.class);
                    intent.putExtra("id", comment.getSenderId());
                    startActivity(intent);
                }
            });
            holder.Logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RequestViewer.this, ProfileViewer.class);
                    intent.putExtra("id", comment.getSenderId());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }

    }

    /**
     * Recomputes the label on every text change from Libs.getPercent applied to the field. If that
     * call throws, the label is cleared instead of keeping a stale amount.
     */
    public void setAfterListener(final TextInputEditText edt, final TextView tv) {
        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    tv.setText(String.format(Locale.ENGLISH, "بعد خصم عمولة التطبيق %d ريال", Libs.getPercent(edt)));
                } catch (Exception e) {
                    tv.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void SendComment() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        databaseReferenceT = FirebaseDatabase.getInstance().getReference("Request");
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("Comments");
        // push().getKey() generates a new unique child key on the client, so an edit produces a
        // record with a new id.
        String commentId = databaseReference.push().getKey();
        String commContent = Comment.getText().toString();
        String commPrice = Price.getText().toString();
        // Stored as a millisecond string; converteTimestamp parses it back with Long.parseLong.
        String commDate = "" + Calendar.getInstance().getTimeInMillis();
        String commDateLine = DateLine.getText().toString();
        String senderId = user.getUserId();
        String requestId = request.getRequestId();
        Comment comment = new Comment(commentId, commContent, commPrice, commDate, commDateLine, senderId, requestId, user.getName(), request.getSenderId(),false);
        databaseReference.child(commentId).setValue(comment);
        Toast.makeText(this, "تم ارسال عرضك", Toast.LENGTH_LONG).show();
        // An edit is a replace: the new record is written first and only then is the old id
        // deleted. Both writes are sent without waiting for either result.
        if (!toRemove.isEmpty()) {
            FirebaseDatabase.getInstance().getReference("Comments").child(toRemove).removeValue();
            toRemove = "";
        }
    }

    private void AcceptComment(final Comment comment) {
        Libs.getUserRef().child(Libs.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The price is kept as text in the comment, and parseFloat throws if it is not
                // numeric.
                float commentPrice = Float.parseFloat(comment.getCommentPrice());
                float balance = dataSnapshot.child("balanceUser").getValue(Float.class);
                // Example: balance 50 and price 80 are refused with a top-up message. Balance 100
                // and price 80 are accepted and leave 20.
                if (balance < commentPrice) {
                    Toast.makeText(RequestViewer.this, "رصيدك لا يسمح بقبول هذا العرض بالرجاء الشحن", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                } else {
                    Toast.makeText(RequestViewer.this, "تم قبول الطلب بنجاح", Toast.LENGTH_LONG).show();
                    // The balance deduction and the request update are two separate writes, not
                    // one atomic transaction.
                    Libs.getUserRef().child(Libs.getUid()).child("balanceUser").setValue(balance - commentPrice);
                    Map<String, Object> postValues = new HashMap<>();
                    // Status 2 takes the request out of the open state, which hides accept buttons
                    // and every offer except this commentId.
                    postValues.put("stuatsOf", 2);
                    postValues.put("price", commentPrice);
                    postValues.put("teachrID", comment.getSenderId());
                    postValues.put("commentId", comment.getId());
                    postValues.put("teacharName", comment.getSenderName());
                    FirebaseDatabase.getInstance().getReference("Request").child(comment.getRequestId()).updateChildren(postValues);
                    finish();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Checks all three fields without stopping at the first failure, so every empty field shows
     * its error at once. Only emptiness is tested, not number format.
     */
    private boolean validateForm() {
        boolean valid = true;

        String comment = Comment.getText().toString();
        if (TextUtils.isEmpty(comment)) {
            Comment.setError("برجاء ادخال نص ");
            valid = false;
        } else {
            Comment.setError(null);
        }
        String price = Price.getText().toString();
        if (TextUtils.isEmpty(price)) {
            Price.setError("برجاء ادخال قيمة التكلفة ");
            valid = false;
        } else {
            Price.setError(null);
        }
        String DLine = DateLine.getText().toString();
        if (TextUtils.isEmpty(DLine)) {
            DateLine.setError("برجاء ادخال وقت التنفيذ ");
            valid = false;
        } else {
            DateLine.setError(null);
        }
        return valid;
    }

    private CharSequence converteTimestamp(String mileSegond) {
        // Formats the gap to now with one-second resolution in the device locale, for example a
        // value 90 seconds old gives a one-minute-ago string. A non-numeric value throws
        // NumberFormatException.
        return DateUtils.getRelativeTimeSpanString(Long.parseLong(mileSegond), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
    }

    private void loadUsers() {
        usersListener = Libs.getUserRef().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The list is emptied and refilled on each change. A child that fails to map is
                // printed and skipped rather than stopping the loop.
                allUsers.clear();
                for (DataSnapshot item : dataSnapshot.getChildren()) {
                    try {
                        User user = item.getValue(User.class);
                        allUsers.add(user);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // Only a generic toast is shown; allUsers keeps whatever it last held.
                Toast.makeText(RequestViewer.this, "عفوا حدث خطا ما", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
