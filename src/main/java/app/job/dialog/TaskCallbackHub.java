package app.job.dialog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.solrenex.AccessCodeRequest;
import app.solrenex.LantedorDeleteRequest;
import app.solrenex.LantedorStatusRequest;
import app.solrenex.ReinsJobRequest;
import app.solrenex.SolreNexProgressRequest;
import app.solrenex.SolreNexRequest;
import app.state.ReinsSessionHolder;
import jobrest.ReinsFinishingHandler;
import jobrest.ReinsJobCreator;
import jobrest.ReinsJobHolder;
import jobrest.ReinsLoginHandler;
import jobrest.ReinsManuscriptHandler;
import jobrest.ReinsPerformHandler;
import jobrest.ReinsStatusOperation;

/**
 * The Reins session of the Reins job handlers: every Reins request reports to it, and it hands
 * each result to the handler registered for that request, or drops it when none is.
 */
public class TaskCallbackHub implements ReinsSessionHolder, LantedorDeleteRequest.DeleteListener,
        LantedorStatusRequest.StatusListener, ReinsJobRequest.ReinsJobListener, SolreNexRequest.Listener,
        SolreNexProgressRequest.Listener, AccessCodeRequest.Listener {

    @Nullable public ReinsManuscriptHandler handler;
    @Nullable public ReinsJobCreator cloudTask;
    @Nullable public ReinsStatusOperation statusTask;
    @Nullable public ReinsFinishingHandler reinsHandler;
    @Nullable public ReinsLoginHandler jobStore;
    @Nullable public ReinsPerformHandler performTask;
    @Nullable public ReinsJobHolder accessCodeTask;

    /** The Reins service of the selected device: https on its address. */
    @NonNull
    public static String getSecureBaseUrl() {
        return "https://" + JobCallbackHub.deviceAddress();
    }
}
