package cpb.jp.co.canon.android.cnml.scan.meap.rest;

/**
 * Reply to the user name query. Its fields are fixed once the object is built.
 */
public class CNMLMeapRestUserNameResponse {
    // ステータスコード
    private int mStatusCode;
    // ユーザー名
    private String mUserName;

    public CNMLMeapRestUserNameResponse(int aStatusCode, String aUserName) {
        mStatusCode = aStatusCode;
        mUserName = aUserName;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getUserName() {
        return mUserName;
    }
}
