package DalroTro;

// The byte and text helpers under the name the CMS code uses: ByteUtils.
class cryptstr extends ByteUtils {
}
