package DalriNex;

import java.util.Random;

/**
 * Number helpers of the SQL functions.
 */
final class MathHelper
{
	private static final Random RANDOM = new Random();

	private MathHelper() {}

	public static boolean tryParse(String value, double[] result)
	{
		try
		{
			result[0] = Double.parseDouble(value.trim());
			return true;
		}
		catch (Exception e) { return false; }
	}

	public static boolean tryParse(String value, int[] result)
	{
		try
		{
			result[0] = Integer.parseInt(value.trim());
			return true;
		}
		catch (Exception e) { return false; }
	}

	public static void invalidArgument(String function, String value) throws DataException
	{
		throw ErrorFactory.create(function, "The argument [{0}] is not a valid number.", value);
	}

	public static double random()
	{
		return RANDOM.nextDouble();
	}

	public static double seededRandom(int seed)
	{
		return new Random(seed).nextDouble();
	}
}
