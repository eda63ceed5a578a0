/*
 * Mail sender that builds a MIME message from a text part and file attachments and sends it
 * through the base class. The encoder holds the text as part 0; setMessageText configures it, and
 * at send time encodeMessage appends the attachments and either writes the encoded body to a
 * temporary file or, with no attachments, sends the text as is. performAction lets only one send
 * run at a time using the shared lock, and the encoded flag blocks changes to text and attachments
 * until that send ends. Protocol events go to the listener when the socket object is a
 * MailEventSink.
 */
package BelraNia;

import java.io.File;
import java.util.Vector;

public class MailMessage extends MailSenderBase {
    /**
     * Null unless the client socket object is itself a MailEventSink, which is why each event
     * method checks it.
     */
    private MailEventSink listener;
    /**
     * 0 means idle and 1 means a send is running; changed only while holding the lock.
     */
    private int currentAction = 0;
    private MimeEncoder encoder;
    private String mimeHeaders = "";
    /**
     * True from encoding until the send finishes; addFile and setMessageText refuse changes while
     * it is set.
     */
    private boolean encoded = false;
    private File tempFile = null;
    private Vector attachments = new Vector();
    /**
     * Transfer encoding code applied to the text part unless the charset is ISO-2022-JP.
     */
    private int textEncoding = 1;
    private boolean overrideFilename = false;

    public MailMessage(Object clientSocket, Object syncLock) {
        super(clientSocket, syncLock);
        if (clientSocket instanceof MailEventSink) {
            this.listener = (MailEventSink)clientSocket;
        }
        // The constructor and resetState share this so both start from the same state.
        this.reset();
    }

    private void reset() {
        this.currentAction = 0;
        this.mimeHeaders = "";
        this.encoded = false;
        this.tempFile = null;
        this.attachments = new Vector();
        this.textEncoding = 1;
        this.overrideFilename = false;
        // A fresh encoder gets the text part at index 0, the part setMessageText and
        // getMessageText address.
        this.encoder = new MimeEncoder(null, this.lock);
        this.encoder.setMaxLineLength(1000);
        try {
            this.encoder.getParts().add(new TextPart());
        } catch (DecompressException err) {
        }
    }

    @Override
    public void resetState() {
        this.reset();
    }

    @Override
    public void shutdown(boolean force) {
        if (this.encoder != null) {
            this.encoder.dispose();
        }
        super.shutdown(force);
    }

    @Override
    protected String handleConfig(ConfigRequest cmd) throws DecompressException {
        if (cmd.isNamed("MessageTextEncoding")) {
            // Queries return the current value as text; set commands store the value and the
            // method returns "".
            if (cmd.isQuery()) {
                return new StringBuffer().append("").append(this.textEncoding).toString();
            }
            this.textEncoding = cmd.getInt();
        } else if (cmd.isNamed("OverrideFilename")) {
            if (cmd.isQuery()) {
                return new StringBuffer().append("").append(this.isOverrideFilename()).toString();
            }
            this.setOverrideFilename(cmd.getBoolean());
        } else if (cmd.isNamed("AttachmentType")) {
            // The index selects an attachment; a value not below getAttachmentCount makes the
            // Vector lookup throw ArrayIndexOutOfBoundsException.
            int n = cmd.getIndex();
            if (cmd.isQuery()) {
                return ((MailAttachment)this.attachments.get((int)n)).getContentType();
            }
            ((MailAttachment)this.attachments.get((int)n)).setContentType(cmd.getString());
        } else if (cmd.isNamed("AttachmentEncoding")) {
            int n2 = cmd.getIndex();
            if (cmd.isQuery()) {
                return new StringBuffer().append("").append(((MailAttachment)this.attachments.get((int)n2)).getEncoding()).toString();
            }
            ((MailAttachment)this.attachments.get((int)n2)).setEncoding(cmd.getInt());
        } else {
            // Names not handled here go to the base class.
            return super.handleConfig(cmd);
        }
        return "";
    }

    public void addFile(String filename) throws DecompressException {
        if (this.encoded) {
            throw new DecompressException(166, "Busy performing current action.");
        }
        // Only the filename is given; the other attachment fields are left empty or null.
        this.attach(new MailAttachment(filename, "", null, ""));
    }

    @Override
    public void send() throws DecompressException {
        this.performAction(1);
    }

    @Override
    public void interrupt() throws DecompressException {
        this.performAction(0);
    }

    @Override
    public boolean isIdle() {
        return this.currentAction == 0;
    }

    @Override
    protected void clearData() {
        if (this.attachments != null) {
            this.attachments.clear();
        }
        super.clearData();
    }

    protected boolean isMultipart() {
        return true;
    }

    protected void sendBody() throws DecompressException {
        if (!this.encoded) {
            // Encodes once per send; performAction clears the flag in its finally block.
            this.encodeMessage(this.isMultipart());
        }
    }

    private void encodeMessage(boolean multipart) throws DecompressException {
        if (this.encoded) {
            throw new DecompressException(166, "Busy performing current action.");
        }
        this.encoder.setPartMode(1);
        Vector parts = this.encoder.getParts();
        // Attachments are appended after the text part, so their part indexes start at 1.
        for (int i2 = 0; i2 < this.getAttachmentCount(); ++i2) {
            MailAttachment att = (MailAttachment)this.attachments.get(i2);
            if (this.overrideFilename) {
                // With overrideFilename set, each attachment's filename becomes its base name
                // before encoding.
                att.setFileName(att.getBaseName());
            }
            parts.add(att);
        }
        if (this.getAttachmentCount() > 0) {
            // isMultipart returns true in this class, so with attachments the temporary-file
            // branch runs unless a subclass overrides it.
            if (multipart) {
                // the encoded body goes to a temporary file that is removed after sending
                this.tempFile = TempFiles.create();
                // The encoder writes to the file path; the message text becomes a short preamble
                // and the file supplies the body.
                this.encoder.setOutputFile(TextCodec.toBytes(this.tempFile.getAbsolutePath()));
                this.encoder.setOutputMode(3);
                this.mimeHeaders = this.encoder.getHeaders();
                super.setMessageText("\r\nThis is a message encoded in MIME format.\r\n\r\n");
                this.setBodyFile(this.tempFile.getAbsolutePath());
            } else {
                this.encoder.encode();
                this.mimeHeaders = this.encoder.getHeaders();
                // The whole encoded data is decoded with the message charset and appended to the
                // preamble.
                super.setMessageText(new StringBuffer().append("\r\nThis is a message encoded in MIME format.\r\n\r\n").append(TextCodec.decode(this.encoder.getEncodedData(), this.charset.getName())).toString());
            }
        } else {
            // Without attachments no MIME headers are added and the body is the text of part 0.
            this.mimeHeaders = "";
            super.setMessageText(this.getMessageText());
            super.setBodyFile("");
        }
        this.encoded = true;
    }

    private void performAction(int action) throws DecompressException {
        if (action == 0) {
            // Action 0 aborts without taking the lock or checking currentAction.
            this.abort();
        } else if (action == 1) {
            Object object = this.lock;
            synchronized (object) {
                // A second send while one is running fails with error 166.
                if (this.currentAction != 0) {
                    throw new DecompressException(166, "Busy performing current action.");
                }
                // prepare runs inside the lock, before the action is marked as running.
                this.prepare();
                this.currentAction = action;
            }
            try {
                this.sendBody();
                // Sends through command 3 of the base class once the body is ready.
                super.runCommand(3);
            } finally {
                // Cleanup runs whether or not sending failed, so the message can be edited and
                // sent again.
                this.encoded = false;
                if (this.tempFile != null) {
                    try {
                        this.tempFile.delete();
                    } catch (Exception e) {
                        // A delete failure is reported rather than thrown, so the finally block
                        // still resets currentAction.
                        this.reportError(new DecompressException(304, new StringBuffer().append("Could not delete temporary file \"").append(this.tempFile.getName()).append("\".").toString()));
                    }
                    this.tempFile = null;
                }
                object = this.lock;
                synchronized (object) {
                    this.currentAction = 0;
                }
            }
        }
    }

    @Override
    public String getMessageHeaders() {
        // Base headers followed by the MIME headers stored during encoding, which are empty
        // without attachments.
        return new StringBuffer().append(super.getMessageHeaders()).append(this.mimeHeaders).toString();
    }

    public Vector getAttachments() {
        // Returns the live list, so changes made by callers affect the next send.
        return this.attachments;
    }

    public int getAttachmentCount() {
        return this.attachments.size();
    }

    public boolean isOverrideFilename() {
        return this.overrideFilename;
    }

    public void setOverrideFilename(boolean overrideFileName) {
        this.overrideFilename = overrideFileName;
    }

    public void attach(MailAttachment theAttachment) {
        this.attachments.add(theAttachment);
    }

    @Override
    public String getMessageText() {
        try {
            // Falls back to "" when part 0 cannot be read.
            return TextCodec.decode(this.encoder.getPartData(0), this.charset.getName());
        } catch (DecompressException err) {
            return "";
        }
    }

    @Override
    public void setMessageText(String s2) throws DecompressException {
        if (this.encoded) {
            throw new DecompressException(166, "Busy performing current action.");
        }
        // ISO-2022-JP text gets encoding 0 plus its charset parameter; other charsets get
        // textEncoding, and a charset parameter only when the name is not empty.
        if ("ISO-2022-JP".equalsIgnoreCase(this.charset.getName())) {
            this.encoder.setPartEncoding(0, 0);
            this.encoder.setPartParameters(0, new StringBuffer().append("charset=\"").append(this.charset.getName()).append("\"").toString());
        } else {
            if (this.charset.getName().length() > 0) {
                this.encoder.setPartParameters(0, new StringBuffer().append("charset=\"").append(this.charset.getName()).append("\"").toString());
            }
            this.encoder.setPartEncoding(0, this.textEncoding);
        }
        this.encoder.setPartContentType(0, "text/plain");
        // A null text stores emptyText instead of encoding anything.
        this.encoder.setPartData(0, s2 == null ? this.emptyText : this.charset.encode(s2));
    }

    @Override
    public void onResponse(String msg, int transfered, String responseCode, String responseText) {
        if (this.listener != null) {
            this.listener.fireResponse(msg, transfered, responseCode);
        }
    }

    @Override
    public void onError(int phase, String error) {
        if (this.listener != null) {
            this.listener.fireError(phase, error);
        }
    }

    @Override
    public void onEndTransfer(int transfered) {
        if (this.listener != null) {
            this.listener.fireEndTransfer(transfered);
        }
    }

    @Override
    public void onTransfer(int dataLength, long totalSize, byte[] packetData) {
        // Keeps the packet before notifying; the first argument also indexes transferMeters to get
        // the percentage.
        this.lastPacket = packetData;
        if (this.listener != null) {
            this.listener.fireTransfer(dataLength, totalSize, this.transferMeters[dataLength].percent(totalSize));
        }
    }

    @Override
    public void onStartTransfer(int transfered) {
        if (this.listener != null) {
            this.listener.fireStartTransfer(transfered);
        }
    }

    @Override
    public void onConnectionStatus(int phase, String msg) {
        if (this.listener != null) {
            this.listener.fireConnectionStatus(phase, msg);
        }
    }
}
