package DalroTro;

// Another name for AmazonRequest, the Selling Partner API request, under which the feed code runs it.
public class JsonRequest extends AmazonRequest {
}
