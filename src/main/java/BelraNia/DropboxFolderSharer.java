/*
 * Shares a Dropbox folder. execute reads Path, four optional policy inputs and ForceAsync from the
 * query, builds the share_folder JSON body and posts it, then reads .tag and async_job_id from the
 * first parsed row. While that tag reports a pending job, it polls check_job_status on the same
 * connection up to MAX_POLL_ATTEMPTS times. It then stores the last tag as the Status output and
 * calls pushItem. A null Path throws before any request, and the row callbacks here do nothing.
 */
package BelraNia;

import java.util.ArrayList;

public class DropboxFolderSharer implements RowHandler, RowReceiver {
  private static final String SHARE_FOLDER_URL = "https://api.dropboxapi.com/2/sharing/share_folder";
  private static final String CHECK_JOB_STATUS_URL = "https://api.dropboxapi.com/2/sharing/check_job_status";
  private static final int MAX_POLL_ATTEMPTS = 3;
  
  @Override
  public void execute(JsonContext query) throws JsonException {
    String path = query.getInput("Path");
    String aclUpdatePolicy = query.getInput("AclUpdatePolicy");
    String memberPolicy = query.getInput("MemberPolicy");
    String sharedLinkPolicy = query.getInput("SharedLinkPolicy");
    String viewerInfoPolicy = query.getInput("ViewerInfoPolicy");
    // ForceAsync is read with false as the fallback, and it is written into the body on every
    // request, even when the input is absent.
    boolean forceAsync = JsonUtil.toBoolean(query.getInput("ForceAsync"), false);
    
    StringBuilder sb = new StringBuilder();
    if(path != null)
    {
      // The path and the policy values are escaped; the policy values are inserted after normalize
      // and lowercasing.
      sb.append("{\"path\":\"");
      sb.append(escapeJson(path));
      sb.append("\",");
      
      if(aclUpdatePolicy != null)
      {
        sb.append("\"acl_update_policy\":\"");
        sb.append(escapeJson(JsonUtil.trimValue(aclUpdatePolicy).toLowerCase()));
        sb.append("\",");
      }
      
      if(memberPolicy != null)
      {
        sb.append("\"member_policy\":\"");
        sb.append(escapeJson(JsonUtil.trimValue(memberPolicy).toLowerCase()));
        sb.append("\",");
      }
      
      if(sharedLinkPolicy != null)
      {
        sb.append("\"shared_link_policy\":\"");
        sb.append(escapeJson(JsonUtil.trimValue(sharedLinkPolicy).toLowerCase()));
        sb.append("\",");
      }
      
      if(viewerInfoPolicy != null)
      {
        sb.append("\"viewer_info_policy\":\"");
        sb.append(escapeJson(JsonUtil.trimValue(viewerInfoPolicy).toLowerCase()));
        sb.append("\",");
      }
      
      // force_async comes last and has no trailing comma, which is why every optional field before
      // it ends in a comma: any subset of policies still yields a well-formed object, and with
      // only Path set the body is {"path":"...","force_async":...}.
      sb.append("\"force_async\":");
      sb.append(JsonUtil.booleanToString(forceAsync).toLowerCase());
      
      sb.append("}");
      
      RestRequest connection = new RestRequest();
      connection.prepare(query, sb.toString(), CloudEndpoints.rebase(query.getSettings(), SHARE_FOLDER_URL), "/json", this);
      connection.send("post");
      
      // The response string, in JSON format, from the connection.
      String response = connection.connection.getResponseText();
      
      JsonResponseParser dgser = new JsonResponseParser(query);
      dgser.parse(response, "/json");
      
      // Only the first parsed row is read: tag decides whether polling happens, and asyncJobId is
      // the id that each status check sends.
      String tag = ((ConnectionProperties) dgser.getRows().get(0)).get(".tag");
      String asyncJobId = ((ConnectionProperties) dgser.getRows().get(0)).get("async_job_id");
      
      // The job status is checked up to MAX_POLL_ATTEMPTS times while the job is pending; tag is
      // updated from each reply.
      for(int i=0; i<MAX_POLL_ATTEMPTS; i++) {
        // All three iterations run, but a request is sent only while the tag says async_job_id or
        // in_progress and an id exists. The id is not refreshed from the replies. For example,
        // async_job_id followed by in_progress and then complete uses two checks, and the third
        // iteration does nothing.
        if((JsonUtil.equalsIgnoreCase(tag, "async_job_id") || JsonUtil.equalsIgnoreCase(tag, "in_progress")) && !JsonUtil.isNullOrEmpty(asyncJobId)) {
          sb = new StringBuilder();
          sb.append("{\"async_job_id\":\"");
          sb.append(asyncJobId);
          sb.append("\"}");
          
          // The connection from the first post is reused, with only its body and URL replaced
          // instead of calling prepare again.
          connection.connection.setPostDataUrl(sb.toString());
          connection.connection.setUrl(CloudEndpoints.rebase(query.getSettings(), CHECK_JOB_STATUS_URL));
          connection.send("post");
          dgser = new JsonResponseParser(query);
          dgser.parse(connection.connection.getResponseText(), "/json");
          tag = ((ConnectionProperties) dgser.getRows().get(0)).get(".tag");
        }
      }
      
      // Status holds the tag from the last status check, or from the share_folder response if none ran.
      if (null != tag) query.setOutput("Status", tag);
      
    } else {
      // The path is required
      throw new JsonException("Execute Request", "To query this table you have to specify a file Id.");
    }
    // pushItem is reached only when Path was set, since the other branch throws.
    query.pushItem();
  }

  // Escapes backslashes and quotes so the value stays inside its JSON string.
  private static String escapeJson(String value) {
    return value.replace("\\", "\\\\").replace("\"", "\\\"");
  }

  @Override
  public void pushRows(ArrayList<ConfigEntry> rows) throws JsonException {
  }

  @Override
  public String getInfo() {
    return null;
  }

  public void close(JsonContext query) throws JsonException {
  }
}
