package com.google.firebase.database;

/** Stand-in for Firebase Realtime Database's ChildEventListener (children stay in key order, so none moves). */
public interface ChildEventListener {

    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onCancelled(DatabaseError databaseError);
}
