/*
 * Works as a Gson ObjectConstructor for EnumMap types and, on the shared instance from
 * getInstance, as a single-thread queue for job work. construct reads the Type held in executor
 * and builds an empty EnumMap keyed by its first type argument. submitTask and submitJob each wrap
 * a JobEventListener and an ActionRequest in a runnable (JobOperationRunner or PollTask) and hand
 * it to the executor. Queued work runs one task at a time in submission order, and the callers
 * return without waiting.
 */
package app.concurrent;

import com.google.gson.JsonIOException;
import com.google.gson.internal.ObjectConstructor;

import app.job.JobOperationRunner;
import arc.network.ActionRequest;
import reconnect.PollTask;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.EnumMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * executor holds a Type when construct() is used, or a single-thread ExecutorService on the shared
 * instance. The two uses cannot be mixed on one object.
 */
public final class EnumMapConstructor implements ObjectConstructor
{
    public static EnumMapConstructor instance;
    // Holds the EnumMap type, or the single-thread executor for the shared instance
    public Object executor;

    /**
     * Creates the shared instance on the first call only; later calls return the same object and
     * executor.
     */
    public static EnumMapConstructor getInstance() {
        if (instance == null) {
            EnumMapConstructor obj = new EnumMapConstructor();
            obj.executor = null;
            obj.executor = Executors.newSingleThreadExecutor();
            instance = obj;
        }
        return instance;
    }

    public EnumMapConstructor()
    {
    }

    @Override
    public Object construct()
    {
        Type type = (Type)this.executor;
        if (!(type instanceof ParameterizedType)) {
            throw new JsonIOException("Invalid EnumMap type: " + type.toString());
        } else {
            // For EnumMap<Color, Integer> the argument is Color.class, giving new
            // EnumMap(Color.class).
            Type argType = ((ParameterizedType)type).getActualTypeArguments()[0];
            if (argType instanceof Class) {
                return new EnumMap((Class)argType);
            } else {
                throw new JsonIOException("Invalid EnumMap type: " + type.toString());
            }
        }
    }

    public void submitTask(JobEventListener jobEventListener, ActionRequest targetPayload)
    {
        JobOperationRunner operationRunner = new JobOperationRunner();
        operationRunner.target = jobEventListener;
        operationRunner.request = targetPayload;
        ((ExecutorService)this.executor).submit(operationRunner);
    }

    public void submitJob(JobEventListener jobEventListener, ActionRequest actionRequest)
    {
        PollTask pollTask = new PollTask();
        pollTask.target = jobEventListener;
        pollTask.firstArg = actionRequest;
        ((ExecutorService)executor).submit(pollTask);
    }
}
