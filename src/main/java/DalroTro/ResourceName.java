package DalroTro;

// A name that may carry a prefix (rsb, api, arc ...), as the script's elements have.
public interface ResourceName {
  String getPrefix();

  String getName();
}
