package DalroTro;

// Errors under the name the request and provider code uses.
public class ErrorFactory extends Errors {
}
