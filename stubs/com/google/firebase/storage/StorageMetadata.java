package com.google.firebase.storage;

/** Stand-in for Firebase Storage's StorageMetadata: the content type given at upload. */
public class StorageMetadata {

    private final String contentType;

    StorageMetadata(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }
}
