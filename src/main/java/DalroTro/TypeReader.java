package DalroTro;

// Reads the user-defined types of a cache target; TypeMapper.createTypeReader gives one where the target has them.
public interface TypeReader {
}
