package app.runtime;

/**
 * Thrown when a property is read before it was set.
 */
public class UninitializedPropertyException extends RuntimeException {

    public UninitializedPropertyException(String message) {
        super(message);
    }

}
