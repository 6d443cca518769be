package DalroTro;

// Errors under the name the feed and listings code uses to wrap a caught error.
public class ErrorWrapper extends Errors {
}
