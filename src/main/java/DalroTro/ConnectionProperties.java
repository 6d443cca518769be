package DalroTro;

// The attributes of an API table or operation ("other:rdt", "other:rdtDataElements" ...) read by name, as a request
// handler's options.
public class ConnectionProperties extends ConnectionSettings {
}
