/*
 * Checked exception that carries no message or state and has only the implicit no-argument
 * constructor.
 */
package unnamed;

public class AppException extends Exception {
}
