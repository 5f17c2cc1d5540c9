package session;

import androidx.annotation.Nullable;

/**
 * What the provide-address screen had entered, kept while the user leaves it for the device scan,
 * the QR code screens or the help, and put back when the screen opens again.
 */
public final class SendSessionData {
    /** TO. */
    @Nullable
    public String[] toAddresses = null;
    /** CC. */
    @Nullable
    public String[] ccAddresses = null;
    /** メールタイトル. */
    @Nullable
    public String mailTitle = null;
    /** ファイル名. */
    @Nullable
    public String fileName = null;
    /** メール本文. */
    @Nullable
    public String mailText = null;
}
