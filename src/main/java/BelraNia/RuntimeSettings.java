/*
 * Holds process-wide runtime facts and per-instance wait and property state. The static block
 * detects whether AWT classes load, the lowercased OS name and the Android release on Dalvik. It
 * also sets a coarse Java level in jdkVersion and picks a JdkSimulator for that level. Instances
 * read and set named properties through handleProperty and block callers in waitFor, where checks
 * and waits run under the inherited lock so that setWaitCount and interruptWait can wake them.
 */
package BelraNia;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

public class RuntimeSettings extends ComponentRuntime {
    
    RuntimeSettings(Object owner) {
        super(owner);
        try {
            // The GUI flag starts from the static AWT check; a DecompressException from setting it
            // is ignored.
            setGuiAvailable(awtAvailable);
            // From level 7 on the custom event queue is turned off; instance field initializers
            // have already run at this point, so this assignment is the one that holds.
            if (getJdkVersion() >= 7)
                useCustomEventQueue = false;
                
        } catch (DecompressException e) {
        }
    }
    
    // ======================= Static =========================    
    static final String[] MODE_NAMES = {"CLIENT", "SERVER", "INFO"};

    private static boolean awtAvailable = true;
    protected static JdkSimulator simulator = null;
    protected static int jdkVersion = 1;
    protected static String androidRelease = "";
    protected static double androidVersion = 0;
    protected static String osName = null;

    static{
        try {
            // Class.forName either returns a class or throws, so only the catch blocks set false;
            // catching Error also covers linkage failures while loading AWT.
            awtAvailable = Class.forName("java.awt.EventQueue") != null;
        }
        catch(Exception ex) {
            awtAvailable = false;
        } catch (Error er) {
            awtAvailable = false;
        }
        try {
            osName = System.getProperty("os.name");
            if (osName != null) osName = osName.toLowerCase();
        } catch (Exception e) {
            osName = null;
        }
        
        String v = System.getProperty("java.version", "1.1");
        // On Dalvik the release string is read by reflection from android.os.Build$VERSION; any
        // failure leaves androidRelease "" and androidVersion 0.
        if (System.getProperty("java.vm.name").equals("Dalvik")) {
            try {
                androidRelease = (String)Class.forName("android.os.Build$VERSION").getField("RELEASE").get(null);
                String j = androidRelease.trim();
                int dotIdx = j.indexOf(".");
                // Keeps digits and the first dot and cuts at the first other character: "4.4.2"
                // becomes "4.4" and "8.1.0" becomes "8.1", parsed as 4.4 and 8.1.
                for (int i = 0; i < j.length(); ++i) {
                    if (i == dotIdx) {
                        continue;
                    }
                    
                    if (!Character.isDigit(j.charAt(i))) {
                        j = j.substring(0, i);
                        break;
                    }
                }
                androidVersion = Double.parseDouble(j);
            } catch (Exception ex) {
            } catch (Error e) {
            }
        }
        // Levels come from string comparison of java.version: "1.6.0_45" sorts between "1.6" and
        // "1.7" and gets 6, while "17.0.1" sorts above "1.8" and gets 7 like any newer version;
        // Dalvik reporting "0" gets 5.
        if (v.equals("0")&&System.getProperty("java.vm.name").equals("Dalvik"))
            jdkVersion = 5; // Android
        else if (v.compareTo("1.2") < 0) 
            jdkVersion = 1;
        else if (v.compareTo("1.3") < 0)
            jdkVersion = 2; // java 1.2
        else if (v.compareTo("1.4") < 0)
            jdkVersion = 3; // java 1.3
        else if (v.compareTo("1.5") < 0)
            jdkVersion = 4; // java 1.4
        else if (v.compareTo("1.6") < 0)
            jdkVersion = 5; // java 1.5
        else if (v.compareTo("1.7") < 0)
            jdkVersion = 6; // java 1.6
        else if (v.compareTo("1.8") < 0)
            jdkVersion = 7;
        else
            jdkVersion = 7;
        // Called with jdkVersion itself, so checkJdk passes here and a simulator is always
        // assigned; level 7 gets JdkLevel4Simulator.
        initSimulator(jdkVersion);
    }
    
    static int getJdkVersion() {
        return jdkVersion;
    }

    //============================================  
    private static boolean checkJdk(int ver) {
        boolean res;
        // A level above the running one is refused and reported on standard error.
        res = ver <= jdkVersion;
        if (!res) {
            System.err.println("Cannot simulate JDK " + ver + ". Current JDK is " + System.getProperty("java.version", "unknown") + ".");
        }
        return res;
    } 
    
    /**
     * Levels 0–1 get JdkLevel0Simulator, 2–3 get JdkLevel2Simulator, and 4 and above get
     * JdkLevel4Simulator. If the check fails, the simulator stays null.
     */
    private static void initSimulator(int version) {
        if (checkJdk(version)) {
            if (version < 2)
                simulator = new JdkLevel0Simulator();
            else if (version < 4)
                simulator = new JdkLevel2Simulator();
            else
                simulator = new JdkLevel4Simulator();
        }
    }    

    static JdkSimulator getSimulator() {
        return simulator;
    }

    // ======================= Instance =========================    
    
    protected boolean useDaemonThreads = true;
    
    protected RuntimeOwner owner = null;
    
    /**
     * Number of timeout units allowed; waitRemaining multiplies it by timeoutMillis and adds the
     * result to startTime.
     */
    protected int waitCount = 0;
    /**
     * Zero means no start time has been set, and waitRemaining then uses a fixed 100 ms slice.
     */
    protected long startTime = 0;
    protected boolean absoluteTimeout = false;
    /**
     * Length in ms of one wait unit; the TimeoutInMilliseconds property switches it between 1 and
     * 1000.
     */
    protected int timeoutMillis = 1000;
    
    protected int counter = 0;
    protected long lastTime = 0;

    protected Thread masterThread = null;
    
    private java.util.Vector handlers = new java.util.Vector();

    protected boolean synchronizeEvents = false;
    private boolean useMasterThread = true;
    
    private boolean guiAvailable = false;
    private boolean useCustomEventQueue = true;
    
    private String recordFile = "";
    private FileOutputStream recordStream = null;
    /**
     * Holds recorded bytes while RecordToString is on; null when it is off.
     */
    protected ByteArrayOutputStream recorder = null;
    
    private String threadCulture = "";
    private String threadUICulture = "";
    
    protected void setUseMasterThread(boolean value) {
        useMasterThread = value;
    }

    protected boolean isUseMasterThread() {
        return useMasterThread;
    }

    protected void setSynchronizeEvents(boolean value) {
        synchronizeEvents = value;
    }

    protected boolean isSynchronizeEvents() {
        return synchronizeEvents;
    }

    public String getThreadCulture() {
        return this.threadCulture;
    }
    
    public void setThreadCulture(String value) {
        this.threadCulture = value;
    }
    
    public String getThreadUICulture() {
        return this.threadUICulture;
    }
    
    public void setThreadUICulture(String value) {
        this.threadUICulture = value;
    }
    
    @Override
    protected String handleProperty(RuntimeProperty p) throws DecompressException {
        // For each known name, a query returns the current value as text, and a set stores the new
        // value and returns ""; unknown names go to the superclass.
        if (p.is("AbsoluteTimeout")) {
            if (p.isQuery())
                return "" + isAbsoluteTimeout();
            setAbsoluteTimeout(p.getBooleanValue());
        } else if (p.is("UseMasterThread")) {
            if (p.isQuery())
                return "" + isUseMasterThread();
            setUseMasterThread(p.getBooleanValue());
        } else if (p.is("SynchronizeEvents")) {
            if (p.isQuery())
                return "" + isSynchronizeEvents();
            setSynchronizeEvents(p.getBooleanValue());
        } else if (p.is("TimeoutInMilliseconds")) {
            // Reads back as "true" only when the unit is 1 ms; setting true makes the unit 1 ms
            // and setting false makes it 1000 ms.
            if (p.isQuery())
                return "" + (timeoutMillis == 1);
            timeoutMillis = p.getBooleanValue() ? 1 : 1000;
        } else if (p.is("GuiAvailable")) {
            if (p.isQuery())
                return "" + this.isGuiAvailable();
            setGuiAvailable(p.getBooleanValue());
        } else if (p.is("RecordToFile")) {
            if (p.isQuery())
                return getRecordFile();
            setRecordFile(p.getValue());
        } else if (p.is("RecordToString")) {
            if (p.isQuery())
                return recorder == null ? "" : JsonUtil.bytesToString(recorder.toByteArray());
            // "on" in any case, after trimming, starts a new empty recorder and drops earlier
            // content; any other value stops recording.
            if (JsonUtil.equalsIgnoreCase(p.getTrimmedValue(), "on"))
                recorder = new ByteArrayOutputStream();
            else
                recorder = null;
        } else if (p.is("UseCustomAWTEventQueue")) {
            if (p.isQuery())
                return "" + this.isUseCustomEventQueue();
            setUseCustomEventQueue(p.getBooleanValue());
        } else if (p.is("ThreadCulture")) {
            if (p.isQuery())
                return this.getThreadCulture();
            setThreadCulture(p.getValue());
        } else if (p.is("ThreadUICulture")) {
            if (p.isQuery())
                return this.getThreadUICulture();
            setThreadUICulture(p.getValue());
        } else if (p.is("UseDaemonThreads")) {
            if (p.isQuery())
                return useDaemonThreads + "";
            useDaemonThreads = p.getBooleanValue();
        } else
            return super.handleProperty(p);
        return "";
    }

    public void setAbsoluteTimeout(boolean absoluteTimeout) {
        this.absoluteTimeout = absoluteTimeout;
    }

    public boolean isAbsoluteTimeout() {
        return absoluteTimeout;
    }
    
    public void setRecordFile(String fileName) {
        recordFile = fileName;
    }
    public String getRecordFile() {
        return recordFile;
    }
    
    public void setWaitCount(int count) {
        // Both the write and the SyncUtil.wakeAll notification happen while holding lock, so threads
        // waiting on lock see the new count.
        synchronized (lock) {
            waitCount = count;
            SyncUtil.wakeAll(lock);
        }
    }
    
    public boolean isUseCustomEventQueue() {
        return useCustomEventQueue;
    }
    public void setUseCustomEventQueue(boolean value) {
        useCustomEventQueue = value;
    }
    
    void interruptWait() {
        synchronized(lock) {
            // Records error 301 and wakes any waiter on lock, which lets a blocked waitFor return
            // early.
            recordError(new DecompressException(301, "Interrupted."));
            SyncUtil.wakeAll(lock);
        }
    }
    
    @Override
    public void onAbort(boolean heavy) {
        // Only a heavy abort interrupts, and only while ignoreAbort is false.
        if (heavy && !ignoreAbort) {
            interruptWait();
        }
    }

    @Override
    public void setGuiAvailable(boolean value) throws DecompressException {
        synchronized (lock) {
            guiAvailable = value;
        }
    }

    @Override
    public boolean isGuiAvailable() {
        return guiAvailable;
    }

    void waitRemaining() throws DecompressException {
        int interval = 100;
        // Example: startTime 10000, waitCount 3, timeoutMillis 1000 and a clock of 12500 leave 500
        // ms; past the deadline the value is negative and waitFor throws error 201.
        if (startTime != 0L)
            interval = (int)(startTime + waitCount * timeoutMillis - (System.currentTimeMillis()));

        waitFor(interval);
    }
    
    void waitFor(int interval) throws DecompressException {
        synchronized (lock) {
            if (interval < 0)
                throw new DecompressException(201, "Timeout.");
            // A recorded error, such as the one interruptWait stores, is raised both before and
            // after the pause, so an interruption is seen whether it came earlier or during the
            // wait.
            raiseRecordedError();
            if (guiAvailable) {
                GuiTurn.give(this);
            }
              
            // Each call pauses at most 20 ms: an interval of 500 waits 20 ms, 5 waits 5 ms and 0
            // does not wait.
            if (interval > 0)
                SyncUtil.waitOn(lock, interval > 20 ? 20 : interval);
              
            raiseRecordedError();
        }
    }    
    
}
