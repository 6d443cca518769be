package DalroTro;

/**
 * Declares no members.
 */
public interface Marker2 {
}
