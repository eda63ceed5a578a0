/*
 * Plain holder of a name, a Class and two locales, where an unset locale reads back as a default
 * instead of null.
 */
package BelraNia;

import java.util.Locale;

public class ContextSettings
{
	public static final int DEFAULT_MODE = 0;
	public static final int ALTERNATE_MODE = 2;
	private String name = null;
	private Class type = null;
	private Locale locale;
	private Locale fallbackLocale;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Class getType()
	{
		return type;
	}

	public void setType(Class type)
	{
		this.type = type;
	}

	public Locale getLocale()
	{
		// Null means unset, so the JVM's current default locale is read at each call and never
		// stored.
		if (locale == null)
			return Locale.getDefault();
		else
			return locale;
	}

	public void setLocale(Locale locale)
	{
		this.locale = locale;
	}

	public Locale getFallbackLocale()
	{
		// An unset fallback reads as Locale.US, and setting null brings that back.
		if (fallbackLocale == null)
			return Locale.US;
		else
			return fallbackLocale;
	}

	public void setFallbackLocale(Locale fallbackLocale)
	{
		this.fallbackLocale = fallbackLocale;
	}
}
