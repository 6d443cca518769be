/*
 * Empty interface with no members, usable only as a type.
 */
package DalroTro;

public interface Marker {
}
