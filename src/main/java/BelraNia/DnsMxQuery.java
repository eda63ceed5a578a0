/*
 * Looks up the mail exchangers for a domain, or for the part after the last '@' of an e-mail
 * address, by sending one DNS MX query over the inherited UDP port and parsing the reply.
 * sendQuery builds and sends the packet. When a timeout is set, it then blocks on the shared lock
 * until one of these happens: notifyResult sees the matching transaction id, onError fires, the
 * port goes inactive, or the deadline passes. pendingRequestId is the state shared across these
 * paths. Each MX record found is passed to the owner when the owner implements MxListener.
 */
package BelraNia;

import java.util.ArrayList;
import java.util.List;

public class DnsMxQuery extends UdpPort {
    private String responseName = "";
    private String queryName = "";
    /**
     * Id written into the next query. sendQuery and setRequestId keep it in 1..32767.
     */
    protected int requestId = 1;
    /**
     * Nonzero only while a sendQuery call with a positive timeout waits for the reply carrying
     * this id. Zero means idle.
     */
    private int pendingRequestId = 0;
    private String statusText = "";
    /**
     * Stays null unless the owner implements MxListener, in which case results and errors are
     * forwarded to it.
     */
    private MxListener listener = null;

    public DnsMxQuery(Object owner, Object eventListener) {
        super(owner, eventListener);
        if (owner instanceof MxListener) {
            this.listener = (MxListener) owner;
        }
        reset();
    }

    @Override
    public void onReset() {
        reset();
    }

    private void reset() {
        this.responseName = "";
        this.queryName = "";
        this.requestId = 1;
        this.pendingRequestId = 0;
        this.statusText = "";
        try {
            // Every reset restores the standard DNS port 53. A failure to set it is ignored.
            setDnsPort(53);
        } catch (DecompressException e) {
        }
    }

    /**
     * A null or empty argument sends nothing. It clears the result state and deactivates the port,
     * which is how abort ends a query. A second query while one is pending fails with code 530.
     */
    public void sendQuery(String toSend) throws DecompressException {
        synchronized (this.lock) {
            if (toSend == null || toSend.length() == 0) {
                this.responseName = "";
                this.statusText = "";
                this.pendingRequestId = 0;
                try {
                    setActive(false);
                } catch (DecompressException e) {
                }
                return;
            } else if (this.pendingRequestId != 0) {
                throw new DecompressException(530, "Busy performing current action.");
            } else if (this.timeout > 0) {
                // The id is recorded only when a timeout is set. With a timeout of zero,
                // pendingRequestId stays 0, the wait loop below is skipped, and the call returns
                // right after sending.
                this.pendingRequestId = this.requestId;
            }
        }
        this.responseName = "";
        this.statusText = "";
        this.queryName = toSend;
        byte[] queryBytes = ByteUtils.toBytes(toSend);
        // for an e-mail address only the domain part is queried
        int tagStart = toSend.lastIndexOf(64) + 1;
        // tagStart is 0 when there is no '@'. The name of length n takes n+1 bytes as labels,
        // since each dot becomes a length byte and one more length byte leads. Adding 12 header
        // bytes, the terminator and 4 type/class bytes gives n+18. For example, "a.bc" gives 22
        // bytes.
        byte[] data = new byte[13 + toSend.length() - tagStart + 5];
        int pos = 0;
        // header: id, recursion desired, one question
        data[pos++] = (byte) (this.requestId >> 8);
        data[pos++] = (byte) (this.requestId & 255);
        data[pos++] = 1;
        data[pos++] = 0;
        data[pos++] = 0;
        data[pos++] = 1;
        data[pos++] = 0;
        data[pos++] = 0;
        data[pos++] = 0;
        data[pos++] = 0;
        data[pos++] = 0;
        data[pos++] = 0;
        // domain name as length-prefixed labels
        int index;
        // 46 is the code of '.'. Each pass writes a length byte followed by that label's bytes.
        // For example, "mx.example.com" becomes 2 mx 7 example 3 com. When no dot is left, the
        // last label runs to the end and the loop exits.
        do {
            index = toSend.indexOf(46, tagStart);
            int labelLength;
            if (index == -1) {
                labelLength = toSend.length() - tagStart;
            } else {
                labelLength = index - tagStart;
            }
            data[pos++] = (byte) labelLength;
            System.arraycopy(queryBytes, tagStart, data, pos, labelLength);
            pos += labelLength;
            tagStart = index + 1;
        } while (index != -1);
        // name terminator, type MX (15), class IN (1)
        data[pos++] = 0;
        data[pos++] = 0;
        data[pos++] = 15;
        data[pos++] = 0;
        data[pos++] = 1;
        // The id advances only after the packet is built, so this query keeps the old id. Masking
        // with 32767 wraps 32767 to 0, which is then bumped to 1, so the id never becomes 0.
        this.requestId++;
        this.requestId &= 32767;
        if (this.requestId == 0) {
            this.requestId++;
        }
        try {
            // The deadline is measured from before activation, so time spent opening the port
            // counts against the timeout.
            long sendTime = System.currentTimeMillis();
            if (!isActive()) {
                setActive(true);
            }
            send(data);
            synchronized (this.lock) {
                // notifyResult and onError clear pendingRequestId and wake this waiter.
                // Deactivating the port also ends the loop. The remaining time is recomputed after
                // each wake-up: if timeout times timeoutFactor is 5000 and 1200 ms have passed, it
                // waits 3800 ms more.
                while (isActive() && this.pendingRequestId != 0) {
                    int remaining = (int) ((sendTime + ((long) (this.timeout * this.timeoutFactor))) - System.currentTimeMillis());
                    if (remaining <= 0) {
                        throw new DecompressException(201, "Timeout.");
                    }
                    waitMillis(remaining);
                }
            }
        } finally {
            // Clearing pendingRequestId here, even after a timeout or a failed send, keeps the
            // next sendQuery from being refused as busy.
            synchronized (this.lock) {
                this.pendingRequestId = 0;
            }
        }
    }

    @Override
    void abort() {
        try {
            sendQuery(null);
        } catch (DecompressException e) {
        }
    }

    public int getDnsPort() {
        return getRemotePort();
    }

    public void setDnsPort(int i) throws DecompressException {
        setRemotePort(i);
    }

    public String getDnsServer() {
        return getRemoteHost();
    }

    public void setDnsServer(String server) throws DecompressException {
        setRemoteHost(server);
    }

    public boolean isIdle() {
        // Reads the flag without the lock, so the answer may already be stale when it returns.
        return this.pendingRequestId == 0;
    }

    public String getResponseName() {
        return this.responseName;
    }

    public int getRequestId() {
        int i;
        synchronized (this.lock) {
            i = this.requestId;
        }
        return i;
    }

    public void setRequestId(int i) throws DecompressException {
        synchronized (this.lock) {
            // Ids outside 1..32767 are rejected because 0 means that no request is pending.
            if (i < 1 || i > 32767) {
                throw new DecompressException(202, "RequestId out of range.");
            }
            this.requestId = i;
        }
    }

    public String getStatusText() {
        return this.statusText;
    }

    // Reads a possibly compressed domain name and returns the position after it.
    private int readName(byte[] data, int pos, StringBuffer strBuf) {
        // A start at or past the end reads nothing and returns data.length.
        if (pos >= data.length) {
            return data.length;
        }
        // endPos stays 0 until the first compression pointer. After that it fixes the returned
        // position just past that 2-byte pointer, wherever the pointer chain leads.
        int endPos = 0;
        int pos2 = pos;
        // each pointer has to refer to an offset before the previous one
        int pointerLimit = pos;
        while (data[pos2] != 0) {
            // A label byte with either of its two top bits set is treated as a pointer rather than
            // a label length.
            if ((data[pos2] & 192) > 0) {
                if (pos2 + 1 >= data.length) {
                    return data.length;
                }
                if (endPos == 0) {
                    endPos = pos2 + 2;
                }
                // Masking with 16383 keeps the low 14 bits as the offset, so 0xC00C yields offset
                // 12. A target that is not before the limit ends the name early with whatever was
                // read so far.
                int target = ByteUtils.readInt(data, pos2, 2) & 16383;
                if (target >= pointerLimit || target >= data.length) {
                    return endPos;
                }
                pointerLimit = target;
                pos2 = target;
            } else {
                // With both top bits clear, the length is 0..63. A label that would reach the end
                // of the buffer ends the read. The method then returns the pointer end if one was
                // seen, otherwise data.length.
                int labelLength = data[pos2];
                if (pos2 + 1 + labelLength >= data.length) {
                    return endPos > 0 ? endPos : data.length;
                }
                if (strBuf.length() > 0) {
                    strBuf.append('.');
                }
                strBuf.append(ByteUtils.readString(data, pos2 + 1, labelLength));
                pos2 += labelLength + 1;
            }
        }
        // Example: at offset 40 the bytes C0 0C point back to a name at 12. The labels at 12 are
        // appended and the method returns 42.
        return endPos > 0 ? endPos : pos2 + 1;
    }

    @Override
    public void parseResponse(byte[] data, String remoteHost, int remotePort) {
        StringBuffer strBuf = new StringBuffer();
        // Packets shorter than the 12-byte header are ignored, so no result is reported and a
        // waiting sendQuery keeps waiting.
        if (data.length >= 12) {
            int transId = ByteUtils.readInt(data, 0, 2);
            // The response code is the low 4 bits of the fourth header byte. On any nonzero code,
            // only the question name is read and reported, along with the code and its text.
            int returnCode = data[3] & 0xf;
            int pos = 12;
            int ttl = 0;
            if (returnCode != 0) {
                switch (returnCode) {
                    case 1:
                        this.statusText = "Format error";
                        break;
                    case 2:
                        this.statusText = "Server failure";
                        break;
                    case 3:
                        this.statusText = "Name error";
                        break;
                    case 4:
                        this.statusText = "Not implemented";
                        break;
                    case 5:
                        this.statusText = "Refused";
                        break;
                    default:
                        this.statusText = "Unknown Error";
                        break;
                }
                readName(data, pos, strBuf);
                notifyResult(transId, strBuf.toString(), "", 0, ttl, returnCode, this.statusText, false);
                return;
            }
            int questionCount = ByteUtils.readInt(data, 4, 2);
            int answerCount = ByteUtils.readInt(data, 6, 2);
            ByteUtils.readInt(data, 8, 2);
            ByteUtils.readInt(data, 10, 2);
            // A reply with no answers is reported once with status 100 and empty address.
            if (answerCount == 0) {
                this.statusText = "No mail servers were found.";
                notifyResult(transId, strBuf.toString(), "", 0, ttl, 100, this.statusText, false);
                return;
            }
            for (int i3 = 0; i3 < questionCount; i3++) {
                // Each question is a name followed by 4 bytes of type and class. strBuf collects
                // every question name, joining them with dots.
                pos = readName(data, pos, strBuf) + 4;
            }
            // The record with the lowest preference becomes responseName. On equal preference, the
            // earlier record wins.
            int bestPref = 65535;
            String bestValue = "";
            List<Object[]> records = new ArrayList<Object[]>();
            int pos3 = pos;
            for (int i4 = 0; i4 < answerCount; i4++) {
                // The owner name of each answer is only skipped. The 10 fixed bytes of type,
                // class, TTL and length must fit, or parsing stops there.
                int pos4 = readName(data, pos3, new StringBuffer());
                if (pos4 + 10 > data.length) {
                    break;
                }
                int recType = ByteUtils.readInt(data, pos4, 2);
                int pos5 = pos4 + 2;
                int recClass = ByteUtils.readInt(data, pos5, 2);
                int pos6 = pos5 + 2;
                int ttl2 = ByteUtils.readInt(data, pos6, 4);
                int pos7 = pos6 + 4;
                int dataLen = ByteUtils.readInt(data, pos7, 2);
                pos3 = pos7 + 2;
                // MX record of class IN
                if (recType == 15 && recClass == 1 && pos3 + 2 <= data.length) {
                    int pref = ByteUtils.readInt(data, pos3, 2);
                    StringBuffer destBuf = new StringBuffer();
                    // MX data is a 2-byte preference followed by a possibly compressed host name.
                    readName(data, pos3 + 2, destBuf);
                    if (pref < bestPref) {
                        bestPref = pref;
                        bestValue = destBuf.toString();
                    }
                    records.add(new Object[] {destBuf.toString(), pref, ttl2});
                }
                // Advancing by the data length skips records of every other type and class too.
                pos3 += dataLen;
            }
            this.responseName = bestValue;
            // Answers that held no MX record of class IN are reported the same way as an empty
            // answer section.
            if (records.isEmpty()) {
                this.statusText = "No mail servers were found.";
                notifyResult(transId, strBuf.toString(), "", 0, ttl, 100, this.statusText, false);
            } else {
                // Each MX record is reported separately with its own preference and TTL. The first
                // notification already releases a waiting sendQuery.
                for (Object[] rec : records) {
                    notifyResult(transId, strBuf.toString(), (String) rec[0], (Integer) rec[1], (Integer) rec[2], returnCode, "OK", false);
                }
                this.statusText = "OK";
            }
        }
    }

    public int getDefaultLocalPort() {
        return 0;
    }

    public void notifyResult(int transID, String name, String address, int preference, int ttl, int statusCode, String statusDesc, boolean removeOldRecords) {
        // Only the reply whose id matches the waiting query releases it. Replies with other ids
        // still reach the listener.
        if (transID == this.pendingRequestId) {
            this.pendingRequestId = 0;
            SyncUtil.wakeAll(this.lock);
        }
        if (this.listener != null) {
            this.listener.onMxRecord(transID, name, address, preference, ttl, statusCode, statusDesc, removeOldRecords);
        }
    }

    @Override
    public void onError(int statusCode, String statusDesc) {
        // Any error releases a waiting sendQuery, whatever id it was waiting for.
        this.pendingRequestId = 0;
        SyncUtil.wakeAll(this.lock);
        if (this.listener != null) {
            this.listener.onError(statusCode, statusDesc);
        }
    }
}
