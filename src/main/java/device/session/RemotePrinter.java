package device.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.addressservice.MobileSendRequest;
import app.appolon.AppolonCopyAction;
import app.auth.Authenticator;
import app.auth.BitmapCache;
import app.capability.CapabilityResult;
import app.crypto2.CryptoUtil;
import app.login.AuthRequestHandler;
import login.LoginState;
import auth.AuthStatus;
import app.plist.PListItemHolderC;
import app.print.model2.PrintJob;
import app.service.ServiceHolder;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;
import jp.co.fenrovex.android.cnml.common.plist.CNMLPListLoader;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrinter;

/**
 * Data structure that stores the printer information such as printing result conditions,etc.<br>
 *
 */
public abstract class RemotePrinter extends CNMLPrinter
        implements Authenticator.CertificateCheckListener {
    /*** Handler such as authentication API */
    @Nullable
    public AuthRequestHandler loginSession;

    /*** Status acquisition */
    @Nullable
    public ServiceHolder statusCheck;

    /*** Certificate service */
    @Nullable
    public Authenticator certificateService;

    /*** Mobile Connection Service */
    @Nullable
    public BitmapCache connection;

    /*** Login received flag*/
    @NonNull
    public LoginState loginState;

    /*** Optional address of this machine */
    @Nullable
    public CapabilityResult provideFlags = null;
    /*** Obtained equipment (IPv4 address). */
    @Nullable
    public String[] inetAddresses = null;
    /*** Obtained equipment (IPv6 address). */
    @Nullable
    public String[] inetAddressesV6 = null;
    /*** Authentication token key */
    @Nullable
    public String sessionKey = null;
    /*** Access token */
    @Nullable
    public String token = null;
    /*** Domain name */
    @Nullable
    public String domainName = null;

    /*** User-id used at the time of the last server connection */
    @NonNull
    public String userId;

    /*** The password used at the time of the last server connection */
    @Nullable
    public String password;

    /*** Domain name used at the time of the last server connection */
    @Nullable
    public String domain;

    /*** Number of connection retries */
    public int connectRetryCount;

    /*** Number of auth retries (API and certificate) */
    public int retryCount;

    /*** Number of provide address send retries */
    public int sendRetryCount;

    /*** Status confirmation flag used at the time of the last server connection */
    public boolean checkStatus;

    /**
     * Listeners for the request FINISH/STATUS events.
     **/
    @Nullable
    public PrinterListener listener;

    /**
     * Listener for the connect event.
     */
    @Nullable
    public ConnectListener connectListener;

    /**
     * Listener for the end of the provide address service.
     */
    @Nullable
    public ResultListener resultListener;

    /**
     * Constructor. <br>
     * This is a function for configuring specific values based on the information passed from
     * the search target.
     *
     * @param data The value defined in the key storage list (from search)
     */
    public RemotePrinter(@NonNull final HashMap data) {
        super(data);
    }

    /**
     * Constructor. <br>
     */
    public RemotePrinter() {
        // A printer built without search data starts logged out with an empty user id.
        super();

        loginState = LoginState.NOT_LOGIN;
        userId = "";
    }

    /**
     * Judge whether this printer supports the provide address service.
     *
     * @return Judge result (true:supported, false:not supported).
     */
    public final boolean supportsProvideAddress() {
        // Returns false for listed models, for function type "1", and for platforms other than
        // NCPP, NCAP and NCPP2-Lite. NCPP and NCAP also need firmware version 0x303 or later;
        // NCPP2-Lite needs none.
        String modelName = this.getModelName();

        // The list of unsupported models is loaded once and kept
        if (PListItemHolderC.item == null) {
            CNMLPListLoader.Item mItem = CNMLPListLoader
                    .loadFromAssets("driver/plist/ProvideAddressUnSupportDeviceList.plist");
            // The list is cached in a static holder shared by all printers. If the asset does not
            // load as an array, nothing is cached and the load is tried again on the next call.
            if (mItem instanceof CNMLPListLoader.ArrayItem) {
                PListItemHolderC.item = (CNMLPListLoader.ArrayItem) mItem;
            }
        }
        CNMLPListLoader.ArrayItem mArrayItem = PListItemHolderC.item;

        // With no list or no model name, the list check is skipped and the platform rules decide.
        if (mArrayItem != null && modelName != null) {
            int sptPos = mArrayItem.indexOf(modelName);
            if (sptPos >= 0) {
                return false;
            }
        }

        // Example: an NCAP printer reporting 0x302 gets false, and 0x303 or 0x400 gets true.
        if (!"1".equals(this.getFunctionType())) {
            if ("NCPP".equals(this.getFirmControllerPlatformName())) {
                return 0x00000303 <= this.getFirmControllerPlatformVersion();
            } else if ("NCAP".equals(this.getFirmControllerPlatformName())) {
                return 0x00000303 <= this.getFirmControllerPlatformVersion();
            } else if ("NCPP2-Lite".equals(this.getFirmControllerPlatformName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * This method checks whether this class needs login authentication or not.
     *
     * @return Result of the necessity of authentication (true:necessary, false:unnecessary)
     */
    public boolean needsLogin() {
        return false;
    }

    /**
     * This method checks whether the provide address service needs capability 6 of this printer.
     *
     * @return true:necessary, false:unnecessary
     */
    public boolean isCapabilityCheckRequired() {
        return false;
    }

    /**
     * Get the Last Connected Type.
     *
     * @return Last Connected Type (connected LAN).
     */
    @NonNull
    public final String getLastConnectedType() {
        // A missing entry defaults to "LAN"; any stored value is returned as is.
        String value = mMap.get("LastConnectedType");
        if (value == null) {
            value = "LAN";
        }
        return value;
    }

    /**
     * Get the Remote Access Password.
     *
     * @return Remote Access Password.
     */
    @Nullable
    public final String getRemoteAccessPassword() {
        // The password is kept encrypted in the map and decrypted on each read. A missing entry
        // gives null.
        String value = mMap.get("RemoteAccessPassword");
        if (value != null) {
            value = CryptoUtil.decrypt(value);
        }
        return value;
    }

    /**
     * Get the WebDAV Port.
     *
     * @return WebDAV Port.
     */
    @NonNull
    public final String getWebDavPort() {
        String value = mMap.get("WebDAVPort");
        if (value == null) {
            value = "8080";
        }
        return value;
    }

    /**
     * Get the setting of the API executability for Appolon function.
     *
     * @return The setting of the API for Appolon function (true:executable, false:not-executable).
     */
    public final boolean isApiForAppolonAvailable() {
        // Only the exact string "true" counts. A missing, empty or other value, including "TRUE",
        // gives false.
        String value = mMap.get("AllowsApiForAppolonAvailability");
        if (CNMLJCmnUtil.isEmpty(value)) {
            value = Boolean.FALSE.toString();
        }
        return Boolean.TRUE.toString().equals(value);
    }

    /**
     * Get the setting of the available for self-signed certificate.
     *
     * @return Available for self-signed certificate setting (true:available, false:not-available).
     */
    public final boolean allowsSelfSignedCertificate() {
        // A missing entry reads as false.
        String value = mMap.get("AllowsSelfSignedCertificate");
        return Boolean.TRUE.toString().equals(value);
    }

    /**
     * Get the setting whether self-signed certificate is confirmed or not.
     *
     * @return Setting whether self-signed certificate is confirmed or not (true:confirmed,
     * false:not-confirmed).
     */
    public final boolean isSelfSignedConfirmed() {
        String value = mMap.get("ConfirmedSelfSignedCertificate");
        return Boolean.TRUE.toString().equals(value);
    }

    /**
     * Judge whether the platform is NCAP or not.
     *
     * @return Judge result (true:NCAP, false:other).
     */
    public final boolean isNcapPlatform() {
        boolean flag = false;
        if ("NCAP".equals(getFirmControllerPlatformName())) {
            flag = true;
        }
        return flag;
    }

    /**
     * Judge whether the current connection setting is for WiFi Direct or not.
     * @return Judge result (true:WiFi Direct, false:other).
     */
    public final boolean isWifiDirectConnection() {
        String value = mMap.get("WifiDirectConnection");
        if (CNMLJCmnUtil.isEmpty(value)) {
            value = Boolean.FALSE.toString();
        }
        return Boolean.TRUE.toString().equals(value);
    }

    /**
     * Acquire the address information of a MFP printer from Appolon endpoint.
     * Referential request to the certificate or the Login Service is within
     * this service.
     *
     * @param request PrintJob
     * @param options Appolon parameters
     * @return determination of the result (The code is obtained at the callback.)
     */
    public final int startConnect(
            @NonNull final PrintJob request,
            @NonNull final AppolonCopyAction options) {
        // Each connect starts a new retry budget.
        this.retryCount = 0;
        // The previous connection stops reporting to this printer, so a late result from it cannot
        // reach the listeners.
        if (connection != null) {
            connection.printer = null;
        }

        String serverAddress = this.getAddress();
        // Without an address, no request is made and 1 is returned.
        if (serverAddress == null) {
            return 1;
        }
        int serverPort;
        // NCAP uses port 443 and every other platform uses 8443. requestLogin and
        // startCertificateCheck use the same rule.
        if (isNcapPlatform()) {
            serverPort = 443;
        } else {
            serverPort = 8443;
        }

        // The connection is replaced even if its check cannot start, so ConnectRetryTask always
        // works on this new one.
        connection = new BitmapCache(serverAddress, serverPort, request, options);
        connection.printer = this;
        boolean isNcap = isNcapPlatform();
        Authenticator connectionCertificateService = connection.certificateService;
        // Zero means the check was sent and the result comes through the callback. 1 means there
        // was no certificate service.
        return connectionCertificateService != null ? connectionCertificateService.checkCertificate(isNcap) : 1;
    }

    /**
     * Check the certificate.
     * Referential request to the Login Service is within
     * this service.
     *
     * @return determination of the result (The code is obtained at the callback.)
     */
    public final int startCertificateCheck() {
        // retryCount is shared with login retries, so starting a check resets that count too.
        this.retryCount = 0;
        // object is invalidated
        if (certificateService != null) {
            certificateService.listener = null;
        }

        String serverAddress = this.getAddress();
        if (serverAddress == null) {
            return 1;
        }
        int serverPort;
        if (isNcapPlatform()) {
            serverPort = 443;
        } else {
            serverPort = 8443;
        }

        // A new service is created on every call. The retry task in onCertificateCheckFinished
        // reads this field, so it retries the newest one.
        certificateService = new Authenticator(serverAddress, serverPort);
        certificateService.listener = this;
        return certificateService.checkCertificate(isNcapPlatform());
    }

    /**
     * Request to login to MFP.
     *
     * @param userId Userid
     * @param password Password
     * @param domain Domain name
     * @param checkStatus Result flag of the status determination
     *
     * @return determination of the result (The code is obtained at the callback.)
     */
    public final int requestLogin(
            @NonNull final String userId,
            @Nullable final String password,
            @Nullable final String domain,
            final boolean checkStatus) {
        // The password is masked in the log; the user id and domain are written as given.
        CNMLACmnLog.outObjectMethod(3,
                this,
                "requestLogin",
                "id = " + userId + ", pass = *** domain = " + domain + ", "
                        + "checkStatus = " + checkStatus);

        // Request object already exists
        if (loginSession != null) {
            // Invalidate existing object.
            loginSession.listener = null;
        }

        // Address information shall be given
        String serverAddress = this.getAddress();
        // Returning here leaves the credentials of the previous login stored unchanged.
        if (serverAddress == null) {
            return 1;
        }

        // Register the request instances
        this.userId = userId;
        // These are kept so AuthRetryTask can resend the same credentials.
        this.password = password;
        this.domain = domain;
        this.checkStatus = checkStatus;

        int serverPort;
        if (isNcapPlatform()) {
            serverPort = 443;
        } else {
            serverPort = 8443;
        }

        loginSession = new AuthRequestHandler();
        // Preset to ERROR_OTHER, so the status reads as a failure until the server answers.
        loginSession.status = AuthStatus.ERROR_OTHER;
        try {
            loginSession.serverAddress = "https://" + serverAddress + ":" + serverPort;
        } catch (NullPointerException e) {
            loginSession.serverAddress = "";
        }
        // The old session was detached above, so only this new session reports to
        // onMobileLoginFinished.
        loginSession.listener = this;

        return this.loginSession.requestAuthentication(userId, password, domain, checkStatus);
    }

    /**
     * Requests the provide address service with the obtained optional address information.<br>
     *
     * @return Request check result
     */
    public final int requestProvideAddress() {
        // Returns 1 when no capability result has been obtained yet.
        CapabilityResult mCapabilityResult = this.provideFlags;
        if (mCapabilityResult == null) {
            return 1;
        }

        boolean errorFlagForOptionalInfo = false;
        String[] mInetAddres = null;
        String[] mV6InetAddres = null;
        String mSessionKey = null;
        String mToken = null;
        String mDomainName = null;

        // Flag 1 selects the IPv4/IPv6 addresses. The error stays set if the flag is absent or
        // both arrays are null.
        if (mCapabilityResult.contains(1)) {
            mInetAddres = this.inetAddresses;
            mV6InetAddres = this.inetAddressesV6;
            if (mInetAddres == null && mV6InetAddres == null) {
                errorFlagForOptionalInfo = true;
            }
        } else {
            errorFlagForOptionalInfo = true;
        }

        // Any available optional information clears the error
        if (mCapabilityResult.contains(2)) {
            mSessionKey = this.sessionKey;
            if (mSessionKey != null) {
                errorFlagForOptionalInfo = false;
            }
        }

        if (mCapabilityResult.contains(4)) {
            mToken = this.token;
            if (mToken != null) {
                errorFlagForOptionalInfo = false;
            }
        }

        // Only fields whose flag is present are sent; the others go as null even when set on this
        // object. Example: flags {2, 4} with only the token set sends the token alone and clears
        // the error.
        if (mCapabilityResult.contains(3)) {
            mDomainName = this.domainName;
            if (mDomainName != null) {
                errorFlagForOptionalInfo = false;
            }
        }

        // Returned when no selected field has a value.
        if (errorFlagForOptionalInfo) {
            return 35008787;
        }

        int errcode = 1;

        // Returns 0 only when the operation was queued. Without statusCheck, or when addOperation
        // returns null, it returns 1.
        if (this.statusCheck != null) {
            MobileSendRequest request = new MobileSendRequest(this.statusCheck.address,
                    mInetAddres, mV6InetAddres, null, mSessionKey, mToken, mDomainName);
            // Results of the queued request go to statusCheck, not to this printer.
            request.listener = this.statusCheck;

            if (CNMLOperationManager.addOperation("ProvideAddressService", request) != null) {
                errcode = 0;
            }
        }

        return errcode;
    }

    /**
     * Set the request result.
     *
     * @param authStatus authentication result
     * @param resultCode result code
     */
    public final void onMobileLoginFinished(@NonNull AuthStatus authStatus, int resultCode) {
        // The login state follows every attempt, including ones that will be retried.
        if (AuthStatus.FINE == authStatus) {
            this.loginState = LoginState.LOGIN;
        } else {
            this.loginState = LoginState.NOT_LOGIN;
        }

        CNMLACmnLog.outObjectInfo(2, this,
                "mobileLoginServiceAuthenticateFinishNotify", "リトライ回数:" + retryCount + " resultCode:" + resultCode);

        // Codes 0 and 1 end the sequence at once, and any other code is retried. retryCount runs
        // from 0 to 7, so there are at most seven retries and eight attempts, each one second
        // after the last result.
        if ((resultCode != 0)
                && (resultCode != 1)
                && (this.retryCount < 7)) {
            this.retryCount++;
            // Each retry creates a new Timer; none is kept or cancelled here.
            Timer mobileLoginServiceRetryTimer = new Timer();

            mobileLoginServiceRetryTimer.schedule(new AuthRetryTask(this, authStatus), 1000L);
        } else {
            // Reset before reporting, so the next sequence starts from zero.
            this.retryCount = 0;
            if (this.listener != null) {
                this.listener.onLoginFinished(this, authStatus, resultCode);
            }
        }
    }

    @Override
    public final void onCertificateCheckFinished(
            @NonNull final Authenticator certificateService, int resultCode) {
        CNMLACmnLog.outObjectInfo(2, this,
                "certificateServiceCheckFinishNotify", "リトライ回数:" + this.retryCount + " resultCode:" + resultCode);
        // Only these two result codes are retried, up to seven times, one second apart. Every
        // other code, or a failure once the count reaches 7, goes to onRequestFinished at once.
        if ((resultCode == 34485248 || resultCode == 34484480)
                && (retryCount < 7)) {
            retryCount++;
            Timer retryTimer = new Timer();
            retryTimer.schedule(new TimerTask() {
                @Override
                public final void run() {
                    int errcode = 1;
                    // The field is read at run time, so a service replaced by
                    // startCertificateCheck meanwhile is the one retried. The instance passed to
                    // this callback is not used.
                    Authenticator currentService = RemotePrinter.this.certificateService;
                    // check whether the request has already been released
                    if (currentService != null) {
                        // Certificate check
                        errcode = currentService.checkCertificate(isNcapPlatform());
                        if (errcode == 0) {
                            // Request was successful. Exit because the callback is called on request success
                            return;
                        }
                    }
                    // A failed resend, or a missing service giving 1, is reported without a
                    // further retry.
                    if (listener != null) {
                        listener.onRequestFinished(RemotePrinter.this, errcode);
                    }
                }
            }, 1000L);
        } else {
            retryCount = 0;
            // Call onRequestFinished with error code
            if (listener != null) {
                listener.onRequestFinished(RemotePrinter.this, resultCode);
            }
        }
    }

    /**
     * Set to use API for Appolon.
     */
    public final void setAllowsApiForAppolonAvailability() {
        // Only ever writes "true"; this method cannot clear the setting.
        String value = Boolean.TRUE.toString();
        mMap.put("AllowsApiForAppolonAvailability", value);
    }

    /**
     * Set executable flag for self-signed certificate.
     *
     * @param isAllows executable flag for self-signed certificate setting (true:executable, false:not-executable).
     */
    public final void setAllowsSelfSignedCertificate(final boolean isAllows) {
        String value = Boolean.FALSE.toString();
        if (isAllows) {
            value = Boolean.TRUE.toString();
        }
        mMap.put("AllowsSelfSignedCertificate", value);
    }

    /**
     * Set the setting whether self-signed certificate is confirmed or not.
     *
     * @param isConfirmed setting whether self-signed certificate is confirmed or not (true:confirmed, false:not-confirmed).
     */
    public final void setConfirmedSelfSignedCertificate(final boolean isConfirmed) {
        String value = Boolean.FALSE.toString();
        if (isConfirmed) {
            value = Boolean.TRUE.toString();
        }
        mMap.put("ConfirmedSelfSignedCertificate", value);
    }

    /**
     * Set the Last Connected Type.
     *
     * @param lastConnectedType Last Connected Type.
     */
    public final void setLastConnectedType(@NonNull final String lastConnectedType) {
        mMap.put("LastConnectedType", lastConnectedType);
    }

    /**
     * Set the Remote Access Password.
     *
     * @param remoteAccessPassword Remote Access Password.
     */
    public final void setRemoteAccessPassword(@NonNull final String remoteAccessPassword) {
        // Stored encrypted. If encryption returns null, the previously stored value stays in
        // place.
        String value = CryptoUtil.encrypt(remoteAccessPassword);
        if (value != null) {
            mMap.put("RemoteAccessPassword", value);
        }
    }

    /**
     * Set the WebDAV Port.
     *
     * @param webDavPort WebDAV Port.
     */
    public final void setWebDavPort(@NonNull final String webDavPort) {
        mMap.put("WebDAVPort", webDavPort);
    }

    /**
     * Set the flag that the current connection setting is WiFi Direct.
     */
    public final void setWifiDirectConnection() {
        String value = Boolean.TRUE.toString();
        mMap.put("WifiDirectConnection", value);
    }

    /**
     * Listener reporting the connect processing to the Printer.
     */
    public interface ConnectListener {
        /**
         * Call back event of connect processing.
         *
         * @param printer      Acquired information printer.
         * @param resultCode   Result of the response. (Success,when fail Error Result)
         * @param request      Print job
         * @param options      Appolon parameters
         */
        void onConnectRequested(@NonNull final RemotePrinter printer, final int resultCode,
                PrintJob request, AppolonCopyAction options);
    }

    /**
     * Listener reporting the end of the provide address service.
     */
    public interface ResultListener {
        void onAddressServiceFinished(@NonNull final RemotePrinter printer, final int resultCode);
    }

    /**
     * Listener reporting the login processing to the Activity.
     */
    public interface PrinterListener {
        /**
         * The event to call back process of log-in.
         *
         * @param printer      Acquired information printer.
         * @param loginResult  Auth result
         * @param resultCode   Result of the response. (Success,when fail Error Result)
         *
         */
        void onLoginFinished(
                @NonNull final RemotePrinter printer,
                @NonNull final AuthStatus loginResult,
                final int resultCode);

        /**
         * This is a method for Event of call back process of status acquisition.
         *
         * @param printer        Acquired information printer.
         * @param resultCode     Result of the response. (Success,when fail Error Result)
         */
        void onStatusChanged(
                @NonNull final RemotePrinter printer,
                final int resultCode);

        /**
         * The result performing the certification authority certification.
         *
         * @param printer        Acquired information printer.
         * @param resultCode     Result of the response. (Success,when fail Error Result)
         */
        void onRequestFinished(
                @NonNull final RemotePrinter printer,
                final int resultCode);
    }
}
