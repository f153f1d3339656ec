/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package unnamed;

public final class AstroException extends RuntimeException {
    public AstroException(String message) {
        super(message);
    }
}
