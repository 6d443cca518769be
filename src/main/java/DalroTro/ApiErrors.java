package DalroTro;

// Errors under the name AmazonRequest uses for the errors of API calls.
public class ApiErrors extends Errors {
}
