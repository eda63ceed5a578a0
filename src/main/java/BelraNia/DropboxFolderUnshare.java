/*
 * Unshares a folder through the sharing API and reports the resulting status tag. execute posts
 * the folder id and the leave-a-copy flag, reads the first row of the parsed response and, while
 * the tag shows the job still pending, polls the job-status endpoint on the same connection up to
 * three times. The final tag goes to the Status output and one item is always pushed; the other
 * callbacks do nothing.
 */
package BelraNia;

import java.util.ArrayList;

public class DropboxFolderUnshare implements RowHandler, RowReceiver {

    private static final String UNSHARE_FOLDER_URL = "https://api.dropboxapi.com/2/sharing/unshare_folder";

    private static final String CHECK_JOB_STATUS_URL = "https://api.dropboxapi.com/2/sharing/check_job_status";

    private static final int MAX_POLL_ATTEMPTS = 3;

    public void beforeExecute(JsonContext context) throws ConnectionException {
        // no-op
    }

    @Override
    public void execute(JsonContext context) throws JsonException {

        // FolderId is required for this request.
        String folderId = context.getInput("FolderId");

        // LeaveCopy defaults to false.
        boolean leaveCopy = JsonUtil.toBoolean(context.getInput("LeaveCopy"), false);

        // A missing FolderId throws before any request is sent.
        StringBuilder requestBody = new StringBuilder();
        if (folderId != null) {
            requestBody.append("{\"shared_folder_id\":\"").append(escapeJson(folderId)).append("\",");
            // The boolean text is lowercased so the body holds a JSON true or false literal.
            requestBody.append("\"leave_a_copy\":").append(JsonUtil.booleanToString(leaveCopy).toLowerCase()).append("}");
        } else {
            throw new ConnectionException("Execute Request", "To query this table you have to specify a file Id.");
        }

        RestRequest request = new RestRequest();
        request.prepare(context, requestBody.toString(), CloudEndpoints.rebase(context.getSettings(), UNSHARE_FOLDER_URL), "/json", this);
        request.send("post");

        String result = request.connection.getResponseText();

        // Parse the response.
        JsonResponseParser parser = new JsonResponseParser(context);
        parser.parse(result, "/json");
        // Only the first parsed row is read, so the response must yield at least one row.
        String tag = ((ConfigEntry) parser.getRows().get(0)).get(".tag");
        String jobId = ((ConfigEntry) parser.getRows().get(0)).get("async_job_id");

        // The status is polled at most three times while the job is pending; tag is updated from
        // each poll response.
        for (int i = 0; i < MAX_POLL_ATTEMPTS; i++) {
            // Once the tag is neither async_job_id nor in_progress, or no job id came back, the
            // remaining iterations do nothing.
            if ((JsonUtil.equalsIgnoreCase(tag, "async_job_id") || JsonUtil.equalsIgnoreCase(tag, "in_progress")) && !JsonUtil.isNullOrEmpty(jobId)) {
                requestBody = new StringBuilder();
                requestBody.append("{\"async_job_id\":\"").append(escapeJson(jobId)).append("\"}");

                // The existing connection is reused by swapping its post body and URL before
                // resending.
                request.connection.setPostDataUrl(requestBody.toString());
                request.connection.setUrl(CloudEndpoints.rebase(context.getSettings(), CHECK_JOB_STATUS_URL));
                request.send("post");
                parser = new JsonResponseParser(context);
                parser.parse(request.connection.getResponseText(), "/json");
                tag = ((ConfigEntry) parser.getRows().get(0)).get(".tag");
            }
        }

        // Report the status tag of the response.
        if (tag != null) {
            context.setOutput("Status", tag);
        }
        context.pushItem();
    }

    // Escapes backslashes and quotes for use inside a JSON string literal.
    private static String escapeJson(String value) {
        // Backslashes are doubled first so the backslashes added before quotes are not doubled
        // again; a"b becomes a\"b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    @Override
    public void pushRows(ArrayList<ConfigEntry> configEntries) throws ConnectionException {
        // no-op
    }

    @Override
    public String getInfo() {
        return null;
    }
}
