/*
 * Holds one request's name, method, body, URI, port and timestamp. Equality and hash use only the
 * integer key, so records with the same key count as duplicates in sets and maps whatever their
 * other fields.
 */
package request;

import java.net.URI;

public final class RequestRecord {
   public int key;
   public String name;
   public String method;
   public String body;
   public URI uri;
   public int port;
   public long timestamp;

   @Override
   public final boolean equals(Object object) {
      return object instanceof RequestRecord && this.key == ((RequestRecord)object).key;
   }

   @Override
   public final int hashCode() {
      return this.key;
   }
}
