/*
 * Handles the string returned by an injected script. It reports FINISH_ACT_JAVASCRIPT, decodes the
 * value through MhtmlArchiver.decode, reads it as a JSON array of strings and appends them to the
 * owner's pendingResources.
 */
package app.webarchive;

import java.util.ArrayList;

import org.json.JSONArray;
import kotlin.jvm.functions.Function1;

public final class ParseJsonListAction implements Function1<Object, Object> {
    public final androidx.room.StageListenerAdapter stageListener;
    public final MhtmlArchiver owner;

    public ParseJsonListAction(androidx.room.StageListenerAdapter stageListener, MhtmlArchiver owner) {
        this.stageListener = stageListener;
        this.owner = owner;
    }

    @Override
    public Object invoke(Object arg) {
        String jsonValue = (String) arg;
        MhtmlArchiver owner = this.owner;
        // The stage is reported before parsing, so it is reported even when parsing fails.
        this.stageListener.invoke(MhtmlArchiver.Stage.FINISH_ACT_JAVASCRIPT);
        try {
            okhttp3.OkHttpClient httpClient = MhtmlArchiver.getHttpClient();
            // For example, a decoded value of ["a.css","b.png"] adds two entries.
            JSONArray jsonArray = new JSONArray(MhtmlArchiver.decode(jsonValue));
            ArrayList items = new ArrayList(jsonArray.length());
            int n = jsonArray.length();
            for (int i = 0; i < n; i++) {
                items.add(jsonArray.getString(i));
            }
            // Entries are added only after the whole array has been read, so a failure part-way
            // adds nothing.
            owner.pendingResources.addAll(items);
        } catch (Throwable e) {
            // Unparsable results are ignored
        }

        return kotlin.Unit.INSTANCE;
    }
}
