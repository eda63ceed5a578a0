package BelraNia;

import java.util.ArrayList;

/**
 * Downloads a Dropbox file or Paper document to a local folder and reports Success.
 */
public class DropboxDownloadCommand implements mre, RowHandler {
    
    private static final String PAPER_DOWNLOAD_URL = "https://api.dropboxapi.com/2/paper/docs/download";
    private static final String CONTENT_DOWNLOAD_URL = "https://content.dropboxapi.com/2/files/download";
    
    @Override
    public void execute(JsonContext cx) throws JsonException {
        String fileType = cx.d("FileType");
        String id = cx.d("Id");
        String path = cx.d("Path");
        String downloadTo = cx.d("DownloadTo");
        boolean zipFile = JsonUtil.c(cx.d("AsZip"), false);
        String exportFormat = cx.d("ExportFormat");
                       
        StringBuilder requestParameters = new StringBuilder();
        
        String exportFile = "";
        // For files, Id takes priority over Path. Paper documents need an Id.
        if (JsonUtil.n(fileType, "file")) {
            if (!JsonUtil.N(id)) {
                requestParameters.append("{\"path\":").append("\"").append(escapeJson(id)).append("\"")
                    .append("}");
            } else if (!JsonUtil.N(path)) {
                requestParameters.append("{\"path\":").append("\"").append(escapeJson(path)).append("\"")
                    .append("}");
            } else {
                throw new JsonException("Execute Request", "To query this table you have to specify a file Id.");
            }
        } else {
            if (JsonUtil.N(id))
                throw new JsonException("Execute Request", "To query this table you have to specify a file Id.");
                                    
            requestParameters.append("{\"doc_id\":")
                .append("\"").append(escapeJson(id)).append("\",");
            
            if (exportFormat == null)
                exportFormat = "html";
            
            // exportFormat stays non-null past this point; the Paper file-name step depends on
            // that.
            requestParameters.append("\"export_format\":\"").append(escapeJson(JsonUtil.L(exportFormat).toLowerCase())).append("\"").append("}");
        }
        
        String apiUrl = "";
        if (JsonUtil.n(fileType, "paper")) {
            apiUrl = PAPER_DOWNLOAD_URL;
        } else {
            if (zipFile)
                apiUrl = "https://content.dropboxapi.com/2/files/download_zip";
            else
                apiUrl = CONTENT_DOWNLOAD_URL;                        
        }
                        
        nn http = new nn();
        http.a(cx, null, apiUrl, "", this);
        http.c();
                
        // Dropbox takes the call arguments as JSON in this header, not in the body.
        http.httpClient.c("Dropbox-API-Arg", requestParameters.toString());                        
        
        http.a("get");
        
        // The file metadata comes back in the dropbox-api-result response header. For zip
        // downloads it sits under /json/metadata.
        String metadata = (String) http.httpClient.p().get("dropbox-api-result");
        
        amb xml = new amb(cx);
        if (JsonUtil.n(fileType, "paper")) {
            xml.a(metadata, "/json");
        } else if (zipFile) {
            xml.a(metadata, "/json/metadata");
        } else {
            xml.a(metadata, "/json");
        }
                                        
        String fileName = "";
        if (JsonUtil.n(fileType, "paper")) {
            String title = ((sta) xml.c()
                .get(0))
                .c("title");
            // Any export format other than html is saved with a .markdown extension.
            if (exportFormat.equalsIgnoreCase("html"))
                fileName = title + ".html";
            else
                fileName = title + ".markdown";
        } else {
            fileName = ((sta) xml.c()
                .get(0))
                .c("name");
            fileName += zipFile ? "." + "zip" : "";
        }
        
        // Rejects server-supplied names with a ".." segment, so the file cannot land outside
        // DownloadTo.
        if (leavesFolder(fileName))
            throw new JsonException("Execute Request", "Invalid file name: " + fileName);
        
        
        // Throws if DownloadTo is null or empty. A backslash is appended when no separator ends
        // the path.
        char delimeter = downloadTo.charAt(downloadTo.length() - 1);
        if (delimeter != '\\' && delimeter != '/') {
            downloadTo += "\\";
        }
                                                                        
        exportFile = downloadTo + fileName;
            
        
        byte[] fileData = http.httpClient.n();
        JsonUtil.a(cx, fileData, exportFile);                        
        // Success is False when zero bytes were written.
        cx.c("Success", fileData.length != 0 ? "True" : "False");
        
        cx.f();
    }

    // Returns true if any path segment of the name refers to a parent folder
    private static boolean leavesFolder(String name) {
        for (String part : name.split("[/\\\\]")) {
            // Spaces are removed before matching, so ". ." also counts as a parent reference.
            if (part.replace(" ", "").matches("\\.{2,}"))
                return true;
        }
        return false;
    }

    // Escapes backslashes and quotes so a value stays inside its JSON string
    private static String escapeJson(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    @Override
    public String getInfo() {
        return null;        
    }

    @Override
    public void validate(JsonContext cx) throws JsonException {
    }
                          
    @Override
    public void receiveResults(ArrayList<sta> results) throws JsonException {          
    }    
    
}
