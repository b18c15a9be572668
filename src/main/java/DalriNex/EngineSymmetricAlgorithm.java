package DalriNex;

import java.util.Arrays;
import java.util.List;

/**
 * A symmetric algorithm served by the project's own block-mode engines: Blowfish (TableCipherDecryptor, BlowfishCipher
 * forward), IDEA (IdeaCipherStream), CAST-128 (KeyedBlockStream) and XTEA (XteaCipherStream). Encryption runs the
 * engine forward through ForwardEncryptor.
 */
class EngineSymmetricAlgorithm extends SymmetricAlgorithm
{
	static final List<String> NAMES = Arrays.asList("BLOWFISH", "IDEA", "CAST5", "CAST128", "XTEA");
	// smallest and largest key bits, key step, default key bits
	private static final int[][] SIZES = { { 32, 448, 8, 128 }, { 128, 128, 0, 128 }, { 40, 128, 8, 128 }, { 40, 128, 8, 128 },
		{ 128, 128, 0, 128 } };

	private final String name;

	public EngineSymmetricAlgorithm(String name)
	{
		int i = NAMES.indexOf(name);
		this.name = name;
		blockSize = 64;
		feedbackSize = 64;
		validBlockSizes = new KeySizes[] { new KeySizes(64, 64, 0) };
		validKeySizes = new KeySizes[] { new KeySizes(SIZES[i][0], SIZES[i][1], SIZES[i][2]) };
		keySize = SIZES[i][3];
		mode = 1;
		padding = 2;
	}

	@Override
	public BlockTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException
	{
		return new ForwardEncryptor(createEngine(key, iv, 3), iv, mode, padding);
	}

	@Override
	public BlockTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException
	{
		return createEngine(key, iv, mode);
	}

	private BlockCipherMode2 createEngine(byte[] key, byte[] iv, int engineMode) throws CryptoException
	{
		if (!isValidKeySize(key.length * 8))
			throw new CryptoException("Key size is not valid for this algorithm.");
		if (name.equals("BLOWFISH"))
			return engineMode == 3 || engineMode == 4 ? new BlowfishCipher(key, iv, engineMode, padding) : new TableCipherDecryptor(key, iv, engineMode, padding);
		if (name.equals("IDEA"))
			return new IdeaCipherStream(key, iv, engineMode, padding);
		if (name.equals("XTEA"))
			return new XteaCipherStream(key, iv, engineMode, padding);
		return new KeyedBlockStream(key, iv, engineMode, padding);
	}
}
