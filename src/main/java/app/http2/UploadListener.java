/*
 * Gets the cumulative bytes sent and the Content-Length total, tagged with the upload id.
 */
package app.http2;

public interface UploadListener
{
    public void notifyUploadProgress(int msgId, long uploadCount, long tolen);
}
