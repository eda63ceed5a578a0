/*
 * Extends the S3 base client with Wasabi-specific requests: appending to an object, composing an
 * object from parts, moving or renaming objects, and reading or writing bucket and object
 * compliance settings. Each public request method sets currentMethod, checks its inputs and signs
 * a path-style resource path. It then sends the request to either a virtual-host or a service-URL
 * form of that path. applyRequestMethod and addExtraSignedHeaders read currentMethod to choose the
 * HTTP verb and any extra signed header. A failed request that returns a body is rethrown as code
 * 701 with that body as its message. Compliance settings live in two config objects that
 * putCompliance serializes and getCompliance replaces.
 */
package BelraNia;

import java.io.File;
import java.io.InputStream;
import java.util.Vector;

/**
 * Class that provides methods to make requests to the Wasabi Cloud Storage service.
 */
public class WasabiClient extends S3BaseClient {
    /**
     * These three vectors reach the base class through their getters, which recreate any that are
     * null.
     */
    private Vector headerNames = new Vector();
    private Vector composeParts = new Vector();
    private Vector extraHeaders = new Vector();
    /**
     * Compliance settings sent by putCompliance and replaced wholesale by getCompliance.
     */
    private BucketComplianceConfig bucketCompliance = new BucketComplianceConfig();
    private ObjectComplianceConfig objectCompliance = new ObjectComplianceConfig();
    /**
     * Set only once the constructor finishes. If reset runs earlier, for example during the
     * superclass constructor before these field initializers have run, the Wasabi defaults are
     * skipped.
     */
    private boolean configured = false;
    /**
     * When true, renames send an Overwrite: true header.
     */
    private boolean overwriteOnRename = true;

    public WasabiClient(Object accessKeyId, Object secretAccessKey) {
        super(accessKeyId, secretAccessKey);
        serviceProvider = 1;
        listVersion = 0;
        authMode = 0;
        retryCount = 10;
        forceDeleteNonEmptyBuckets = true;
        overwriteOnRename = true;
        setServiceUrl("http://s3.wasabisys.com");
        // Names the value-less query parameters this class appends to its URLs: append, compliance
        // and compose.
        applyConfig("NameOnlyQueryParams=append,compliance,compose");
        configured = true;
    }

    protected ResponseHandler newResponseHandler() {
        return new ResponseHandler();
    }

    protected ObjectKeyEntry newRequestBuilder() {
        return new ObjectKeyEntry();
    }

    protected RequestParams newHeaderBuilder() {
        return new RequestParams();
    }

    @Override
    protected Vector getHeaderNames() {
        // Recreated if null, so the base class always receives a usable vector.
        if (headerNames == null) {
            headerNames = new Vector();
        }
        return headerNames;
    }

    @Override
    protected Vector getComposeParts() {
        if (composeParts == null) {
            composeParts = new Vector();
        }
        return composeParts;
    }

    @Override
    protected Vector getExtraHeaders() {
        if (extraHeaders == null) {
            extraHeaders = new Vector();
        }
        return extraHeaders;
    }

    @Override
    public void reset() throws DecompressException {
        // The base reset runs first, and the Wasabi defaults are then restored on top of it,
        // including the plain-http service URL.
        super.reset();
        if (configured) {
            bucketCompliance.clear();
            objectCompliance.clear();
            forceDeleteNonEmptyBuckets = true;
            overwriteOnRename = true;
            setServiceUrl("http://s3.wasabisys.com");
        }
    }

    public BucketComplianceConfig getBucketCompliance() {
        return bucketCompliance;
    }

    /**
     * Stores the given object itself, not a copy, so later changes to it show up in the next
     * putCompliance. Always returns 0.
     */
    public int setBucketCompliance(BucketComplianceConfig bucketCompliance) {
        this.bucketCompliance = bucketCompliance;
        return 0;
    }

    public ObjectComplianceConfig getObjectCompliance() {
        return objectCompliance;
    }

    public int setObjectCompliance(ObjectComplianceConfig objectCompliance) {
        this.objectCompliance = objectCompliance;
        return 0;
    }

    @Override
    public int setUseSsl(boolean val) throws DecompressException {
        // Switches the service URL between the https and http endpoints to match the flag.
        this.useSsl = val;
        setServiceUrl(this.useSsl ? "https://s3.wasabisys.com" : "http://s3.wasabisys.com");
        return 0;
    }

    private void applyBody(PayloadBuilder message) {
        setRequestBody(message);
    }

    /**
     * Never returns normally: it maps the code to a message and always throws. prm is used only by
     * code 604, as the file name.
     */
    private void throwServiceError(int code, String prm) throws DecompressException {
        PayloadBuilder message = new PayloadBuilder();
        switch (code) {
            case 603:
                message.set("You must specify a Bucket before attempting this action.");
                break;
            case 604:
                message.set("Cannot open file \"");
                message.append(prm);
                message.append("\" for reading.");
                break;
            case 702:
                message.set("You must set the BucketCompliance property before attempting this action.");
                break;
            case 703:
                message.set("You must set the ObjectCompliance property before attempting this action.");
                break;
            case 704:
                message.set("You must supply Object names before attempting this action.");
                break;
            default:
                message.set("Unknown Error.");
                break;
        }
        throw new DecompressException(code, message.getText());
    }

    public int appendObject(String objectName) throws DecompressException {
        // Code 103 makes applyRequestMethod use PUT and makes addExtraSignedHeaders sign
        // x-amz-content-sha256.
        currentMethod = 103;

        int ret = 0;

        // An empty bucket name fails with code 603 before anything is prepared.
        if (bucketName.length() == 0) {
            throwServiceError(603, null);
        }
        prepareRequest(true);
        setHttpMethod("PUT");

        boolean deleteTempFile = false;
        PayloadBuilder message = new PayloadBuilder();
        // Without form fields or attachments, the body is the upload stream, else the local file,
        // else requestData. Otherwise every input is merged into a temporary request file.
        if (formFields.length() == 0
                && attachedFileName.length() == 0
                && attachedData.length() == 0) {
            boolean hasDataToPost = false;
            if (uploadStream != null) {
                hasDataToPost = true;
            } else if (localFile.length() > 0) {
                File file = new File(getLocalFile());
                // A named local file that does not exist fails with 604 and its path.
                if (!file.exists()) {
                    throwServiceError(604, getLocalFile());
                }
                hasDataToPost = true;
            } else {
                applyBody(requestData.copy());
                clearUploadFile();
            }
            if (hasDataToPost) {
                // With Content-MD5 enabled, the whole upload is read into memory so the hash can
                // be computed over it. Otherwise the stream or file is handed over for sending
                // directly.
                if (sendContentMd5) {
                    PayloadBuilder buffer = new PayloadBuilder();
                    readUploadData(buffer);
                    applyBody(buffer.copy());
                    clearUploadFile();
                } else {
                    if (uploadStream != null) {
                        setUploadStream(uploadStream);
                    } else {
                        setUploadFile(getLocalFile());
                    }
                    if (isUploadTracked()) {
                        if (uploadStream != null) {
                            // For a tracked stream upload, the finally block deletes the file
                            // whose upload file name is placed in message.
                            deleteTempFile = true;
                        }
                        message.set(getUploadFileName());
                        fireUploadStart(message);
                    }
                }
            }
        } else {
            // The temporary file built here is uploaded in place of the stream and removed in the
            // finally block.
            deleteTempFile = true;
            createTempFileName(message);
            writeTempRequestFile(message.getText(), true, requestData.copy(), requestData.length(), uploadStream);
            setUploadStream((InputStream) null);
            setUploadFile(message.getText());
            if (isUploadTracked()) {
                fireUploadStart(message);
            }
        }

        PayloadBuilder uri = new PayloadBuilder();
        // Headers are rebuilt after the body is fixed, so Content-MD5 is the only header added
        // here.
        requestHeaders.clear();

        // The signed resource is always the path-style form; for example, bucket docs and object
        // log.txt give /docs/log.txt?append.
        uri.set("/");
        uri.appendEncoded(bucketName.getText());
        uri.appendChar('/');
        uri.appendEncoded(objectName);
        uri.append("?append");

        PayloadBuilder contentMd5 = new PayloadBuilder();
        if (sendContentMd5) {
            computeContentMd5(contentMd5);
            // An empty digest leaves out the Content-MD5 header.
            if (contentMd5.length() > 0) {
                requestHeaders.set("Content-MD5: ");
                requestHeaders.append(contentMd5.getText());
                requestHeaders.append("\r\n");
            }
        }

        // Signing uses both the path-style resource and the digest, so the digest has to be
        // computed before this call.
        signRequestWithContent(requestHeaders, "PUT", uri.getText(), -1L, contentMd5.getText(), "");

        try {
            PayloadBuilder url = new PayloadBuilder();
            // Virtual-host style takes the bucket from appendBucketUrl, so only the object and the
            // query follow it. Path style puts the signed path after the service URL.
            if (useVirtualHostStyle) {
                appendBucketUrl(url);
                url.appendChar('/');
                url.appendEncoded(objectName);
                url.append("?append");
            } else {
                url.set(getServiceUrl());
                url.append(uri.getText());
            }
            sendRequest("PUT", url.getText());
        } catch (DecompressException ex) {
            PayloadBuilder error = new PayloadBuilder();
            error.set(getResponseBody());
            if (error.textEquals("")) {
                throw ex;
            }
            throw new DecompressException(701, error.getText());
        } finally {
            // Runs on success and on failure, so the transfer stream is released and any temporary
            // file removed either way.
            setTransferStream((InputStream) null);
            if (deleteTempFile) {
                removeFile(message.getText());
            }
        }

        return ret;
    }

    /**
     * Builds a ComposeRequest listing the keys in composeParts, in list order, and PUTs it to the
     * target object's compose resource. It needs a bucket name and at least one part; an empty
     * part list fails with 704.
     */
    public int composeObject(String objectName) throws DecompressException {
        currentMethod = 104;

        int ret = 0;

        if (bucketName.length() == 0) {
            throwServiceError(603, null);
        }
        if (composeParts.size() == 0) {
            throwServiceError(704, null);
        }
        PayloadBuilder url = new PayloadBuilder();

        requestHeaders.clear();
        prepareRequest(true);
        setHttpMethod("PUT");

        url.set("/");
        url.appendEncoded(bucketName.getText());
        url.appendChar('/');
        url.appendEncoded(objectName);
        url.append("?compose");

        // Signed with the path-style URL, before the body is attached.
        signRequest(requestHeaders, "PUT", url.getText());

        // Output is unformatted; for example, parts a and b give
        // <ComposeRequest><Component><Key>a</Key></Component><Component><Key>b</Key></Component></ComposeRequest>.
        XmlWriter xw = new XmlWriter();
        xw.setFormatted(false);
        xw.startElement("ComposeRequest");
        for (int i = 0; i < composeParts.size(); i++) {
            xw.startElement("Component");
            // Each entry must be an ObjectKeyEntry, otherwise the cast throws ClassCastException.
            xw.writeElement("Key", ((ObjectKeyEntry) composeParts.get(i)).getKey());
            xw.endElement("Component");
        }
        xw.endElement("ComposeRequest");
        applyBody(xw.getBuffer());

        try {
            PayloadBuilder message = new PayloadBuilder();
            if (useVirtualHostStyle) {
                appendBucketUrl(message);
                message.appendChar('/');
                message.appendEncoded(objectName);
                message.append("?compose");
            } else {
                message.set(getServiceUrl());
                message.append(url.getText());
            }
            sendRequest("PUT", message.getText());
        } catch (DecompressException ex) {
            PayloadBuilder message = new PayloadBuilder();
            message.set(getResponseBody());
            if (message.textEquals("")) {
                throw ex;
            }
            throw new DecompressException(701, message.getText());
        }

        return ret;
    }

    /**
     * Sends MOVE to the path /from/, with from encoded as the first segment and to sent in the
     * Destination header. Unlike the rename methods, it checks no bucket name and adds no
     * Overwrite header.
     */
    public int moveObject(String from, String to) throws DecompressException {
        currentMethod = 100;

        int ret = 0;
        PayloadBuilder url = new PayloadBuilder();

        requestHeaders.clear();
        prepareRequest(true);
        setHttpMethod("MOVE");

        url.set("/");
        url.appendEncoded(from);
        url.appendChar('/');

        // to goes into the header as given, while from is encoded into the path.
        requestHeaders.set("Destination: ");
        requestHeaders.append(to);
        requestHeaders.append("\r\n");

        signRequest(requestHeaders, "MOVE", url.getText());

        try {
            PayloadBuilder message = new PayloadBuilder();
            if (useVirtualHostStyle) {
                appendBucketUrl(message);
                message.append(url.getText());
            } else {
                message.set(getServiceUrl());
                message.append(url.getText());
            }
            sendRequest("MOVE", message.getText());
        } catch (DecompressException ex) {
            PayloadBuilder message = new PayloadBuilder();
            message.set(getResponseBody());
            if (message.textEquals("")) {
                throw ex;
            }
            throw new DecompressException(701, message.getText());
        } finally {
            // Clears the HTTP method after the request, whether or not it succeeded.
            setHttpMethod("");
        }

        return ret;
    }

    /**
     * Code 101 marks a plain rename; moveObjectInternal does the work.
     */
    public int renameObject(String from, String to) throws DecompressException {
        currentMethod = 101;

        return moveObjectInternal(from, to, false);
    }

    /**
     * Code 102 takes the same route as renameObject but adds an X-Wasabi-Prefix: true header.
     */
    public int renameObjectWithPrefix(String from, String to) throws DecompressException {
        currentMethod = 102;

        return moveObjectInternal(from, to, true);
    }

    /**
     * Shared MOVE for both renames. The source path is /bucket/from, and the headers are
     * Destination, then X-Wasabi-Prefix when withPrefix is set, then Overwrite when
     * overwriteOnRename is set, each ending in CRLF.
     */
    private int moveObjectInternal(String from, String to, boolean withPrefix) {
        int ret = 0;
        PayloadBuilder url = new PayloadBuilder();

        if (bucketName.length() == 0) {
            throwServiceError(603, null);
        }
        requestHeaders.clear();
        prepareRequest(true);
        setHttpMethod("MOVE");

        url.set("/");
        url.appendEncoded(bucketName.getText());
        url.appendChar('/');
        url.appendEncoded(from);

        requestHeaders.set("Destination: ");
        requestHeaders.append(to);
        requestHeaders.append("\r\n");

        if (withPrefix) {
            requestHeaders.append("X-Wasabi-Prefix: true");
            requestHeaders.append("\r\n");
        }

        if (overwriteOnRename) {
            requestHeaders.append("Overwrite: true");
            requestHeaders.append("\r\n");
        }

        signRequest(requestHeaders, "MOVE", url.getText());

        try {
            PayloadBuilder message = new PayloadBuilder();
            if (useVirtualHostStyle) {
                appendBucketUrl(message);
                message.appendChar('/');
                message.appendEncoded(from);
            } else {
                message.set(getServiceUrl());
                message.append(url.getText());
            }
            sendRequest("MOVE", message.getText());
        } catch (DecompressException ex) {
            PayloadBuilder message = new PayloadBuilder();
            message.set(getResponseBody());
            if (message.textEquals("")) {
                throw ex;
            }
            throw new DecompressException(701, message.getText());
        } finally {
            setHttpMethod("");
        }

        return ret;
    }

    public int getCompliance(String objectName) {
        // An empty objectName requests the bucket compliance configuration,
        // otherwise the object compliance configuration.
        int r = 0;
        if (bucketName.length() == 0) {
            throwServiceError(603, null);
        }
        PayloadBuilder tmp = new PayloadBuilder();
        tmp.set(objectName);
        // 105 means bucket and 107 means object. The code then picks the URL shape, the verb in
        // applyRequestMethod and the XML parsing below.
        currentMethod = tmp.length() == 0 ? 105 :
                107;

        PayloadBuilder url = new PayloadBuilder();

        requestHeaders.clear();
        prepareRequest(true);
        setHttpMethod("GET");

        url.set("/");
        url.appendEncoded(bucketName.getText());
        // Object requests insert /objectName between the bucket and ?compliance.
        if (currentMethod == 107) {
            url.appendChar('/');
            url.appendEncoded(tmp.getText());
        }
        url.append("?compliance");

        signRequest(requestHeaders, "GET", url.getText());

        try {
            PayloadBuilder message = new PayloadBuilder();
            if (useVirtualHostStyle) {
                appendBucketUrl(message);
                if (currentMethod == 107) {
                    message.appendChar('/');
                    message.appendEncoded(tmp.getText());
                }
                message.append("?compliance");
            } else {
                message.set(getServiceUrl());
                message.append(url.getText());
            }
            sendRequest("GET", message.getText());
        } catch (DecompressException ex) {
            PayloadBuilder message = new PayloadBuilder();
            message.set(getResponseBody());
            if (message.textEquals("")) {
                throw ex;
            }
            throw new DecompressException(701, message.getText());
        }

        // The response is parsed into a DOM and read by absolute paths.
        XmlReader xmlReader = new XmlReader(null, this);
        XmlPathReader pathReader = new XmlPathReader();
        xmlReader.setBuildDom(true);
        xmlReader.setInput(getResponseBody());
        if (currentMethod == 105) {
            // Bucket compliance
            xmlReader.selectPath("/BucketComplianceConfiguration");
            BucketComplianceConfig conf = new BucketComplianceConfig();
            conf.setStatus(pathReader.readString(xmlReader, "/BucketComplianceConfiguration/Status"));
            conf.setLockTime(pathReader.readString(xmlReader, "/BucketComplianceConfiguration/LockTime"));
            conf.setIsLocked(pathReader.readString(xmlReader, "/BucketComplianceConfiguration/IsLocked"));
            // RetentionDays is read only when present, so an absent element leaves the new
            // config's default.
            if (xmlReader.hasPath("/BucketComplianceConfiguration/RetentionDays")) {
                conf.setRetentionDays(pathReader.readInt(xmlReader, "/BucketComplianceConfiguration/RetentionDays"));
            }
            conf.setConditionalHold(pathReader.readString(xmlReader, "/BucketComplianceConfiguration/ConditionalHold"));
            conf.setDeleteAfterRetention(pathReader.readString(xmlReader, "/BucketComplianceConfiguration/DeleteAfterRetention"));
            // The fetched config replaces the field, so local edits to the old object are dropped.
            bucketCompliance = conf;
        } else if (currentMethod == 107) {
            // Object compliance
            xmlReader.selectPath("/ObjectComplianceConfiguration");
            ObjectComplianceConfig conf = new ObjectComplianceConfig();
            conf.setRetentionTime(pathReader.readString(xmlReader, "/ObjectComplianceConfiguration/RetentionTime"));
            conf.setConditionalHold(pathReader.readString(xmlReader, "/ObjectComplianceConfiguration/ConditionalHold"));
            conf.setLegalHold(pathReader.readString(xmlReader, "/ObjectComplianceConfiguration/LegalHold"));
            // SHA256 is read here, but putCompliance never writes it.
            conf.setSha256(pathReader.readString(xmlReader, "/ObjectComplianceConfiguration/SHA256"));
            objectCompliance = conf;
        }

        return r;
    }

    public int putCompliance(String objectName) {
        // An empty objectName sets the bucket compliance configuration,
        // otherwise the object compliance configuration.
        int r = 0;
        if (bucketName.length() == 0) {
            throwServiceError(603, null);
        }
        PayloadBuilder tmp = new PayloadBuilder();
        tmp.set(objectName);
        // 106 sends the bucket configuration and 108 sends the object configuration.
        currentMethod = tmp.length() == 0 ? 106 :
                108;

        PayloadBuilder url = new PayloadBuilder();

        requestHeaders.clear();
        prepareRequest(true);
        setHttpMethod("PUT");

        url.set("/");
        url.appendEncoded(bucketName.getText());
        if (currentMethod == 108) {
            url.appendChar('/');
            url.appendEncoded(tmp.getText());
        }
        url.append("?compliance");

        signRequest(requestHeaders, "PUT", url.getText());

        XmlWriter xw = new XmlWriter();
        xw.setFormatted(false);
        if (currentMethod == 106) {
            xw.startElement("BucketComplianceConfiguration");
            xw.writeElement("Status", bucketCompliance.getStatus());
            // indexOf searches the XML written so far, so a Status containing disabled sends
            // Status alone, as in
            // <BucketComplianceConfiguration><Status>disabled</Status></BucketComplianceConfiguration>.
            if (xw.indexOf("disabled") == -1) { // Config is settable
                xw.writeElement("LockTime", bucketCompliance.getLockTime());
                // A negative retention count, such as -1, leaves the element out.
                if (bucketCompliance.getRetentionDays() > -1) {
                    xw.writeIntElement("RetentionDays", bucketCompliance.getRetentionDays());
                }
                xw.writeElement("ConditionalHold", bucketCompliance.getConditionalHold());
                xw.writeElement("DeleteAfterRetention", bucketCompliance.getDeleteAfterRetention());
            }
            xw.endElement("BucketComplianceConfiguration");
        } else if (currentMethod == 108) {
            xw.startElement("ObjectComplianceConfiguration");
            xw.writeElement("RetentionTime", objectCompliance.getRetentionTime());
            xw.writeElement("ConditionalHold", objectCompliance.getConditionalHold());
            xw.writeElement("LegalHold", objectCompliance.getLegalHold());
            xw.endElement("ObjectComplianceConfiguration");
        }
        applyBody(xw.getBuffer());

        try {
            PayloadBuilder message = new PayloadBuilder();
            if (useVirtualHostStyle) {
                appendBucketUrl(message);
                if (currentMethod == 108) {
                    message.appendChar('/');
                    message.appendEncoded(tmp.getText());
                }
                message.append("?compliance");
            } else {
                message.set(getServiceUrl());
                message.append(url.getText());
            }
            sendRequest("PUT", message.getText());
        } catch (DecompressException ex) {
            PayloadBuilder message = new PayloadBuilder();
            message.set(getResponseBody());
            if (message.textEquals("")) {
                throw ex;
            }
            throw new DecompressException(701, message.getText());
        }

        return r;
    }

    @Override
    protected void applyRequestMethod(String meth) {
        // Each Wasabi code fixes the verb regardless of meth; any other code falls through to the
        // base class.
        switch (currentMethod) {
            case 100:
                setRequestVerb("MOVE");
                break;
            case 101:
                setRequestVerb("MOVE");
                break;
            case 102:
                setRequestVerb("MOVE");
                break;
            case 103:
                setRequestVerb("PUT");
                break;
            case 104:
                setRequestVerb("PUT");
                break;
            case 105:
                setRequestVerb("GET");
                break;
            case 106:
                setRequestVerb("PUT");
                break;
            case 107:
                setRequestVerb("GET");
                break;
            case 108:
                setRequestVerb("PUT");
                break;
            default:
                super.applyRequestMethod(meth);
                break;
        }

    }

    @Override
    protected void addExtraSignedHeaders() {
        // Only appendObject signs the payload hash header; other requests use the base behavior.
        switch (currentMethod) {
            case 103:
                addSignedHeader("x-amz-content-sha256", payloadHash.getHex());
                break;
            default:
                super.addExtraSignedHeaders();
                break;
        }

    }

    @Override
    protected String handleConfigProperty(ConfigProperty cprop) throws DecompressException {
        // Two boolean properties are handled here. A query returns true or false as text, and a
        // set returns an empty string.
        if (cprop.is("ForceDeleteNonEmptyBuckets")) {
            if (cprop.isQuery()) {
                return "" + forceDeleteNonEmptyBuckets;
            } else {
                forceDeleteNonEmptyBuckets = cprop.getBoolean();
                return "";
            }
        } else if (cprop.is("OverwriteOnRename")) {
            if (cprop.isQuery()) {
                return "" + overwriteOnRename;
            } else {
                overwriteOnRename = cprop.getBoolean();
                return "";
            }
        } else if (cprop.is("Region")
                || cprop.is("LocationConstraint")
                || cprop.is("IfMatch")
                || cprop.is("EnableTransferAcceleration")
                || cprop.is("UseTransferAcceleration")
                || cprop.is("StorageClass")
                || cprop.is("ProductToken")
                || cprop.is("UserToken")
                || cprop.is("UseServerSideEncryption")) {
            // The listed base properties are rejected with code 202 as unknown for this client;
            // any other name goes to the base class.
            throw new DecompressException(202, "Unknown config property name \"" +
                    cprop.getName() + "\".");
        }
        return super.handleConfigProperty(cprop);
    }

    @Override
    protected RequestParams createRequestParams() {
        // The factory overrides delegate to the new methods above: createHeaderFactory returns
        // newRequestBuilder's ObjectKeyEntry and createHandlerFactory returns a ResponseHandler.
        return newHeaderBuilder();
    }

    @Override
    protected ClientHeaderFactory createHeaderFactory() {
        return newRequestBuilder();
    }

    @Override
    protected ClientHandlerFactory createHandlerFactory() {
        return newResponseHandler();
    }

}
