package DalroTro;

// The random source for keys and IVs: the JDK's SecureRandom.
class RandomSource extends java.security.SecureRandom {
}
