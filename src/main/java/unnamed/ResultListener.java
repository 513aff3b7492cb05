/*
 * Listener that receives a request code, a result code and ResultData for each result.
 */
package unnamed;

public interface ResultListener extends BaseListener {
   void onResult(int requestCode, int resultCode, ResultData resultData);
}
