package DalroTro;

// Errors of the AWS credential sources: another name for the Errors factory (CredentialErrors.create(message)).
public class CredentialErrors extends Errors {
}
