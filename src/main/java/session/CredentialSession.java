package session;

import android.content.Context;

/** Holds the application context while a device credential is requested. */
public final class CredentialSession {
    private static CredentialSession instance;
    private Context context;

    public static synchronized CredentialSession getInstance() {
        if (instance == null) {
            instance = new CredentialSession();
        }
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
