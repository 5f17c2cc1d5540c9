package register;

/**
 * デバイス登録の結果。
 */
public final class RegisterResult {

    /** 登録結果コード */
    public enum RegisterResultCode {
        /** 新規に登録した */
        SUCCESS_REGISTERED_DEVICE,
        /** 登録済みのデバイスを登録し直した */
        SUCCESS_ALREADY_REGISTERED,
        /** 登録数の上限に達している */
        FAIL_LIMIT
    }

    private RegisterResult() {
    }
}
