// Plain stand-in for Firebase instance ID, with only the members this project calls; there is no Firebase server.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
