package BelraNia;

import java.util.ArrayList;

public class DropboxFolderSharer implements TableOperation, RowHandler {
  private static final String SHARE_FOLDER_URL = "https://api.dropboxapi.com/2/sharing/share_folder";
  private static final String CHECK_JOB_STATUS_URL = "https://api.dropboxapi.com/2/sharing/check_job_status";
  private static final int MAX_POLL_ATTEMPTS = 3;
  
  @Override
  public void execute(JsonContext query) throws JsonException {
    String path = query.getValue("Path");
    String aclUpdatePolicy = query.getValue("AclUpdatePolicy");
    String memberPolicy = query.getValue("MemberPolicy");
    String sharedLinkPolicy = query.getValue("SharedLinkPolicy");
    String viewerInfoPolicy = query.getValue("ViewerInfoPolicy");
    // ForceAsync defaults to false when the value is missing or unparsable.
    boolean forceAsync = JsonUtil.toBoolean(query.getValue("ForceAsync"), false);
    
    StringBuilder sb = new StringBuilder();
    if(path != null)
    {
      // Only the path is escaped; the policy values are inserted after normalize and lowercasing
      // without escaping.
      sb.append("{\"path\":\"");
      sb.append(escapeJson(path));
      // Each field ends with a comma because force_async is always appended last, so the JSON
      // never has a trailing comma.
      sb.append("\",");
      
      if(aclUpdatePolicy != null)
      {
        sb.append("\"acl_update_policy\":\"");
        sb.append(JsonUtil.normalize(aclUpdatePolicy).toLowerCase());
        sb.append("\",");
      }
      
      if(memberPolicy != null)
      {
        sb.append("\"member_policy\":\"");
        sb.append(JsonUtil.normalize(memberPolicy).toLowerCase());
        sb.append("\",");
      }
      
      if(sharedLinkPolicy != null)
      {
        sb.append("\"shared_link_policy\":\"");
        sb.append(JsonUtil.normalize(sharedLinkPolicy).toLowerCase());
        sb.append("\",");
      }
      
      if(viewerInfoPolicy != null)
      {
        sb.append("\"viewer_info_policy\":\"");
        sb.append(JsonUtil.normalize(viewerInfoPolicy).toLowerCase());
        sb.append("\",");
      }
      
      sb.append("\"force_async\":");
      sb.append(JsonUtil.booleanToString(forceAsync).toLowerCase());
      
      sb.append("}");
      
      RestClient connection = new RestClient();
      connection.prepare(query, sb.toString(), SHARE_FOLDER_URL, "/json", this);
      connection.send("post");
      
      // The response string, in JSON format, from the connection.
      String response = connection.message.getContent();
      
      JsonResponseParser dgser = new JsonResponseParser(query);
      dgser.parse(response, "/json");
      
      // Assumes the response parsed to at least one row; an empty result makes get(0) throw.
      String tag = ((ConnectionProperties) dgser.getRows().get(0)).getValue("_tag");
      String asyncJobId = ((ConnectionProperties) dgser.getRows().get(0)).getValue("async_job_id");
      
      // The job status is re-sent up to MAX_POLL_ATTEMPTS times, but tag and asyncJobId are never
      // updated from the replies, so every pass checks the first response.
      for(int i=0; i<MAX_POLL_ATTEMPTS; i++) {
        if(JsonUtil.matches(tag, "async_job_id") && !JsonUtil.isEmpty(asyncJobId)) {
          sb = new StringBuilder();
          sb.append("{\"async_job_id\":\"");
          sb.append(asyncJobId);
          sb.append("\"}");
          
          connection.message.setContent(sb.toString());
          connection.message.setUrl(CHECK_JOB_STATUS_URL);
          connection.send("post");
        }
      }
      
      // Status holds the tag from the share_folder response, not from any status check.
      if (null != tag) query.setValue("Status", tag);
      
    } else {
      // The path is required
      throw new JsonException("Execute Request", "To query this table you have to specify a file Id.");
    }
    query.complete();
  }

  // Escapes backslashes and quotes so the value stays inside its JSON string.
  private static String escapeJson(String value) {
    return value.replace("\\", "\\\\").replace("\"", "\\\"");
  }

  @Override
  public void processRows(ArrayList<ConnectionProperties> rows) throws JsonException {
  }

  @Override
  public String getName() {
    return null;
  }

  @Override
  public void close(JsonContext query) throws JsonException {
  }
}
