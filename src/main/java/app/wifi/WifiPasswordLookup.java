package app.wifi;

import androidx.annotation.Nullable;

import app.webarchive.BackgroundTaskRunner;

import com.google.firebase.inappmessaging.internal.PasswordLookupOrReleaseAction;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import jp.co.fenrovex.bsd.ad.SnmpCommLib.SnmpCommunication.SnmpCommunicator;

public final class WifiPasswordLookup extends BackgroundTaskRunner {

    public static final class PasswordHolder {
        @Nullable
        public String password;
    }

    public static final class WifiPasswordTask implements Callable {
        public final SnmpCommunicator communicator;
        public final int securityType;
        public final PasswordLookupOrReleaseAction callback;

        public WifiPasswordTask(SnmpCommunicator snmpCommunicator, int i, PasswordLookupOrReleaseAction resultCallback) {
            this.communicator = snmpCommunicator;
            this.securityType = i;
            this.callback = resultCallback;
        }

        @Override
        public final Object call() throws InterruptedException, ExecutionException, TimeoutException {
            PasswordHolder holder = new PasswordHolder();
            holder.password = null;
            try {
                String password = getPassword(this.communicator);
                if (password != null) {
                    holder.password = password;
                }
            } finally {
                this.callback.onPasswordLookedUp(holder);
            }
            return null;
        }

        @Nullable
        public final String getPassword(SnmpCommunicator snmpCommunicator) throws InterruptedException, ExecutionException, TimeoutException {
            String str = null;
            int wepPid = 0;
            int type = this.securityType;
            if (type == 5 || type == 12) {
                wepPid = (Integer) WifiInfoLookup.runWithTimeout(() -> snmpCommunicator.getWepPid(), 4000);
            } else if (type == 15) {
                str = (String) WifiInfoLookup.runWithTimeout(() -> snmpCommunicator.getWpa3Password(), 4000);
                // fall back to the WPA password when no WPA3 password is set
                if ("".equals(str) || str == null) {
                    str = (String) WifiInfoLookup.runWithTimeout(() -> snmpCommunicator.getWpaPassword(), 4000);
                }
            } else if (type == 7 || type == 9 || type == 11 || type == 17) {
                str = (String) WifiInfoLookup.runWithTimeout(() -> snmpCommunicator.getWpaPassword(), 4000);
            }
            if (str == null) {
                switch (wepPid) {
                    case 3:
                        str = (String) WifiInfoLookup.runWithTimeout(() -> snmpCommunicator.getWepPid1Password(), 4000);
                        break;
                    case 4:
                        str = (String) WifiInfoLookup.runWithTimeout(() -> snmpCommunicator.getWepPid2Password(), 4000);
                        break;
                    case 5:
                        str = (String) WifiInfoLookup.runWithTimeout(new ValueCallable(snmpCommunicator, 0), 4000);
                        break;
                    case 6:
                        str = (String) WifiInfoLookup.runWithTimeout(() -> snmpCommunicator.getWepPid4Password(), 4000);
                        break;
                }
            }
            return str;
        }
    }
}
