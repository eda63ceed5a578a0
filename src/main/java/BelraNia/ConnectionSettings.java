/*
 * Plain holder for a host, user and password, all public and mutable.
 */
package BelraNia;

public class ConnectionSettings
{
	public String host;
	public String user;
	public String password;
}
