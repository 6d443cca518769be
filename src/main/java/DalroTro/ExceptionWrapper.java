package DalroTro;

// Errors under the name the insert code uses to wrap a caught error.
public class ExceptionWrapper extends Errors {
}
