package com.google.firebase.database;

/** Stand-in for Firebase Realtime Database's DatabaseError; the in-memory database never cancels a read. */
public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
