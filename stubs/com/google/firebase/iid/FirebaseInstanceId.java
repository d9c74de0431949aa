// Plain stand-in for Firebase instance ID, with only the members this project calls; there is no Firebase server.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Its token request fails, since no instance ID server can be reached.
 */
public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        // Always fails, unlike Firebase, which yields a token.
        return Tasks.forException(new IllegalStateException("No instance ID server"));
    }
}
