/*
 * Holds a retry wait in milliseconds, given directly or read from a JSON object's
 * nextRequestWaitMillis field.
 */
package unnamed;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.Reader;

public abstract class RetryDelay {
   public abstract long getMillis();

   public static RetryDelay fromMillis(long millis) {
      return new MillisRetryDelay(millis);
   }

   public static RetryDelay parse(Reader reader) throws IOException {
      JsonReader jsonReader = new JsonReader(reader);

      RetryDelay delay;
      try {
         jsonReader.beginObject();

         while(jsonReader.hasNext()) {
            // The first nextRequestWaitMillis found is used and other fields are skipped; a string
            // "5000" or a number 5000 both give 5000 ms.
            if (jsonReader.nextName().equals("nextRequestWaitMillis")) {
               if (jsonReader.peek() == JsonToken.STRING) {
                  delay = fromMillis(Long.parseLong(jsonReader.nextString()));
               } else {
                  delay = fromMillis(jsonReader.nextLong());
               }

               return delay;
            }

            jsonReader.skipValue();
         }

         // Reaching the end of the object without the field is an error; the finally block closes
         // the reader on every path.
         throw new IOException("Response is missing nextRequestWaitMillis field.");
      } finally {
         jsonReader.close();
      }

   }
}
