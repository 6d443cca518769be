package DalroTro;

// One side (source or target) of an HTTP exchange, as ResponseCallback reports it; no member is called yet.
public class Endpoint {
}
