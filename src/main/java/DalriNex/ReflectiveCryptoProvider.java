/*
 * Forwards every CryptoProvider call by reflection to a provider object built from a class name,
 * so that class only needs public methods with matching names. List queries call no-argument
 * methods, and each get…(name) call passes the name to the method with the same name. Any
 * reflection failure becomes a CryptoException, and the returned objects are cast to the expected
 * types.
 */
package DalriNex;

import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.List;
import javax.crypto.Mac;

class ReflectiveCryptoProvider extends CryptoProvider
{
	/**
	 * Both fields are set once in the constructor and stay the same afterwards.
	 */
	private String providerName = "";
	private Object target = null;

	private static String capitalize(String text)
	{
		char[] chars = text.toCharArray();
		char s1 = text.charAt(0);

		if (!Character.isUpperCase(s1))
		{
			chars[0] = Character.toUpperCase(s1);
			text = new String(chars);
		}

		return text;
	}

	/**
	 * The parameter types are the runtime classes of the arguments, so a String argument finds
	 * only a method declared with a String parameter; a wider type such as Object is not matched.
	 * A null element in args also fails and is reported as a CryptoException.
	 */
	private static Object invokeMethod(Object target, String methodName, Object[] args) throws CryptoException
	{
		try
		{
			Class[] argTypes = new Class[0];

			if (args != null)
			{
				argTypes = new Class[args.length];

				for (int i = 0; i < args.length; i++)
					argTypes[i] = args[i].getClass();
			}

			Method m = target.getClass().getMethod(methodName, argTypes);
			return m.invoke(target, args);
		}
		catch (Exception x)
		{
			throw new CryptoException("Could not call method \"" + methodName + "\": method does not exist.");
		}
	}

	/**
	 * Wraps a failed lookup in a second CryptoException that names the kind and the requested
	 * name.
	 */
	private static Object instantiate(Object provider, String methodName, String name, String kind) throws CryptoException
	{
		try
		{
			return invokeMethod(provider, methodName, new Object[] { name });
		}
		catch (Exception x)
		{
			throw new CryptoException("Could not create instance of " + kind + " \"" + name + "\": " + ExtensionException.describe(x));
		}
	}

	/**
	 * Class.forName throws if the class cannot be loaded, and then no provider is created.
	 */
	public ReflectiveCryptoProvider(String providerName) throws Exception
	{
		target = instantiateProvider(Class.forName(providerName));
		this.providerName = providerName;
	}

	@Override
	public String getName()
	{
		return providerName;
	}

	@Override
	public List getAsymmetricAlgorithms() throws CryptoException
	{
		// The returned object must be a List, or the cast throws ClassCastException.
		return (List) invokeMethod(target, "getAsymmetricAlgorithms", null);
	}

	@Override
	public List getHashAlgorithms() throws CryptoException
	{
		return (List) invokeMethod(target, "getHashAlgorithms", null);
	}

	@Override
	public List getKeyedHashAlgorithms() throws CryptoException
	{
		return (List) invokeMethod(target, "getKeyedHashAlgorithms", null);
	}

	@Override
	public List getRandomNumberGenerators() throws CryptoException
	{
		return (List) invokeMethod(target, "getRandomNumberGenerators", null);
	}

	@Override
	public List getSymmetricAlgorithms() throws CryptoException
	{
		return (List) invokeMethod(target, "getSymmetricAlgorithms", null);
	}

	@Override
	public AsymmetricAlgorithm getAsymmetricAlgorithm(String name) throws CryptoException
	{
		return (AsymmetricAlgorithm) instantiate(target, "getAsymmetricAlgorithm", name, "asymmetric algorithm");
	}

	@Override
	public Digest2 getHashAlgorithm(String name) throws CryptoException
	{
		return (Digest2) instantiate(target, "getHashAlgorithm", name, "hash algorithm");
	}

	@Override
	public Mac getKeyedHashAlgorithm(String name) throws CryptoException
	{
		return (Mac) instantiate(target, "getKeyedHashAlgorithm", name, "keyed hash algorithm");
	}

	@Override
	public SecureRandom getRandomNumberGenerator(String name) throws CryptoException
	{
		return (SecureRandom) instantiate(target, "getRandomNumberGenerator", name, "random number generator");
	}

	@Override
	public SymmetricAlgorithm getSymmetricAlgorithm(String name) throws CryptoException
	{
		return (SymmetricAlgorithm) instantiate(target, "getSymmetricAlgorithm", name, "symmetric algorithm");
	}
}
