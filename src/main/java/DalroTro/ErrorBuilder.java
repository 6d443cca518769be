package DalroTro;

// Errors under the name the file and statement code uses.
public class ErrorBuilder extends Errors {
}
