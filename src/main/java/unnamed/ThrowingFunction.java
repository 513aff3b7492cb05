/*
 * Generic single-method function mapping a TInput value to a TResult through apply.
 */
package unnamed;

public interface ThrowingFunction<TInput, TResult, TException extends Throwable> {
   TResult apply(TInput value);
}
