package DalroTro;

// Errors under the name the OAuth code uses.
public class OAuthErrors extends Errors {
}
