/*
 * Encrypts an input stream into a CMS enveloped message, or an authenticated-enveloped one for the
 * GCM algorithms, and produces the output lazily as it is read. The constructor does all the
 * setup: it draws a random content key and IV, wraps the key for each recipient certificate,
 * builds the ASN.1 structure, encodes it split into header and trailer bytes, and creates the
 * block cipher. Reads then drive advance() through stages: the header, then the source encrypted
 * in chunks each wrapped as an OCTET STRING, then the trailer with the GCM tag patched in.
 * outputData, readPosition and dataLength hold the current chunk shared by all read methods.
 */
package DalroTro;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class CmsEncryptingStream extends InputStream {
	/**
	 * Created at the end of the constructor; it is a GcmEncryptor when useGcm is set, so that
	 * advance can fetch the authentication tag.
	 */
	private BlockCipher cipher = null;
	private CmsLogger logger = null;

	private InputStream source = null;
	/**
	 * Current chunk handed out by the read methods: bytes from readPosition up to dataLength are
	 * still unread, and advance resets both and refills the array.
	 */
	private byte[] outputData = null;
	/**
	 * Plaintext carried into the next source read: the bytes held back so every cipher update gets
	 * whole blocks, and at the start the decoded encodedPrefix. It starts empty so the first copy
	 * in advance works without a prefix.
	 */
	private byte[] pendingData = new byte[0];
	private int readPosition = 0;
	private int dataLength = 0;

	/**
	 * DER output of encodeSplit before and after the content split point; the header is emitted
	 * first and the trailer last, with the encrypted chunks between them.
	 */
	private byte[] headerBytes = null;
	private byte[] trailerBytes = null;

	/**
	 * 0 emits the header, 1 encrypts source chunks, 2 emits the trailer, and 3 means finished,
	 * where advance leaves dataLength at 0.
	 */
	private int stage = 0;

	/**
	 * Set for the three algorithm OIDs that map to aes-gcm below; it switches the IV size, content
	 * type, ASN.1 types and cipher.
	 */
	private boolean useGcm = false;

	CmsEncryptingStream(
		InputStream inputStream,
		String encodedPrefix,
		Vector recipientCertificates,
		int recipientCertificatesLength,
		String cipherAlgorithm,
		int keyLength,
		boolean useOAEP,
		String oaepDigestName,
		String oaepMgfDigestName,
		String oaepParams,
		int useSid,
		CmsLogger logger
	) {
		this.source = inputStream;
		this.encodedPrefix = encodedPrefix;
		this.logger = logger;

		useGcm = ByteUtils.sameText(cipherAlgorithm, "2.16.840.1.101.3.4.1.6") ||
				ByteUtils.sameText(cipherAlgorithm, "2.16.840.1.101.3.4.1.26") ||
				ByteUtils.sameText(cipherAlgorithm, "2.16.840.1.101.3.4.1.46");

		// The first pass decodes every certificate and rejects null entries and DSA keys before
		// any key material is made, so a bad recipient fails early.
		CertificateInfo[] certificateInfos = new CertificateInfo[recipientCertificatesLength];
		Asn1Object[] publicKeys = new Asn1Object[recipientCertificatesLength];
		for (int i = 0; i < recipientCertificatesLength; i++) {
			if (recipientCertificates.get(i) == null)
				throw new CryptoException(10202, "Certificate " + (i + 1) + " was null.");

			certificateInfos[i] = new CertificateInfo();
			certificateInfos[i].decode(((X509Cert) recipientCertificates.get(i)).getEncoded());

			String dsaOid = "1.2.840.10040.4.1";
			if (certificateInfos[i].tbs.subjectPublicKeyInfo.algorithm.oid.value.equalsIgnoreCase(dsaOid)) {
				throw new CryptoException(10199, "The encryption certificate is a DSA certificate and cannot be used for encryption. Please specify an RSA certificate.");
			}
			publicKeys[i] = certificateInfos[i].tbs.subjectPublicKeyInfo.publicKey;
		}

		// The IV is 16 bytes for OIDs under the arc shared by the AES entries, 8 bytes for the
		// others, and 12 bytes for GCM. The same bytes later go into the algorithm parameters.
		byte[] iv = new byte[cipherAlgorithm.startsWith("2.16.840.1.101.3.4.1") ? 16 : 8];

		if (useGcm) {
			iv = new byte[12];
		}

		byte[][] encryptedKeys = new byte[recipientCertificatesLength][];
		// These three OIDs, which map to 3des, des and rc4 below, have fixed key sizes that
		// override the caller's keyLength.
		if (cipherAlgorithm.equals("1.2.840.113549.3.7")) {
			keyLength = 192;
		} else if (cipherAlgorithm.equals("1.3.14.3.2.7")) {
			keyLength = 64;
		} else if (cipherAlgorithm.equals("1.2.840.113549.3.4")) {
			keyLength = 128;
		}

		// keyLength is in bits: for example, 256 gives a 32-byte key, while 100 is rejected here.
		if ((keyLength % 8) != 0) {
			throw new CryptoException(10194, "Illegal encryption key size.");
		}

		byte[] key = new byte[keyLength / 8];
		RandomSource random = new RandomSource();
		random.nextBytes(iv);
		random.nextBytes(key);

		byte[] defaultOaepParams = CryptoSettings.defaultOaepParams;
		// One content key is wrapped separately for each recipient, using its public key as EC or
		// RSA depending on what its certificate holds.
		for (int i = 0; i < recipientCertificatesLength; i++) {
			Object recipientKey = null;
			if (AlgorithmNames.keyType(certificateInfos[i].tbs.subjectPublicKeyInfo).equals("ECC")) {
				EcKeyData ecKey = new EcKeyData();
				ecKey.setCurveOid(((ObjectId) certificateInfos[i].tbs.subjectPublicKeyInfo.algorithm.parameters).value);
				ecKey.setPublicPoint(publicKeys[i].contents);
				recipientKey = ecKey;
			} else {
				RsaKeyData rsaKey = new RsaKeyData();
				rsaKey.modulus = ((RsaPublicKey)publicKeys[i]).modulus.contents;
				rsaKey.exponent = ((RsaPublicKey)publicKeys[i]).exponent.contents;
				recipientKey = rsaKey;
			}

			try {
				// Hex OAEP parameters replace the defaults only when OAEP is on; the same value is
				// reused for every recipient and is also written into the pSourceAlgorithm
				// parameters.
				if (useOAEP && !ByteUtils.isEmpty(oaepParams)) {
					logIfEnabled(logger, 2, "OAEPParams: " + oaepParams, "ENCRYPT");
					defaultOaepParams = ByteUtils.wrap(8, ByteUtils.fromHex(oaepParams));
				}
				// A missing OAEP digest name defaults to sha1, and a missing mask generation
				// digest follows the OAEP digest.
				if (ByteUtils.isEmpty(oaepDigestName)) {
					oaepDigestName = "sha1";
				}
				if (ByteUtils.isEmpty(oaepMgfDigestName)) {
					oaepMgfDigestName = oaepDigestName;
				}

				encryptedKeys[i] = CipherFactory.wrapKey(recipientKey, key, useOAEP, defaultOaepParams, oaepDigestName, oaepMgfDigestName);
			} catch (CryptoFailure cf) {
				throw new CryptoException(cf, 10220, "Unable to encrypt data");
			}
		}

		ContentInfo contentInfo = new ContentInfo();
		String contentInfoOid = "1.2.840.113549.1.7.3";
		// Content type and structure depend on useGcm: AuthEnvelopedData with its own OID for GCM,
		// plain EnvelopedData otherwise.
		if (useGcm) {
			contentInfoOid = "1.2.840.113549.1.9.16.1.23";
		}
		contentInfo.contentType.value = contentInfoOid;
		EnvelopedData envelopedData = null;
		if (useGcm) {
			envelopedData = new AuthEnvelopedData();
		} else {
			envelopedData = new EnvelopedData();
		}

		envelopedData.version.value = 0;
		for (int i = 0; i < recipientCertificatesLength; i++) {
			logIfEnabled(logger, 1, "Encrypting with certificate: \"" + AlgorithmNames.displayName(((X509Cert) recipientCertificates.get(i)).getSubject()) + "\"", "ENCRYPT");

			KeyTransRecipientInfo recInfo = new KeyTransRecipientInfo();
			recInfo.encryptedKey.contents = encryptedKeys[i];

			// useSid 0 identifies the recipient by issuer and serial number with version 0; any
			// other value uses the subject key identifier with version 2.
			if (useSid == 0) {
				recInfo.version.value = 0;

				recInfo.issuerAndSerial.issuer = certificateInfos[i].tbs.issuer;
				recInfo.issuerAndSerial.issuer.encoding = certificateInfos[i].tbs.issuer.encoding;
				recInfo.issuerAndSerial.serialNumber = certificateInfos[i].tbs.serialNumber;
				recInfo.issuerAndSerial.serialNumber.magnitude = certificateInfos[i].tbs.serialNumber.contents;
			} else {
				recInfo.version.value = 2;

				recInfo.subjectKeyId.contents = ((X509Cert) recipientCertificates.get(i)).getSubjectKeyId();
			}

			// The key transport OID distinguishes OAEP from plain RSA padding; OAEP also replaces
			// the NULL parameters with hash, mask generation and pSource parameters.
			String keyTransOid = useOAEP ? "1.2.840.113549.1.1.7" : "1.2.840.113549.1.1.1";

			recInfo.keyEncryptionAlgorithm.oid.value = keyTransOid;

			recInfo.keyEncryptionAlgorithm.parameters = new Asn1Null();
			if (useOAEP) {
				RsaOaepParams rsaoaepParams = new RsaOaepParams();

				AlgorithmIdentifier hash = new AlgorithmIdentifier();
				hash.oid.value = AlgorithmNames.forName(oaepDigestName);
				rsaoaepParams.hashAlgorithm = hash;

				MaskGenParams rsamgfparams = new MaskGenParams();

				if (ByteUtils.isEmpty(oaepMgfDigestName)) {
					oaepMgfDigestName = oaepDigestName;
				}

				rsamgfparams.hashAlgorithm.oid.value = AlgorithmNames.forName(oaepMgfDigestName);
				rsaoaepParams.maskGenAlgorithm = rsamgfparams;

				AlgorithmIdentifier pSourceAlgorithm = new AlgorithmIdentifier();
				pSourceAlgorithm.oid.value = "1.2.840.113549.1.1.9";

				OctetString ostring = new OctetString();
				ostring.contents = defaultOaepParams;

				pSourceAlgorithm.parameters = ostring;
				rsaoaepParams.pSourceAlgorithm = pSourceAlgorithm;

				recInfo.keyEncryptionAlgorithm.parameters = rsaoaepParams;
			}

			envelopedData.recipientInfos.add(recInfo);
		}

		envelopedData.encryptedContentInfo.contentType.value = "1.2.840.113549.1.7.1";
		envelopedData.encryptedContentInfo.contentEncryptionAlgorithm.oid.value = cipherAlgorithm;

		// RC2 parameters carry the IV and key bits, GCM parameters carry the nonce and a 16-octet
		// tag length, and every other cipher gets the IV as an OCTET STRING.
		Asn1Object algorithmParameters = null;
		if (cipherAlgorithm.equals("1.2.840.113549.3.2")) {
			algorithmParameters = new Rc2Params();
			((Rc2Params) algorithmParameters).iv.contents = iv;
			((Rc2Params) algorithmParameters).setKeyBits(keyLength);
		} else if (useGcm) {
			algorithmParameters = new GcmParams();
			((GcmParams) algorithmParameters).nonce.contents = iv;
			((GcmParams) algorithmParameters).tagLength.value = 16; // TAG length in octets: 128 bits
		} else {
			algorithmParameters = new OctetString(iv);
		}

		// For the rc4 OID the parameters field is marked absent instead.
		if (cipherAlgorithm.equals("1.2.840.113549.3.4")) {
			envelopedData.encryptedContentInfo.contentEncryptionAlgorithm.parameters.setPresent(false);
		} else {
			envelopedData.encryptedContentInfo.contentEncryptionAlgorithm.parameters = algorithmParameters;
		}

		// The authenticated attributes hold the content type and the current time. The 16-byte
		// zero mac is a placeholder that advance later locates and overwrites with the real tag.
		if (useGcm) {
			AuthEnvelopedData authEnvelopedData = (AuthEnvelopedData) envelopedData;
			authEnvelopedData.authAttributes.setPresent(true);

			CmsAttribute contentTypeAttribute = new CmsAttribute();
			contentTypeAttribute.type.value = "1.2.840.113549.1.9.3";

			ObjectId algContentTypeAlgorithm = new ObjectId();
			String dataContentType = "1.2.840.113549.1.7.1";
			algContentTypeAlgorithm.value = dataContentType;

			contentTypeAttribute.values.add(algContentTypeAlgorithm);

			authEnvelopedData.authAttributes.add(contentTypeAttribute);

			CmsAttribute sigTime = new CmsAttribute();
			sigTime.type.value = "1.2.840.113549.1.9.5";

			Asn1Time signingTime = new Asn1Time();
			signingTime.setToNow();
			sigTime.values.add(signingTime);

			authEnvelopedData.authAttributes.add(sigTime);

			authEnvelopedData.mac.contents = new byte[16];
		}
		contentInfo.content.value = envelopedData;

		CmsLogger.logEnvelope(logger, envelopedData, "ENCRYPT");

		// Splitting the encoding at the content position lets encrypted chunks be emitted one by
		// one between the header and the trailer.
		EncodedParts encodedContentInfo = contentInfo.encodeSplit();

		headerBytes = ByteUtils.subarray(encodedContentInfo.bytes, 0, encodedContentInfo.splitIndex);
		trailerBytes = ByteUtils.subarray(encodedContentInfo.bytes, encodedContentInfo.splitIndex, encodedContentInfo.bytes.length - encodedContentInfo.splitIndex);

		Object contentEncryptionKey = null;

		// In FIPS mode only the AES OIDs, GCM, or 3DES when CryptoSettings allows it get through;
		// everything else is rejected before a cipher is made.
		if (CryptoSettings.fipsMode) {
			if (!cipherAlgorithm.equals("2.16.840.1.101.3.4.1.2") &&
					!cipherAlgorithm.equals("2.16.840.1.101.3.4.1.22") &&
					!cipherAlgorithm.equals("2.16.840.1.101.3.4.1.42") &&
					!useGcm) {
				if (!cipherAlgorithm.equals("1.2.840.113549.3.7") ||
						!CryptoSettings.allowsTripleDes()) {
					throw new CryptoException(10194, "FIPS unsupported encryption algorithm \"" + cipherAlgorithm + "\".");
				}
			}
		}

		try {
			ContentCipher contentCipher = null;
			// Each accepted OID maps to one named cipher, and an OID matching none of the branches
			// throws.
			if (cipherAlgorithm.equals("1.2.840.113549.3.7")) {
				contentCipher = CipherFactory.getCipher("3des");
			} else if (cipherAlgorithm.equals("1.2.840.113549.3.2")) {
				contentCipher = CipherFactory.getCipher("rc2");
			} else if (cipherAlgorithm.equals("1.3.14.3.2.7")) {
				contentCipher = CipherFactory.getCipher("des");
			} else if (cipherAlgorithm.equals("1.2.840.113549.3.4")) {
				contentCipher = CipherFactory.getCipher("rc4");
			} else if (cipherAlgorithm.equals("2.16.840.1.101.3.4.1.2") ||
					cipherAlgorithm.equals("2.16.840.1.101.3.4.1.22") ||
					cipherAlgorithm.equals("2.16.840.1.101.3.4.1.42")) {
				contentCipher = CipherFactory.getCipher("aes");
			} else if (useGcm) {
				contentCipher = CipherFactory.getCipher("aes-gcm");
			} else {
				throw new CryptoException(10194, "Unsupported encryption algorithm \"" + cipherAlgorithm + "\".");
			}

			logIfEnabled(logger, 1, "Using encryption algorithm: \"" + AlgorithmNames.nameOf(cipherAlgorithm) + "\"", "ENCRYPT");

			if (useGcm) {
				// The authenticated attributes are the GCM additional data. Their encoding starts
				// with the context tag [1] (0xA1), which is swapped for the SET tag 0x31 before
				// the bytes are fed to the cipher.
				byte[] rawAad = ((AuthEnvelopedData)envelopedData).authAttributes.getEncoded();
				if (rawAad[0] == (byte) (0xA0 | 0x01)) {
					rawAad[0] = 0x31;
				}

				// GCM and the other ciphers pass different modes to setMode. The GCM encryptor
				// also gets a 128-bit tag, which matches tagLength 16 in the parameters.
				CipherFactory.setMode(contentCipher, 1);
				((GcmCipher)contentCipher).setTagBits(128);
				cipher = ((GcmCipher)contentCipher).createAuthenticatedEncryptor(key, iv, rawAad);
			} else {
				CipherFactory.setMode(contentCipher, 2);
				cipher = contentCipher.createEncryptor(key, iv);
			}
		} catch (CryptoFailure cf) {
			throw new CryptoException(10220, "Unable to encrypt data");
		}
	}

	@Override
	public int read() throws IOException {
		// When the current chunk is used up, advance runs until it yields bytes or leaves stage 1.
		// A stage-1 pass can yield zero bytes when all the input it read was held back.
		if (readPosition >= dataLength) {
			do {
				advance();
			} while (dataLength == 0 && stage == 1);

			// dataLength 0 after the trailer, or -1, marks the end of the stream.
			if (dataLength <= 0) {
				return -1;
			}
		}

		// Masked so that bytes 0x80-0xFF return 128-255 instead of negative values.
		return 0x00FF & outputData[readPosition++];
	}

	@Override
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int read = 0;
		// Copies from successive chunks until len bytes are filled or the stream ends, so one call
		// can span the header, several encrypted chunks and the trailer.
		while (read < len) {
			if (readPosition >= dataLength) {
				do {
					advance();
				} while (dataLength == 0 && stage == 1);
			}

			if (dataLength <= 0) {
				break;
			}

			int l = Math.min(len - read, dataLength - readPosition);
			System.arraycopy(outputData, readPosition, b, off + read, l);
			read += l;
			readPosition += l;
		}

		// Returns -1 only when no byte was copied at the end of the stream; a zero len returns 0.
		return (read == 0 && len > 0) ? -1 : read;
	}

	@Override
	public int available() throws IOException {
		// Adds the rest of the current chunk to the source's raw count, so the figure only
		// approximates the encoded output; it is clamped to at least 0.
		int avail = (dataLength - readPosition) + source.available();
		return (avail > 0) ? avail : 0;
	}

	@Override
	public void close() throws IOException {
		source.close();
	}

	/**
	 * Logs only when a logger is set and enabled and its level is at least the message level.
	 */
	private static void logIfEnabled(CmsLogger logger, int level, String message, String method) {
		if (logger != null && logger.getLevel() >= level && logger.isEnabled())
			logger.log(level, message, method);
	}

	/**
	 * Hex string decoded into pendingData when the header is emitted, so its bytes are encrypted
	 * in front of the source data.
	 */
	private String encodedPrefix = "";

	private void advance() throws IOException {
		readPosition = 0;
		dataLength = 0;

		switch (stage) {
			case 0:
				outputData = ByteUtils.copy(headerBytes);
				dataLength = outputData.length;
				stage = 1;

				if (encodedPrefix.length() > 0) {
					pendingData = ByteUtils.fromHex(encodedPrefix);
				}

				break;

			case 1:
				// Up to 64 KiB per pass: the held-back bytes come first, then fresh source bytes
				// after them.
				byte[] input = new byte[65536];
				System.arraycopy(pendingData, 0, input, 0, pendingData.length);
				dataLength = source.read(input, pendingData.length, input.length - pendingData.length);
				if (dataLength > 0) {
					dataLength += pendingData.length;
					// Holds back the tail so update gets whole blocks and doFinal gets at least
					// one byte. For example, with 16-byte blocks, 4 pending bytes plus 96 read
					// make 100: rem is 4, 96 bytes are encrypted and 4 kept. With 96 in total, rem
					// is 0, so a full 16-byte block is kept and 80 encrypted.
					int rem = dataLength % cipher.getBlockSize();
					int remLen = rem == 0 ? cipher.getBlockSize() : rem;
					dataLength -= remLen;

					pendingData = ByteUtils.subarray(input, dataLength, remLen);

					// Fewer bytes than one block: nothing is encrypted yet, dataLength stays 0,
					// and the read methods call advance again.
					if (dataLength == 0) {
						break;
					}

					byte[] output = new byte[dataLength];

					try {
						dataLength = cipher.update(input, 0, dataLength, output, 0);
					} catch (Exception e) {
						throw new CryptoIOException(10220, "Unknown crypto error: " + CryptoException.messageOf(e));
					}

					// The 6 extra bytes cover the OCTET STRING tag plus up to 5 length bytes
					// written by writeLengthHeader.
					outputData = new byte[dataLength + 6];

					int headerLen = writeLengthHeader(outputData, dataLength);
					System.arraycopy(output, 0, outputData, headerLen, dataLength);
					dataLength += headerLen;
				} else {
					try {
						byte[] output = cipher.doFinal(pendingData, 0, pendingData.length);
						outputData = new byte[output.length + 6];

						int headerLen = writeLengthHeader(outputData, output.length);
						System.arraycopy(output, 0, outputData, headerLen, output.length);
						dataLength = headerLen + output.length;

						stage = 2;
					} catch (Exception e) {
						throw new CryptoIOException(10192, "Could not decode message.");
					}
				}

				break;

			case 2:
				// For GCM, finds the placeholder mac (tag 0x04, length 16, sixteen zeros) in the
				// trailer and writes the computed tag 2 bytes past its start, after the tag and
				// length octets. The tag exists only after doFinal, which is why the trailer waits
				// for stage 2.
				if (cipher instanceof GcmEncryptor) {
					byte[] authTag = ((GcmEncryptor)cipher).getTag();
					byte[] octString = new byte[] {0x04, 0x10, 0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
					int sequenceOffset = ByteUtils.indexOf(trailerBytes, octString);

					System.arraycopy(authTag, 0, trailerBytes, sequenceOffset + 2, authTag.length);
				}

				outputData = ByteUtils.copy(trailerBytes);
				dataLength = outputData.length;
				stage = 3;

				logIfEnabled(logger, 1, "Encryption complete", "INFO");

				break;
		}
	}

	/**
	 * Writes a DER OCTET STRING tag and length and returns their size. Lengths below 0x80 take one
	 * byte; otherwise the count of significant bytes is ORed with 0x80, followed by those bytes
	 * big-endian. Example: 300 (0x012C) gives 04 82 01 2C and returns 4.
	 */
	private static int writeLengthHeader(byte[] array, int len) {
		int p = 0;
		array[p++] = 0x04;
		if (len < 0x80) {
			array[p++] = (byte) len;
		} else {
			int lnBytes = 0;
			for (int i = 0; i < 4; i++) {
				if ((len >>> (8 * i)) != 0) {
					lnBytes = i + 1;
				}
			}
			array[p++] = (byte) (lnBytes | 0x80);
			for (int i = lnBytes; i > 0; i--) {
				array[p++] = (byte) ((len >>> ((i * 8) - 8)) & 0xFF);
			}
		}

		return p;
	}
}
