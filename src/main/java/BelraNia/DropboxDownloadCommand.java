/*
 * Downloads one file through the Dropbox HTTP API and saves it under a local folder. execute
 * builds a JSON argument from the inputs and picks the paper-export, zip or plain download
 * endpoint, then sends the argument in the Dropbox-API-Arg header. It reads the file's metadata
 * from the dropbox-api-result response header to choose the saved name. The response body is
 * written to DownloadTo plus that name, Success reports whether any bytes came back, and one
 * output item is pushed.
 */
package BelraNia;

import java.io.File;
import java.util.ArrayList;

public class DropboxDownloadCommand implements RowHandler, RowReceiver {
    
    private static final String PAPER_DOWNLOAD_URL = "https://api.dropboxapi.com/2/paper/docs/download";
    private static final String CONTENT_DOWNLOAD_URL = "https://content.dropboxapi.com/2/files/download";
    
    @Override
    public void execute(JsonContext cx) throws JsonException {
        String fileType = cx.getInput("FileType");
        String id = cx.getInput("Id");
        String path = cx.getInput("Path");
        String downloadTo = cx.getInput("DownloadTo");
        boolean zipFile = JsonUtil.toBoolean(cx.getInput("AsZip"), false);
        String exportFormat = cx.getInput("ExportFormat");
                       
        StringBuilder requestParameters = new StringBuilder();
        
        String exportFile = "";
        // FileType is compared without case; any value other than "paper" takes the regular file
        // branch, where Id wins over Path, so Id "id:abc" gives {"path":"id:abc"}.
        if (!JsonUtil.equalsIgnoreCase(fileType, "paper")) {
            if (!JsonUtil.isNullOrEmpty(id)) {
                requestParameters.append("{\"path\":").append("\"").append(escapeJson(id)).append("\"")
                    .append("}");
            } else if (!JsonUtil.isNullOrEmpty(path)) {
                requestParameters.append("{\"path\":").append("\"").append(escapeJson(path)).append("\"")
                    .append("}");
            } else {
                throw new JsonException("Execute Request", "To query this table you have to specify a file Id.");
            }
        } else {
            if (JsonUtil.isNullOrEmpty(id))
                throw new JsonException("Execute Request", "To query this table you have to specify a file Id.");
                                    
            requestParameters.append("{\"doc_id\":")
                .append("\"").append(escapeJson(id)).append("\",");
            
            // Paper exports default to HTML; the format is trimmed and lowercased before sending,
            // so " MD " is sent as "md".
            if (exportFormat == null)
                exportFormat = "html";
            
            requestParameters.append("\"export_format\":\"").append(escapeJson(JsonUtil.trimValue(exportFormat).toLowerCase())).append("\"").append("}");
        }
        
        String apiUrl = "";
        if (JsonUtil.equalsIgnoreCase(fileType, "paper")) {
            apiUrl = CloudEndpoints.rebase(cx.getSettings(), PAPER_DOWNLOAD_URL);
        } else {
            // AsZip matters only for non-paper files, where it also changes the metadata path read
            // below and adds the .zip extension.
            if (zipFile)
                apiUrl = CloudEndpoints.rebase(cx.getSettings(), "https://content.dropboxapi.com/2/files/download_zip");
            else
                apiUrl = CloudEndpoints.rebase(cx.getSettings(), CONTENT_DOWNLOAD_URL);                        
        }
                        
        RestRequest http = new RestRequest();
        http.prepare(cx, null, apiUrl, "", this);
        http.open();
                
        http.connection.addHeader("Dropbox-API-Arg", requestParameters.toString());                        
        
        http.send("get");
        
        // File metadata comes back as JSON in this response header, while the body carries the
        // file bytes.
        String metadata = (String) http.connection.getResponseHeaderMap().get("dropbox-api-result");
        
        JsonResponseParser xml = new JsonResponseParser(cx);
        if (JsonUtil.equalsIgnoreCase(fileType, "paper")) {
            xml.parse(metadata, "/json");
        } else if (zipFile) {
            xml.parse(metadata, "/json/metadata");
        } else {
            xml.parse(metadata, "/json");
        }
                                        
        String fileName = "";
        if (JsonUtil.equalsIgnoreCase(fileType, "paper")) {
            String title = ((ConfigEntry) xml.getRows()
                .get(0))
                .get("title");
            // Any export format other than html, compared without case, is saved with a .markdown
            // extension; the title from the response becomes the base name.
            if (exportFormat.equalsIgnoreCase("html"))
                fileName = title + ".html";
            else
                fileName = title + ".markdown";
        } else {
            fileName = ((ConfigEntry) xml.getRows()
                .get(0))
                .get("name");
            // For zip downloads a returned name of "photos" is saved as "photos.zip".
            fileName += zipFile ? "." + "zip" : "";
        }
        
        // The name from the response is checked before it is joined to DownloadTo, so a name such
        // as "../x" or "a/ .. /b" is rejected.
        if (leavesFolder(fileName))
            throw new JsonException("Execute Request", "Invalid file name: " + fileName);
        
        
        // Throws if DownloadTo is null or empty. The platform separator is appended when no
        // separator ends the path.
        char delimeter = downloadTo.charAt(downloadTo.length() - 1);
        if (delimeter != '\\' && delimeter != '/') {
            downloadTo += File.separator;
        }
                                                                        
        exportFile = downloadTo + fileName;
            
        
        // An empty body still goes to saveToFile and sets Success to "False".
        byte[] fileData = http.connection.getResponseBytes();
        RestRequest.saveToFile(fileData, exportFile);                        
        cx.setOutput("Success", fileData.length != 0 ? "True" : "False");
        
        cx.pushItem();
    }

    // Returns true if any path segment of the name refers to a parent folder
    private static boolean leavesFolder(String name) {
        for (String part : name.split("[/\\\\]")) {
            // Spaces are removed first, so " .. " and "..." both count as a parent reference,
            // while a part such as "a..b" does not.
            if (part.replace(" ", "").matches("\\.{2,}"))
                return true;
        }
        return false;
    }

    // Escapes backslashes and quotes so a value stays inside its JSON string
    private static String escapeJson(String value) {
        // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
        // not doubled again: a"b\c becomes a\"b\\c.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    @Override
    public String getInfo() {
        return null;        
    }

    public void validate(JsonContext cx) throws JsonException {
    }
                          
    @Override
    public void pushRows(ArrayList<ConfigEntry> results) throws JsonException {          
    }    
    
}
