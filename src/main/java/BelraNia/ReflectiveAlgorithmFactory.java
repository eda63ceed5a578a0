/*
 * A CryptoProvider that passes each algorithm request to an object whose class is named at
 * runtime. It calls the method of the same name on that object by reflection, with the type string
 * as the only argument, and casts the result to the expected type. The constructor loads and
 * instantiates the class. Any reflection failure becomes a CryptoException that names the method
 * or the requested type.
 */
package BelraNia;

import java.lang.reflect.Method;

class ReflectiveAlgorithmFactory
    extends CryptoProvider
{
    private String  m_name = "";
    private Object  m_instance = null;


    /**
     * The method is looked up by the runtime classes of the arguments, so it must be public and
     * declare exactly those parameter types. Any exception raised during lookup or invocation
     * becomes a CryptoException with the same message.
     */
    private static Object invokeMethod(Object instance, String methodName, Object[] args)
        throws CryptoException
    {
        try
        {
            Class[] types = new Class[0];
            if (args != null)
            {
                types = new Class[args.length];
                for (int index = 0; index < args.length; index++)
                    types[index] = args[index].getClass();
            }

            Method method = instance.getClass().getMethod(methodName, types);

            return method.invoke(instance, args);
        }
        catch (Exception ex)
        {
            throw new CryptoException("Could not call method \"" + methodName + "\": "
                + "method does not exist.");
        }
    }


    /**
     * desc and type only feed the error text; type is also the single argument passed to the call.
     */
    private static Object createInstance(Object object, String methodName,
        String type, String desc)
        throws CryptoException
    {
        try
        {
            return invokeMethod(object, methodName, new Object[] { type });
        }
        catch (Exception ex)
        {
            throw new CryptoException("Could not create instance of " + desc
                + " \"" + type + "\": " + DecompressException.describe(ex));
        }
    }


    public ReflectiveAlgorithmFactory(String customClassName)
        throws Exception
    {
        // m_name is set only after the class has loaded and been instantiated.
        m_instance = instantiate(Class.forName(customClassName));
        m_name = customClassName;
    }


    @Override
    public String getName()
    {
        return m_name;
    }


    @Override
    public CipherBlock getAsymmetricAlgorithm(
        String type)
        throws CryptoException
    {
        return (CipherBlock)ReflectiveAlgorithmFactory.createInstance(
            m_instance, "getAsymmetricAlgorithm", type,
            "symmetric algorithm");
    }


    @Override
    public HashAlgorithm getHashAlgorithm(
        String type)
        throws CryptoException
    {
        return (HashAlgorithm)ReflectiveAlgorithmFactory.createInstance(
            m_instance, "getHashAlgorithm", type, "hash algorithm");
    }


    @Override
    public HashAlgorithm getTlsHashAlgorithm(
        String type)
        throws CryptoException
    {
        try
        {
            // On failure this retries through getHashAlgorithm, which makes the same call again; a
            // second failure is reported as a hash algorithm error.
            return (HashAlgorithm)ReflectiveAlgorithmFactory.createInstance(
                m_instance, "getHashAlgorithm", type, "tls hash algorithm");
        }
        catch (CryptoException dce)
        {
            return getHashAlgorithm(type);
        }
    } 


    @Override
    public BinaryValue getKeyedHashAlgorithm(String type)
        throws CryptoException
    {
        return (BinaryValue)ReflectiveAlgorithmFactory.createInstance(
            m_instance, "getKeyedHashAlgorithm", type, "keyed hash algorithm");
    }


    @Override
    public java.security.SecureRandom getRandomNumberGenerator(
        String type)
        throws CryptoException
    {
        return (java.security.SecureRandom)ReflectiveAlgorithmFactory.createInstance(
            m_instance, "getRandomNumberGenerator", type,
            "random number generator");
    }
 

    @Override
    public SymmetricCipher2 getSymmetricAlgorithm(
        String type)
        throws CryptoException
    {
        return (SymmetricCipher2)ReflectiveAlgorithmFactory.createInstance(m_instance,
            "getSymmetricAlgorithm", type, "symmetric algorithm");
    }

}
