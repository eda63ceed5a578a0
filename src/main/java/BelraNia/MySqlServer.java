/*
 * Runs a TCP server that serves a MySQL-style protocol over an in-memory catalog of databases and
 * accounts. start registers the data providers once, makes sure the system databases exist, and
 * starts listening. createConnection then builds a MySqlConnection for each accepted socket and
 * starts its handshake with a snapshot of the server settings. Databases are added to the catalog
 * through a provider registry that maps each database to a handler. The INFORMATION_SCHEMA handler
 * is told about databases as they are added or dropped. Connection, session and error events go to
 * optional listeners, and settings arrive through setProperty or handleProperty.
 */
package BelraNia;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class MySqlServer extends TcpServerBase implements SqlServerService {

	/**
	 * Exposed as a constant; this class does not read it.
	 */
	public static final int DEFAULT_PAGE_SIZE = 1000;
	
	private ConnectionLog logger;
	
	private final DatabaseProviderRegistry providerRegistry;
	
	/**
	 * Open connections keyed by the connId given to createConnection; stop closes every connection
	 * in this table.
	 */
	protected final Hashtable<String, AbstractSession> connections = new Hashtable<String, AbstractSession>();		
	
	/**
	 * Client sessions used by expireSessions and isConnectionLimitReached. Entries are keyed by
	 * whatever string is passed to addSession.
	 */
	private final Hashtable<String, ClientSession> sessions = new Hashtable<String, ClientSession>();	
	
	private boolean traceInternalData;
	
	private SystemVariables sqlOptions;
	
	private boolean transactionsEnabled;
	
	private boolean grantEnabled;
	
	private boolean initialized;	
	
	/**
	 * Returned by getProductName.
	 */
	private static String productName = "MYSQL";
	
	/**
	 * Static, so one lock object is passed to the base class by every instance.
	 */
	private static Object lock = new Object();
	
	private boolean closed;
	
	private ServerEventListener eventHandler;
	
	private PasswordListener statusHandler;
	
	private ServerLifecycleHandler shutdownHandler;

	private Catalog catalog = new MemoryCatalog();
	
	/**
	 * Idle time in milliseconds before expireSessions closes a session. 7200000 ms is two hours.
	 */
	private long sessionTimeout = 7200000L;

	public MySqlServer(Object sessionRegistryAccessor) {
		// The base class receives the shared static lock.
		super(sessionRegistryAccessor, lock);
		// The server-level variables use a listener that ignores changes.
		sqlOptions = new SystemVariables(new NoopVariableListener());
		
		providerRegistry = new DatabaseProviderRegistry();
	}

	public void setShutdownHandler(ServerLifecycleHandler shutdownHandler) {
		this.shutdownHandler = shutdownHandler;
	}
	
	@Override
	public void setEventHandler(ServerEventListener eventHandler) {
		this.eventHandler = eventHandler;
	}
	
	@Override
	public String getProductName() {
		return productName;
	}
	
	@Override
	public void shutdown() {
		shutdownListener();
	}
	
	@Override
	public void start() throws Exception {
		
		// start does nothing while closed is set. closed is set at the end of a successful start
		// and cleared by stop, so the server starts again only after stop.
		if (closed)
			return;
		
		// Provider setup comes first. The base provider takes the logger when it is built, so
		// setLogger must be called before the first start or createDatabase.
		initProviders();
		
		providerRegistry.setLogger(logger);
		
		final boolean startService = true;
		setListening(startService);
		
		// When a lifecycle handler is set, it gets beforeStart, onStart and afterStart in that
		// order, after listening has been turned on.
		if (shutdownHandler != null) {
			shutdownHandler.beforeStart();
			shutdownHandler.onStart();
			shutdownHandler.afterStart();
		}
		
		closed = true;
	}

	@Override
	public void stop() {
		// Each connection is removed from the table as it is closed. The provider registry is then
		// cleared before the base class stops listening.
		Enumeration keys = connections.keys();
		while (keys.hasMoreElements()) {
			String connId = (String) keys.nextElement();
			
			SocketConnection handler = connections.remove(connId);
			AbstractSession connection = (AbstractSession) handler;
			connection.close();
		}			
		
		providerRegistry.clear();

		super.stop();
		closed = false;	
	}
	
	@Override
	public void registerProvider(String name, DataProvider provider) {
		providerRegistry.register(name, provider);
	}
	
	@Override
	public void setKeepAliveTime(int keepAliveTime) throws JsonException {
		super.setKeepAliveTime(keepAliveTime);
	}

	@Override
	public void setKeepAliveInterval(int keepAliveInterval) throws JsonException {
		super.setKeepAliveInterval(keepAliveInterval);
	}

	@Override
	public void setKeepAlive(boolean enabled) throws JsonException {
		super.setKeepAlive(enabled);
	}
	
	@Override
	public void setLogger(ConnectionLog logger) throws Exception {
		this.logger = logger;
	}

	/**
	 * Returns false when nothing is registered under the name.
	 */
	@Override
	public boolean isProviderEnabled(String name) {
		ManagedConnection provider = (ManagedConnection)getConnections().get(name);
		return provider == null ? false : provider.isEnabled();
	}
	
	@Override
	public void configure(String name) throws Exception {
		super.configureServer(name);
	}

	@Override
	public ConnectionInfo getConnectionInfo(String connId) {
		
		// A null or empty id gives null without a lookup.
		if (connId == null || connId.length() == 0)
			return null;
		
		AbstractSession session = (AbstractSession)getConnections().get(connId);
		if (session != null) {
			// The path stays null when the session has no session info or no current database.
			String path = null;
			if (session.getSessionInfo() != null && session.getSessionInfo().currentDatabase != null)
				path = session.getSessionInfo().currentDatabase.getName();
			
			return new ConnectionInfo(session.getRemoteAddress(), session.getRemotePort(), path);		
		}
		
		return null;
	}

	@Override
	public void createUser(String user, String password) throws Exception {
		
		AuthVerifier authenticator = new Sha1PasswordVerifier();
		
		Account userAccount = null;
		// The user name "admin", in any case, becomes an AdminAccount; any other name becomes a
		// UserAccount. Both store the password hashed by the verifier.
		if (JsonUtil.equalsIgnoreCase("admin", user)) {		
			String credentials = authenticator.hash(password);
			userAccount = new AdminAccount(credentials);
			
		} else {
			String credentials = authenticator.hash(password);
			userAccount = new UserAccount(user, credentials);
		}

		catalog.addAccount(userAccount);
	}

	@Override
	public void createDatabase(String database, String username, String settings) throws Exception {

		// initProviders runs first, so the system databases and providers exist even if
		// createDatabase is called before start.
		initProviders();
		
		if (database == null || database.length() == 0)
			throw new JsonException("createDatabase", Messages.get("The database name cannot be empty."));
		
		// Names that already exist are rejected with an error.
		Database db = getDatabase(database);
		if (db != null) 
			throw new JsonException("createDatabase", Messages.format("The database '{0}' already exists.", new Object[] { database }));
		
		db = new DatabaseDefinition(database, settings, username);
		DatabaseHandler handler = providerRegistry.getHandler(db);
		
		// The database is added to the catalog only when some provider gives it a handler;
		// otherwise it is silently dropped.
		if (handler != null) {
			catalog.addDatabase(db);
		}
		
		InformationSchemaHandler infoSchema = (InformationSchemaHandler)providerRegistry.getHandler(catalog.getDatabase("INFORMATION_SCHEMA"));
		// INFORMATION_SCHEMA learns of the new database only when it was actually added.
		if (infoSchema != null && handler != null)
			infoSchema.addDatabase(database, handler);
	}
	
	@Override
	public void setAccess(String db, String user, int perm) throws Exception {
	
		// A null db grants global permissions; otherwise the grant applies to that database.
		if (null == db) {
			
			catalog.grantGlobal(user, perm);
		} else {
		
			catalog.grantDatabase(db, user, perm);
		}
	}
	
	// If db is null the global permissions are set, otherwise the database level permissions.
	public void setAccess(String db, String user, AccessRights perm) throws Exception {
		
		if (null == db) {
			
			catalog.grantGlobalRights(user, perm);
		} else {
		
			catalog.grantDatabaseRights(db, user, perm);
		}
	}
	
	@Override
	public void setCertificate(Object cert) throws Exception {
		super.setSslCertificate((SslCertificate)cert);
	}

	@Override
	public void setListeningPort(int port) throws Exception {
		setLocalPort(port);
	}
	
	public boolean isTransactionsEnabled() {
		return transactionsEnabled;
	}

	public SystemVariables getSqlOptions() {
		return sqlOptions;
	}

	@Override
	public void setProperty(String name, Object value) throws Exception {
		// Names are matched ignoring case. Each value is cast to the type the setting needs, so a
		// value of the wrong type throws ClassCastException.
		if (JsonUtil.equalsIgnoreCase("ListeningPort", name)) {
			int port = ((Integer) value).intValue();
			setLocalPort(port);
		} 
		else if(JsonUtil.equalsIgnoreCase("SSLCert", name)) {
			setSslCertificate((SslCertificate) value);
		}
		else if(JsonUtil.equalsIgnoreCase("SSLAuthenticateClients", name)) {
			boolean authenticateClients = ((Boolean)value).booleanValue();
			setAuthenticateClients(authenticateClients);
		}
		else if (JsonUtil.equalsIgnoreCase("KeepAlive", name)) {
			boolean keepAlive = ((Boolean) value).booleanValue();
			setKeepAlive(keepAlive);
		}
		else if (JsonUtil.equalsIgnoreCase("KeepAliveTime", name)) {
			int keepAliveTime = ((Integer) value).intValue();
			setKeepAliveTime(keepAliveTime);
			// Setting a keep-alive time also turns keep-alive on.
			setKeepAlive(true);
		}
		else if (JsonUtil.equalsIgnoreCase("KeepAliveInterval", name)) {
			int keepAliveInterval = ((Integer) value).intValue();
			setKeepAliveInterval(keepAliveInterval);
		}
		else if (JsonUtil.equalsIgnoreCase("MaxConnections", name)) {
			int max = ((Integer) value).intValue();
			setMaxConnections(max);
		}
		else if (JsonUtil.equalsIgnoreCase("SessionTimeout", name)) {
			// The value is parsed from its string form. If it cannot be parsed, the two-hour
			// default is used.
			sessionTimeout = JsonUtil.toLong(value.toString(), 7200000L);
		}
		else if (sqlOptions.isKnown(name) && value != null) 
			sqlOptions.set(name, value + "");

	}
	
	@Override
	public void validateLicense(String mfrType, String mfrProduct) throws Exception {
		 // Only the five listed type codes pass; any other code throws, naming the product in the
		 // message.
		 if (!"PRO".equals(mfrType) && !"ENT".equals(mfrType) && !"SRRF".equals(mfrType) && !"1SRV".equals(mfrType) 
            && !"NXRF".equals(mfrType)) {
             throw new JsonException(
                 "checkLicense",
             	Messages.format("The MySQL Remoting feature is only available with a server license of the {0}.", new Object[] {mfrProduct})); 
         }
	}

	@Override
	public PasswordListener getStatusHandler() {
		return statusHandler;
	}

	@Override
	public void setStatusHandler(PasswordListener statusHandler) {
		this.statusHandler = statusHandler;
	}
	
	
	
	public void dropDatabase (String db) throws Exception {
		
		// A missing database or a SystemDatabase is ignored without an error, so
		// INFORMATION_SCHEMA and mysql cannot be dropped here.
		Database dbObject = catalog.getDatabase(db);
		if (null == dbObject) {
		
			return;
		} else if (dbObject instanceof SystemDatabase) {
		
			return;
		}
		
		catalog.removeDatabase(db);
		
		// The handler is looked up after the removal, using the INFORMATION_SCHEMA database, which
		// is still in the catalog.
		InformationSchemaHandler iSchemaProvider = (InformationSchemaHandler) providerRegistry.getHandler(catalog.getDatabase("INFORMATION_SCHEMA"));
		if (iSchemaProvider != null) 
			iSchemaProvider.removeDatabase(db);
	
	}
	
	public void dropUser (String user) throws Exception {
	
		Account acct = catalog.getAccount(user);
		
		if (acct != null)
			catalog.removeAccount(user);
	}

	@Override
	protected String handleProperty(PropertyCommand parms) { 
		// For each known option, a query returns the current value as a string; a set stores it
		// and returns "".
		if (parms.is("InternalDataTrace")) {
			if (parms.isQuery()) {
				return "" + traceInternalData;
			} else {
				traceInternalData = parms.getBooleanValue();
			}
		}
		else if (parms.is("EnableTransactions")) {
			if (parms.isQuery()) {
				return "" + transactionsEnabled;
			} else {
				transactionsEnabled = parms.getBooleanValue();
			}
		}
		else if (parms.is("RequireSSL")) {
			if (parms.isQuery()) {
				return "" + (super.getSslCertificate() != null);
			} else {
				// Setting RequireSSL to false clears the certificate; setting it to true changes
				// nothing.
				if (!parms.getBooleanValue())
					setSslCertificate((SslCertificate) null);
			}
		}
		else if (parms.is("EnableGrant")) {
			if (parms.isQuery()) {
				return "" + grantEnabled;
			} else {
				grantEnabled = parms.getBooleanValue();
			}
		}
		
		else if (sqlOptions.isKnown(parms.getName())) {
			sqlOptions.set(parms.getName(), parms.getValue());			
		}
		else {
			return super.handleProperty(parms);
		}
		
		return "";
	}

	public Database getDatabase(String db) {
		return catalog.getDatabase(db);
	}

	public String[] getDatabaseNames() throws Exception {
		return catalog.getDatabaseNames();
	}

	public String[] getUserNames() throws Exception {
		return catalog.getUserNames();
	}
	
	public UserAccount getUser(String name) throws Exception {
		
		Account user = catalog.getAccount(name);
		// An AdminAccount is returned as a new UserAccount with the same name and credentials; any
		// other account type gives null.
		if (user instanceof UserAccount) 
			return (UserAccount)user;
		else if (user instanceof AdminAccount) 
			return new UserAccount(user.getName(), user.getCredentials());
		
		return null;
	}
	
	DatabaseHandler getDatabaseState(Database db) throws Exception {
		DatabaseHandler handler = providerRegistry.getHandler(db);
		return handler;
	}
	
	@Override
	protected SocketConnection createConnection(Socket socket, String connId) {
		ServerState settings = null;
		AbstractSession connection = null;
		
		connection = new MySqlConnection(this, socket, connId, logger, providerRegistry);
		
		// The flags are copied into ServerState when the connection is made. Later changes through
		// handleProperty reach only new connections. Each connection gets its own clone of the SQL
		// variables, while the catalog object is shared.
		settings = new ServerState();
		settings.sslEnabled = super.getSslCertificate()!=null;
		settings.traceInternalData = traceInternalData;
		settings.transactionsEnabled = transactionsEnabled;
		settings.grantEnabled = grantEnabled;
		settings.globalVariables = sqlOptions.clone();
		settings.shutdownHandler = shutdownHandler;
		settings.catalog = catalog;		
		
		// The handshake starts before the connection is recorded in the connections table.
		connection.beginHandshake(settings);

		connections.put(connId, connection);
		return connection;
	}

	@Override
	protected void onConnectionOpen(String user, int port, String ipAddress) {
		
		if (statusHandler != null)
			statusHandler.connectionOpened();
		
		if (eventHandler != null)
			eventHandler.connectionOpened(user, port, ipAddress);
	}
	
	@Override
	protected void onAuth(String user, int port, boolean[] allowed) {
		if (eventHandler != null)
			eventHandler.authorizing(user, port, allowed);
	}

	@Override
	protected void onConnectionClosed(String user, int port, String ipAddress) {
		
		if (statusHandler != null)
			statusHandler.connectionClosed();
		
		if (eventHandler != null)
			eventHandler.connectionClosed(user, port, ipAddress);
		
		if ( connections.containsKey(user))
			connections.remove(user);
	}

	@Override
	protected void onEvent(String user, int port, String message) {
		
		if (eventHandler != null)
			eventHandler.eventRaised(user, port, message);
	}	
	
	@Override
	public void onError(String user, int port, String ipAddress, String message) {
		if (eventHandler != null) {
			eventHandler.errorRaised(user, port, ipAddress, message);
		}
	}

	@Override
	public void onMessage(Object obj, String message) {
		
		if (eventHandler != null)
			eventHandler.messageReceived(obj, message);
	}	

	@Override
	public void authorize(Object handle, byte[] authBytes,String user, String host, 
							String targetDB, boolean[] allowed) {
		
		allowed[0] = true;
	}
	
	public void sendPacket(String connId, byte[] packet) {
		
		if (eventHandler != null)
			eventHandler.packetSent(connId, packet);
	}
	
	public void sendResponse(String connId, byte[] response) {
		
		if (eventHandler != null)
			eventHandler.responseSent(connId, response);
	}
	
	public void expireSessions(){
		
		// Sessions are gathered in a first pass and closed in a second, so closing happens only
		// after the walk over the table is done. A session that is not Busy expires when more than
		// sessionTimeout milliseconds have passed since its last activity.
		long clock = System.currentTimeMillis();
		ArrayList delete = new ArrayList();
		Enumeration keys = sessions.keys();
		
		while(keys.hasMoreElements()){
			
			String sessionID = (String)keys.nextElement();
			ClientSession node = sessions.get(sessionID);
			if(null == node)
				continue;
			
			if(node.getActivity() != SessionState.Busy && clock - node.getLastActivity() > this.sessionTimeout)
				delete.add(sessionID);
		}
		
		for(Object key : delete){
			
			ClientSession node = sessions.get(key);
			if(null == node)
				continue;
			// The log entry names the session as user@host, and the logger must be set at this
			// point.
			logger.log(1, (String)key, Messages.format("Session for user '{0}' has timed out.", new Object [] {node.getSessionInfo().user.getName()+"@"+ node.getSessionInfo().user.getHost()}));
			
			node.close();
		}
	}
	
	public boolean isConnectionLimitReached() {
		
		// A limit of 0 means no limit. With a limit of 10, nine sessions still allow one more (9 +
		// 1 > 10 is false), while ten sessions reach the limit.
		int maxSessions = sqlOptions.getInt(SystemVariables.MAX_SESSIONS, 0);
		
		if (0 == maxSessions)
			return false;
		
		if ((sessions.size() + 1) > maxSessions)		
			return true;

		return false;		
	}
	
	public void removeSession(String connId) {
		
		sessions.remove(connId);
	}
	
	public void addSession(String user, ClientSession session) {
		
		sessions.put(user, session);
	}
	
	public ClientSession getSession(String user) {
		
		return sessions.get(user);
	}

	private void initProviders() {
		
		// Guarded by initialized, so providers are registered only once even though both start and
		// createDatabase call this.
		if(!initialized) {
			
			// The base provider is registered under the name ProviderBase, and the three server,
			// session and admin providers are added after it.
			providerRegistry.register("ProviderBase", new BaseDataProvider(catalog, logger));
			providerRegistry.addProvider(new ServerDataProvider(this));
			providerRegistry.addProvider(new SessionDataProvider(this));
			providerRegistry.addProvider(new AdminDataProvider(this));
			
			// make sure the system databases exist
			if (catalog.getDatabase("INFORMATION_SCHEMA") == null)
				catalog.addDatabase(new SystemDatabase());

			if (catalog.getDatabase("mysql") == null)
				catalog.addDatabase(new SystemDatabase("mysql"));

			
			initialized = true;
		}
	}

	/**
	 * Accepts variable change notices and does nothing with them.
	 */
	private class NoopVariableListener implements VariableListener {

		@Override
		public void variableChanged(String name, String value) {
			
		}
	}
}
