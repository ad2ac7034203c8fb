// Stand-in for Firebase Remote Config, which no registry here serves. A key's value is read from
// the Java system property of the key's name (e.g. -Dnotification_interval=3); a key without a
// value gives 0, as the real service does.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public long getLong(String key) {
        return Long.getLong(key, 0L);
    }
}
