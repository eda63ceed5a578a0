/*
 * Runs a row query as a chain of pages fetched concurrently into a ring of maxThreads PageSlot
 * objects. When a response reports a rows@next token, onRowsNext queues it and signals the
 * PageFetcher thread, which opens the next slot's call with that token. Meanwhile the caller reads
 * its current slot with fetchPage and moves on with advanceSlot, which waits until the next slot
 * is running or nothing is left. slotPermits bounds the number of open calls, and close cancels
 * running slots on the server and locally.
 */
package BelraNia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

class PagedQuery extends QueryExecutor
{
	// fields
	private Object lock = new Object();
	private PageSlot[] slots;
	private boolean closed;
	private int currentSlot;
	private int fetchIndex;
	private int maxThreads;
	private Semaphore slotPermits = null;
	private LinkedList<String> pendingCursors;
	
	private Thread fetcher = null;
	private Semaphore fetchSignal = null;
	
	public static final int STATE_IDLE = 0;
	public static final int STATE_RUNNING = 1;
	public static final int STATE_DONE = 2;

	@SuppressWarnings("unchecked")
	public PagedQuery(BaseConnector connector, JsonConnection connection, AbstractStatement statement, RowQuery rowQuery, QueryParams params, int suggestedRowLimit, Object extra, int tag, CallType callType, Hashtable settings) {
		super(connector, connection, statement, rowQuery, params, suggestedRowLimit, extra, tag, callType, settings);
		this.fetchIndex = 0;
		this.currentSlot = 0;
		// MaxThreads, default 5, sets both the ring size and the permit count, so at most that
		// many pages are open at once.
		this.maxThreads = connection.getIntProperty("MaxThreads", 5);
		this.slots = new PageSlot[maxThreads];
		this.pendingCursors = new LinkedList<String>();
		this.slotPermits = new Semaphore(maxThreads, true);
		// initialize slots
		for (int i = 0; i < maxThreads; i++) {
			slots[i] = new PageSlot(this);
			slots[i].index = i;
		}
		// initialize fetcher signal and thread
		fetchSignal = new Semaphore(0, true);
		if (fetcher == null) {
			fetcher = new PageFetcher();
			// Daemon, so the fetcher does not keep the JVM alive; it exits on its own only once
			// closed is set.
			fetcher.setDaemon(true);
			fetcher.start();
		}
	}
	
	
	@Override
	protected List<ConfigEntry> fetchPage() throws Exception {
		// The consumer cycles through the ring: with 5 slots, currentSlot 7 reads slot 2.
		int targetSlot = currentSlot % slots.length;
		PageSlot pageSlot = slots[targetSlot];
		synchronized (pageSlot) {
			// A slot is IDLE only if the fetcher never opened it, as with the first page, and the
			// consumer then opens it itself; a DONE slot was read already and yields null.
			if (pageSlot.state == STATE_IDLE) {
				slotPermits.acquire(1);
				pageSlot.nextToken = null;
				pageSlot.startTime = System.currentTimeMillis();
				HttpCall hc = createCall(rowQuery, context, locale, mode, options, extra, settings, pageSlot);
				pageSlot.cursor = new ResultHandle(connection, hc);
				pageSlot.cursor.open();
				pageSlot.resultSet = hc;
				pageSlot.state = STATE_RUNNING;
			} else if (pageSlot.state == STATE_DONE) {
				return null;
			}
			// start fetching
			List<ConfigEntry> rows;
			try {
				pageSlot.rows = readRows(pageSlot.cursor);
				pageSlot.state = STATE_DONE;
				rows = pageSlot.rows;
			} catch (QueryException qex) {
				pageSlot.state = STATE_DONE;
				throw qex;
			} finally {
				// Released on success or failure, returning the permit taken either here or by
				// fetchNextPage when it opened this slot.
				slotPermits.release(1);
			}
			reportPage(pageSlot);
			pageSlot.rows = null;
			return rows;
		}
	}

	@Override
	public boolean advanceSlot() throws Exception {
		synchronized (lock) {
			boolean allDone = false;
			int nextSlot = currentSlot + 1;
			PageSlot pageSlot = slots[nextSlot % slots.length];
			while (pageSlot.state != STATE_RUNNING) {
				// Polls every 20 ms and gives up with false only when no slot is running and no
				// nonempty token is queued.
				JsonUtil.sleep(lock, 20, true);
				if (allSlotsIdle() && pendingQueueEmpty()) {
					allDone = true;
					break;
				}
			}
			if (allDone) {
				return false;
			} else {
				// open next slot
				currentSlot++;
				pendingToken = null;
				return true;
			}
		}
	}
	
	private boolean allSlotsIdle() {
		boolean allDone = true;
		for (int i = 0; i < slots.length; i++) {
			if (slots[i].state == STATE_RUNNING) {
				allDone = false;
				break;
			}
		}
		return allDone;
	}
	
	private boolean pendingQueueEmpty() {
		// A token stays queued until the fetcher has tried to open its page.
		if (pendingCursors.size() > 0 && !JsonUtil.isNullOrEmpty(pendingCursors.peek())) {
			return false;
		}
		// A null or empty head token also counts as nothing left to fetch.
		return true;
	}
	
	@SuppressWarnings("unchecked")
	private void onRowsNext(PageSlot pageSlot, MetaAttributes attrs) throws ConnectionException {
		String nextToken = attrs.resolveAttribute("rows@next", false);
		if (!JsonUtil.isNullOrEmpty(nextToken) && !closed) {
			// A repeated report of the same token for this slot is ignored, so each token is
			// queued once per slot.
			if (pageSlot.nextToken != null && pageSlot.nextToken.equals(nextToken)) {
				return;
			}
			if (ModeUtil.isSchemaOnly(mode) || ModeUtil.isPlanOnly(mode)) {
				return; // do not preload next page(s)
			}
			pageSlot.nextToken = nextToken;
			pendingCursors.add(nextToken);
			// One permit per queued token, so the fetcher runs fetchNextPage once for each.
			fetchSignal.release(1);
		}
	}
	
	
	@SuppressWarnings("unchecked")
	private void fetchNextPage(PageSlot pageSlot) throws ConnectionException {
		try {
			// start fetching, operation must be synchronized
			synchronized (slots) {
				// fetchIndex advances before the target is picked: with fetchIndex 0 and slot 0
				// holding a token, slot 1 is opened with that token.
				fetchIndex++;
				PageSlot nextSlot = slots[fetchIndex % slots.length];
				// Blocks while all permits are held, keeping the slots lock, until fetchPage
				// releases one.
				slotPermits.acquire(1);
				synchronized (nextSlot) {
					// open next cursor
					lastFetchTime = System.currentTimeMillis(); // approximate the time sent
					Hashtable extra2 = toHashtable(extra);
					extra2.put("rows@next", pageSlot.nextToken);
					nextSlot.nextToken = null;
					// Kept so close can name this token in the cancellation request.
					nextSlot.currentToken = pageSlot.nextToken;
					nextSlot.startTime = System.currentTimeMillis();
					HttpCall hc = createCall(rowQuery, context, locale, mode, options, extra2, settings, nextSlot);
					nextSlot.cursor = new ResultHandle(connection, hc);
					nextSlot.cursor.open();
					nextSlot.resultSet = hc;
					nextSlot.state = STATE_RUNNING;
				}
			}
		} catch (Exception ex) {
			logError(ex);
			throw new ConnectionException("", ExceptionFormatter.format(ex));
		} finally {
			// The head token is removed even if opening failed, so pendingQueueEmpty can turn true
			// and advanceSlot can stop waiting.
			pendingCursors.poll();
		}
	}
	
	private void logError(Exception ex) {
		connection.log("Error: " + JsonUtil.getMessage(ex), 0);
	}
	
	private void reportPage(PageSlot pageSlot) {
		// On the last page the logged total is rowsFetched plus this page, e.g. 300 earlier rows
		// and 40 now gives 340; otherwise this page's rows are added to rowsFetched.
		if (JsonUtil.isNullOrEmpty(pageSlot.nextToken) && nextCursor != null)
		{
			// page finished
			logPageSuccess(connection, pageSlot);
			logQueryExecuted(connection, rowQuery.getSqlText(), 0, pageSlot, rowsFetched);
		} else {
			// increment row counter
			rowsFetched += pageSlot.rows.size();
			logPageSuccess(connection, pageSlot);
		}
	}
	
	private static void logPageSuccess(JsonConnection connection, PageSlot pageSlot) {
		StringBuilder sb = new StringBuilder();
		sb.append(Messages.format("Page successful: {0} results ({1} ms).", pageSlot.rows.size(), (pageSlot.endTime - pageSlot.startTime)));
		if (pageSlot.nextToken != null) {
			sb.append(" ").append(Messages.format("NextPage: [{0}].", pageSlot.nextToken));
		}
		connection.log(sb.toString(), 2);
	}
	
	private static void logQueryExecuted(JsonConnection connection, ParsedQuery query, int mode, PageSlot pageSlot, int rowsBefore) {
		StringBuilder sb = new StringBuilder();
		sb.append(Messages.format("Executed query: [{0}].", query.getSql()));
		if (ModeUtil.isSchemaOnly(mode)) {
			sb.append(" ").append(Messages.format("Mode: [Schema Only]."));
		}
		if (query.getSelect() != null)
		{
			sb.append(" ").append(Messages.format("Success: {0} results ({1} ms).", rowsBefore + pageSlot.rows.size(), pageSlot.endTime - pageSlot.startTime));
		} else
		{
			sb.append(" ").append(Messages.format("Success: ({0} ms).", pageSlot.endTime - pageSlot.startTime));
		}
		connection.log(sb.toString(), 1);
	}
	
	
	@Override
	@SuppressWarnings("unchecked")
	public void close() throws Exception
	{
		// tell the server to close result sets still running
		Hashtable cancellationParams = new Hashtable();
		int count = 1;
		for (int i = 0; i < slots.length; i++) {
			if (slots[i].state == STATE_RUNNING) {
				String token = slots[i].currentToken;
				// Running slots go under keys currentTokens#1, currentTokens#2 and so on; a null
				// token is sent as an empty string.
				cancellationParams.put("currentTokens#" + count++, token != null ? token : "");
			}
		}
		if (cancellationParams.size() > 0) {
			RequestSender rsp = new RequestSender(connection, driver);
			String callResource = "sys_resultset_close.rsd";
			try {
				rsp.send(connection, new ServerRequest(rowQuery, context, mode, callResource, locale, CallType.CALL_RESULTSET_CLOSE, cancellationParams));
			} catch (Exception ex) {
				logError(ex);
			}
		}
		super.close();
		closed = true;
		// An interrupt during tryAcquire reaches the loop's catch, which sets closed; the loop
		// breaks on the next poll that finds no signal.
		fetcher.interrupt();
		for (int i = 0; i < slots.length; i++) {
			if (slots[i].state == STATE_RUNNING) {
				slots[i].resultSet.cancel();
			}
		}
		// release connection in registry
		ConnectionRegistry.release(connection, id);
	}
	
	class PageFetcher extends Thread
	{
		@Override
		public void run()
		{
			for (;;)
			{
				try
				{
					// Each poll waits 200 microseconds; closed is checked only when no signal
					// arrived, so tokens already queued are still opened first.
					if (fetchSignal.tryAcquire(200, TimeUnit.MICROSECONDS)) {
						// The source is the slot opened last (slot 0 at first); its nextToken
						// names the page to open next.
						PageSlot pageSlot = slots[fetchIndex % slots.length];
						fetchNextPage(pageSlot);
					} else {
						if (closed) {
							break;
						}
					}
				} catch (Exception ex)
				{
					// stop fetching further pages
					closed = true;
					logError(ex);
				}
			}
		}
	}
	
	class PageSlot implements ResultWriter, StateListener
	{
		
		// response fields
		public int state = STATE_IDLE;
		public HttpCall resultSet = null;
		public ResultHandle cursor = null;
		public List<ConfigEntry> rows = new ArrayList<ConfigEntry>();
		public String nextToken = null;
		public String currentToken = null;
		public int index = 0;
		public long startTime = 0;
		public long endTime = 0;
		
		private PagedQuery owner;
		
		public PageSlot(PagedQuery owner)
		{
			this.owner = owner;
		}
		
		@Override
		public void report(ServiceContext context, MetaAttributes response) throws JsonException
		{
			// Each page's response metadata arrives here, so its rows@next token reaches the
			// fetcher queue.
			owner.onRowsNext(this, response);
		}
		
		@Override
		public void onStateChange(int newState) {
			// state 3: the call has finished
			if (newState == 3) {
				// Until this state is reported endTime stays 0; page timings are endTime minus
				// startTime.
				endTime = System.currentTimeMillis();
			}
		}
		
	}
	
}
