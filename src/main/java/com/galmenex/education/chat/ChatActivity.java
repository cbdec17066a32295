/*
 * Runs a one-to-one chat screen between the signed-in user and a receiver, scoped to one request
 * id, with messages kept in Firebase Realtime Database under "chat". The conversation node is
 * named either "sender~receiver" or "receiver~sender", and getPrefectType picks whichever already
 * exists. onCreate reads the intent extras and builds both keys, then loadSender fetches the
 * receiver's profile and starts loadMessages, which keeps the shared message list and its adapter
 * in step with the database. Text goes out through SendMe. Attachments are picked in onClick,
 * uploaded to Storage in onActivityResult and UploadAttachment, then posted by SendAttachment with
 * their download URL. The adapter renders each row and can download an attachment into the public
 * Downloads folder.
 */
package com.galmenex.education.chat;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galmenex.education.R;
import com.galmenex.education.activities.Home;
import com.galmenex.education.chat.util.RealPathGetter;
import com.galmenex.education.helpers.Libs;
import com.galmenex.education.holders.ChatHolder;
import com.galmenex.education.model.User;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.lijunhuayc.downloader.downloader.DownloadProgressListener;
import com.lijunhuayc.downloader.downloader.DownloaderConfig;
import com.lijunhuayc.downloader.downloader.WolfDownloader;
import com.nbsp.materialfilepicker.MaterialFilePicker;
import com.squareup.picasso.Picasso;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.clapper.util.misc.MIMETypeUtil;

public class ChatActivity extends AppCompatActivity {


    ChatMessage chatMessage;
    EmojiconEditText emojiconEditText;
    ImageView submitButton;
    ImageView emojiButton;
    TextView textView;
    LinearLayout activity_main;
    RecyclerView RecyclerViewForItems;
    ProgressBar pbHeaderProgress;
    ProgressDialog progressDialog;
    /**
     * Static, so it is shared by every instance of this activity and holds whichever conversation
     * node was resolved most recently by any of them.
     */
    public static DatabaseReference reference;
    StorageReference mStorage;
    MessagesAdapter messagesAdapter;
    ArrayList<ChatMessage> messages;
    LinearLayoutManager layoutManager;
    EmojIconActions emojIconActions;
    public DatabaseReference database;
    public String senderId;
    public String receiverId;
    /**
     * type_1 and type_2 are the two possible conversation keys. For sender "a" and receiver "b"
     * they are "a~b" and "b~a".
     */
    public String type_1;
    public String type_2;
    User sender;
    /**
     * The listeners are kept so they can be detached before new ones are attached, and again in
     * onDestroy.
     */
    ValueEventListener chatListener, messagesListener;
    Query messagesQuery;
    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setType_1(String type_1) {
        this.type_1 = type_1;
    }

    public void setType_2(String type_2) {
        this.type_2 = type_2;
    }

    /**
     * Prefers type_2 when the chat root already has that child, otherwise falls back to type_1. If
     * receiver "a" started a chat with "b", then "a~b" exists and both sides share it. If neither
     * key exists, "b~a" (sender first) is used and created by the first write.
     */
    public String getPrefectType(DataSnapshot dataSnapshot){
        return dataSnapshot.hasChild(type_2) ? type_2 : type_1;
    }

    /**
     * Every message stores this id, and the message query matches on it exactly, so one pair of
     * users can have separate threads per request.
     */
    public String requestId;
    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * Request code 1 comes from the gallery pick and delivers a content Uri. Request code 2 comes
     * from the file picker and delivers a path in an extra. Only code 1 marks the upload as an
     * image.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean didError = false;
        if (resultCode == RESULT_OK && data != null) {
            try {
                Uri attachment = null; String attachment_name = null;
                if (requestCode == 1 && data.getData() != null) {
                    attachment = data.getData();
                    String file_path = RealPathGetter.getPath(getApplicationContext(), attachment);
                    if (file_path != null && !file_path.isEmpty()) {
                        File f = new File(file_path);
                        attachment_name = f.getName();
                    } else {
                        // Used when the content Uri cannot be mapped to a file path, so the upload
                        // still gets a name.
                        attachment_name = "Attachment.jpg";
                    }
                } else if (requestCode == 2) {
                    // If the extra is missing, new File(null) throws a NullPointerException, which
                    // the catch below turns into the error toast.
                    File f =  new File(data.getStringExtra("result_file_path"));
                    attachment = Uri.fromFile(f);
                    attachment_name = f.getName();
                }
                if (attachment != null) {
                    UploadAttachment(attachment, attachment_name, requestCode == 1);
                    // Each call here replaces the pair of listeners started from loadSender.
                    loadMessages();
                } else {
                    // Reached for an unknown request code, or for code 1 without a data Uri.
                    didError = true;
                }
            } catch (Exception e) {
                didError =  true;
            }
        } else {
            // A cancelled picker also lands here; backing out of it is no error.
            didError = resultCode != RESULT_CANCELED;
        }
        if (didError) {
            Toast.makeText(this, "خطا اثناء تحديد الصوره", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both extras must be present, because getExtras() and the ids are used without checks. The
     * type keys can only be built after the sender and receiver ids have been set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        messages = new ArrayList<>();
        messagesAdapter = new MessagesAdapter(messages);
        textView = findViewById(R.id.textView);
        pbHeaderProgress = findViewById(R.id.pbHeaderProgress);
        RecyclerViewForItems = findViewById(R.id.RecyclerView);
        RecyclerViewForItems.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        RecyclerViewForItems.setLayoutManager(layoutManager);
        layoutManager.setSmoothScrollbarEnabled(true);
        // Stacking from the end keeps the list anchored at the bottom, where the newest messages
        // are.
        layoutManager.setStackFromEnd(true);
        progressDialog = new ProgressDialog(this);
        database = FirebaseDatabase.getInstance().getReference("chat");
        setRequestId(getIntent().getExtras().getString("requestId"));
        setReceiverId(getIntent().getExtras().getString("receiverId"));
        // The sender is always the signed-in user, so type_1 always starts with their own uid.
        setSenderId(Libs.getUid());
        setType_1(getSenderId()+"~"+getReceiverId());
        setType_2(getReceiverId()+"~"+getSenderId());
        activity_main = findViewById(R.id.activity_main);
        emojiButton = findViewById(R.id.emoji_button);
        submitButton = findViewById(R.id.submit_button);
        emojiconEditText = findViewById(R.id.emojicon_edit_text);
        emojIconActions = new EmojIconActions(getApplicationContext(), activity_main, emojiconEditText, emojiButton);
        emojIconActions.ShowEmojIcon();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a fully empty field is ignored; whitespace-only text is still sent.
                if (emojiconEditText.getText().toString().isEmpty()){
                    return;
                }
                SendMe();
            }
        });
        // Called last, because its callbacks touch views and the adapter created above.
        loadSender();
    }

    /**
     * The other participant's profile is loaded once, then messages start. A cancelled read shows
     * an error toast.
     */
    private void loadSender(){
        Libs.getUserRef().child(getReceiverId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    // sender must be assigned before any row binds, since onBindViewHolder reads
                    // it for rows with a user image; starting loadMessages only here ensures that.
                    sender = dataSnapshot.getValue(User.class);
                    loadMessages();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(ChatActivity.this, "عفوا حدث خطا ما", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, Home is started explicitly and this activity finishes.
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(), Home.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching both listeners stops database callbacks from touching this activity's views
        // once it is gone.
        if (chatListener != null) database.removeEventListener(chatListener);
        if (messagesQuery != null) messagesQuery.removeEventListener(messagesListener);
    }

    /**
     * The outer listener watches the whole chat root, so it fires on any change anywhere under it,
     * and re-resolves the conversation key each time before rebuilding the inner query.
     */
    private void loadMessages(){
        if (chatListener != null) database.removeEventListener(chatListener);
        chatListener = database.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                pbHeaderProgress.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                reference = database.child(getPrefectType(dataSnapshot));
                // This nested listener is added anew on every outer change, in place of the one
                // before it; it clears and refills the list.
                if (messagesQuery != null) messagesQuery.removeEventListener(messagesListener);
                // Ordering by requestId and matching it exactly limits the results to this
                // request's messages inside the chosen conversation.
                messagesQuery = reference.orderByChild("requestId").equalTo(getRequestId());
                messagesListener = messagesQuery.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // The list is cleared and rebuilt from each snapshot, so it always mirrors
                        // the server state rather than accumulating duplicates.
                        messages.clear();
                        pbHeaderProgress.setVisibility(View.GONE);
                        for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                            ChatMessage chatMessage = dataSnapshot1.getValue(ChatMessage.class);
                            if (chatMessage != null) {
                                // Text messages ("M") with empty text are dropped. Image and file
                                // messages are always kept.
                                if (chatMessage.getType().equals("M")){
                                    if (!chatMessage.getMessageText().isEmpty()){
                                        messages.add(chatMessage);
                                    }
                                }else {
                                    messages.add(chatMessage);
                                }
                            }
                        }
                        messagesAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
                // The adapter is set again on each outer change; the list object it holds is the
                // same one filled above.
                RecyclerViewForItems.setAdapter(messagesAdapter);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Reads the chat root once to resolve the conversation key. The push key is generated locally,
     * and the message is written under that key with the key also stored inside it. The input is
     * cleared as soon as the write is issued, not after it is confirmed.
     */
    private void SendMe() {
        database.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                String child = getPrefectType(dataSnapshot);
                String id = database.child(child).push().getKey();
                chatMessage = new ChatMessage(emojiconEditText.getText().toString(), Calendar.getInstance().getTimeInMillis(),
                        false, getReceiverId(), getSenderId(), child, id, "M", getRequestId());
                database.child(child).child(id).setValue(chatMessage);
                emojiconEditText.setText("");
                emojiconEditText.requestFocus();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Resolves the key and writes the message the same way as SendMe. The download URL is stored
     * both as the text and as the URL, with type "I" for gallery images and "F" for picked files.
     */
    private void SendAttachment(final Uri uri, final boolean image){
        database.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                String child = getPrefectType(dataSnapshot);
                String id = database.child(child).push().getKey();
                chatMessage = new ChatMessage(uri.toString(), Calendar.getInstance().getTimeInMillis(),
                        false, getReceiverId(), getSenderId(), child, id, image ? "I" : "F",uri.toString(), getRequestId());
                database.child(child).child(id).setValue(chatMessage);
                try {
                    // This callback can arrive after the activity has been destroyed, so the
                    // checks and the catch keep a late dismiss from failing.
                    if (!isDestroyed() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                emojiconEditText.setText("");
                emojiconEditText.requestFocus();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Delivers the extension asynchronously, because it may only be known after a Storage metadata
     * read.
     */
    public interface OnGetListener{
        void OnGet(String ext);
    }

    /**
     * First takes the segment after the first dot in the stored object name. For "123~notes.pdf"
     * that gives "pdf", and for "a.tar.gz" it gives "tar".
     */
    void getExtension(String url, OnGetListener onGetListener){
        StorageReference reference = FirebaseStorage.getInstance().getReferenceFromUrl(url);
        try {
            // A name without a dot has no element at index 1; the lookup throws and is swallowed,
            // and the extension comes from the metadata callback below.
            String[] names = reference.getName().split("\\.");
            onGetListener.OnGet(names[1]);
            return;
        } catch (Exception ignored) {
        }
        // The listener is invoked from here once the stored object's content type is read; if that
        // fails, OnGet is never called and the download dialog is dismissed with the error.
        reference.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
            @Override
            public void onSuccess(StorageMetadata storageMetadata) {
                // Maps the stored content type to an extension through MIMETypeUtil.
                onGetListener.OnGet(MIMETypeUtil.fileExtensionForMIMEType(storageMetadata.getContentType()));
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                messagesAdapter.downloading.dismiss();
                Toast.makeText(ChatActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Holds the same ArrayList the activity clears and refills, so notifyDataSetChanged is enough
     * to show new data. One non-cancelable progress dialog is shared by every row's download.
     */
    public class MessagesAdapter extends RecyclerView.Adapter<ChatHolder>{
        ArrayList<ChatMessage> messages;
        ProgressDialog downloading;
        public MessagesAdapter(ArrayList<ChatMessage> messages){
            this.messages = messages;
            downloading = new ProgressDialog(ChatActivity.this);
            downloading.setCancelable(false);
        }
        @Override
        public int getItemViewType(int position) {
            // isMe picks the view type: 0 inflates item_chat_me and 1 inflates item_chat_him.
            return messages.get(position).isMe()? 0 : 1;
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        @NonNull
        @Override
        public ChatHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v= LayoutInflater.from(getApplicationContext()).inflate(viewType == 0 ? R.layout.item_chat_me : R.layout
                    .item_chat_him,parent,false);
            return new ChatHolder(v);
        }

        /**
         * The confirmation toast appears only when the clipboard service is available.
         */
        private void setClipboard(String text) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", text);
            if (clipboard != null){
                clipboard.setPrimaryClip(clip);
                Toast.makeText(ChatActivity.this, "تم نسخ الرساله بنجاح", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * UploadAttachment names objects "<millis>~<name>", so the part after the first "~"
         * recovers the picked name. "123~photo.jpg" gives "photo.jpg", "1~a~b" gives "a", and a
         * name without "~" is returned whole.
         */
        public String getFileName(ChatMessage chatMessage){
            String name = FirebaseStorage.getInstance().getReferenceFromUrl(chatMessage.getUrlImage()).getName();
            return name.contains("~") ? name.split("~")[1] : name;
        }

        @Override
        public void onBindViewHolder(@NonNull ChatHolder holder, int position) {
            final ChatMessage message = messages.get(position);
            String userDetails = "";
            // Only holders whose layout has a user image view get the receiver's photo, with the
            // receiver's name prefixed to the time.
            if (holder.user_image != null) {
                Picasso.get().load(sender.getUrlImage()).placeholder(R.drawable.man).into(holder.user_image);
                userDetails = sender.getName() + "  -  ";
            }
            holder.time.setText(userDetails + converteTimestamp(message.getMessageTime()));
            // Holders are recycled, so both content views are hidden first, and the switch below
            // shows only the one that matches the type.
            holder.message.setVisibility(View.GONE);
            holder.imageFrame.setVisibility(View.GONE);
            // Shared by every clickable part of the row. It asks for confirmation, then shows the
            // progress dialog, resolves an extension, builds the file name and downloads the URL
            // into the public Downloads folder.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
                    builder.setMessage(message.getType().equals("I") ? R.string.image_msg : R.string.file_msg);
                    builder.setPositiveButton("موافق", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            downloading.setMessage("تم تحميل 0.0%");
                            downloading.show();
                            getExtension(message.getUrlImage(), new OnGetListener() {
                                @Override
                                public void OnGet(String ext) {
                                    try {
                                        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                                        String name = getFileName(message);
                                        // The extension is appended only when the recovered name
                                        // has no dot. A name like "report" with extension "pdf"
                                        // becomes "report.pdf".
                                        if (!name.contains(".")) {
                                            name = name + "." + ext;
                                        }
                                        // A single-threaded download. Each progress callback
                                        // rewrites the dialog text with curProgress formatted
                                        // through %s, so 42.5 shows as "42.5%".
                                        final WolfDownloader downloader = new DownloaderConfig().setThreadNum(1).setDownloadUrl(message.getUrlImage()).setFileName(name).setSaveDir(file).setDownloadListener(new DownloadProgressListener() {
                                            @Override
                                            public void updateDownloadProgress(int which, float curProgress, float totalLen) {
                                                downloading.setMessage("تم تحميل " + String.format("%s", curProgress) + "%");
                                            }

                                            @Override
                                            public void onDownloadTotalSize(int totalSize) {

                                            }

                                            @Override
                                            public void onDownloadSuccess(String taskName) {
                                                downloading.dismiss();
                                                Toast.makeText(ChatActivity.this, "تم التحميل بنجاح , ستجد الملف فى مجلد التنزيلات", Toast.LENGTH_LONG).show();
                                            }

                                            @Override
                                            public void onDownloadFailed() {
                                                downloading.dismiss();
                                                Toast.makeText(ChatActivity.this, "حدث خطأ ما اثناء التحميل حاول مجددا لاحقا", Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onPauseDownload() {

                                            }

                                            @Override
                                            public void onStopDownload() {

                                            }
                                        }).buildWolf(ChatActivity.this);
                                        downloader.startDownload();
                                        // Registered after the download starts. Cancelling the
                                        // dialog stops this downloader.
                                        downloading.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                downloader.stopDownload();
                                            }
                                        });
                                    } catch (Exception e) {
                                        // Any failure while building or starting the download
                                        // dismisses the shared dialog and shows a toast.
                                        downloading.dismiss();
                                        Toast.makeText(ChatActivity.this, "ملف غير قابل للتحميل", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                        }
                    });
                    builder.setNegativeButton("الغاء", null);
                    builder.create().show();
                }
            };

            // "M" rows are clickable only when they carry a URL, and a long press copies their
            // text. "I" rows load the image with Picasso. "F" rows show the recovered file name. A
            // row of any other type keeps both views hidden.
            switch (message.getType()){
                case "M":
                    if (message.getUrlImage() != null && !message.getUrlImage().isEmpty())
                        holder.message.setOnClickListener(clickListener);
                    else holder.message.setOnClickListener(null);
                    holder.message.setVisibility(View.VISIBLE);
                    holder.message.setText(message.getMessageText());
                    holder.message.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            setClipboard(message.getMessageText());
                            // Returning false leaves the long click unconsumed.
                            return false;
                        }
                    });
                    break;
                case "I":
                    holder.imageFrame.setVisibility(View.VISIBLE);
                    holder.imageFrame.setOnClickListener(clickListener);
                    holder.image.setOnClickListener(clickListener);
                    Picasso.get().load(message.getUrlImage()).into(holder.image);
                    break;
                case "F":
                    holder.message.setVisibility(View.VISIBLE);
                    holder.message.setOnClickListener(clickListener);
                    holder.message.setText(String.format("ملف مرفق : %s", getFileName(message)));
                    break;
            }
        }

    }



    /**
     * Formats the time relative to now at a resolution of seconds, for example "5 minutes ago".
     */
    private CharSequence converteTimestamp(Long mileSegundos){
        return DateUtils.getRelativeTimeSpanString(mileSegundos, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
    }

    /**
     * Shows a non-cancelable progress dialog and uploads the file to Files/<millis>~<name>. The
     * prefix keeps names apart per millisecond, and getFileName strips it off again. On success
     * the download URL is fetched and handed to SendAttachment, which dismisses the dialog.
     */
    private void UploadAttachment(Uri uri, String name, final boolean image){
        progressDialog.setMessage("برجاء الانتظار , تم ارسال 0%");
        progressDialog.setCancelable(false);
        progressDialog.show();
        mStorage = FirebaseStorage
                .getInstance()
                .getReference();
        Calendar calendar = Calendar.getInstance();
        final StorageReference filepath = mStorage.child("Files").child(calendar.getTimeInMillis() + "~" + name);
        // A failed upload or url fetch dismisses the progress dialog and shows the error.
        final OnFailureListener failureListener = new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                progressDialog.dismiss();
                Toast.makeText(ChatActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
        filepath.putFile(uri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                filepath.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        SendAttachment(uri, image);
                    }
                }).addOnFailureListener(failureListener);
            }
        }).addOnFailureListener(failureListener).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                // Percentage of bytes sent, rounded. 512 of 2048 bytes gives 25.
                long progress = Math.round(taskSnapshot.getBytesTransferred() * 100.0 / taskSnapshot.getTotalByteCount());
                // %% prints a literal percent sign after the number.
                progressDialog.setMessage(String.format("برجاء الانتظار , تم ارسال %s%%", progress));
            }
        });
    }

    /**
     * The send_image view opens the gallery with request code 1, and any other view opens the file
     * picker with code 2. Both codes must match the branches in onActivityResult.
     */
    public void onClick(View view){
        if (view.getId() == R.id.send_image) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 1);
        } else {
            new MaterialFilePicker().withActivity(this).withRequestCode(2).start();
        }
    }
}
