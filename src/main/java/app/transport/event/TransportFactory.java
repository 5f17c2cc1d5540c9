/*
 * Creates EventTask instances, either from a preview string, an encoding and a raw transformer, or
 * from a deprecated result mapper.
 */
package app.transport.event;

import app.tasks.ResultMapper;
import app.text.EventTask;

public interface TransportFactory {

    EventTask create(String preview,
                     Encoding encoding,
                     Transformer transformer);

    @Deprecated
    EventTask createFrom(ResultMapper resultMapper);
}
