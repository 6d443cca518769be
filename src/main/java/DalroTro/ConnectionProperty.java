package DalroTro;

// The names of the engine's settings under the name the statement code uses: ConfigKey holds them.
public class ConnectionProperty extends ConfigKey {}
