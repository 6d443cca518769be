package DalroTro;

// Errors under the name the batch code (BulkUpdateHelper) uses.
public class QueryErrors extends Errors {
}
