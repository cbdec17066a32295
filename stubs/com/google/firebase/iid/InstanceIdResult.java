package com.google.firebase.iid;

/** Stand-in for Firebase Instance ID's InstanceIdResult. */
public interface InstanceIdResult {

    String getToken();
}
