/*
 * Holds static tables that describe the Dropbox API: for each entity name, the endpoint templates
 * used for the SELECT action, and for each endpoint path, where the result sits in its JSON
 * response. initEndpoints builds these tables once under a lock, and getResponsePath then maps a
 * full request URL back to its response path. Endpoint templates carry {name} placeholders in
 * their query strings, but response paths are keyed only by the part before the query, so
 * templates that differ only in their query share one response path.
 */
package BelraNia;

import java.util.ArrayList;
import java.util.Hashtable;

public class DropboxEndpoints {

  /**
   * getResponsePath strips this prefix from a full URL, and the endpoint strings below are
   * relative to it.
   */
  public static final String BASE_URL = "https://api.dropboxapi.com/2/";

  public static final String SELECT_ACTION = "SELECT";

  /**
   * Maps entity name to action to candidate endpoint templates. It is volatile, so a thread that
   * sees it non-null also sees the finished table and the response paths written before it.
   */
  public static volatile Hashtable<String, Hashtable<String, String[]>> endpoints;
  private static Hashtable<String, String> responsePaths;
  /**
   * initEndpoints creates this table empty, and nothing in this class adds entries to it.
   */
  public static Hashtable<String, ArrayList<String>> entityFields;
  
  private static final Object LOCK = new Object();
  private static final String ENTITY_USERS = "users";
  private static final String ENTITY_FILE_REQUESTS = "filerequests";
  private static final String ENTITY_FILES = "files";
  private static final String ENTITY_FOLDERS = "folders";
  private static final String ENTITY_SHARED_FILES = "sharedfiles";
  private static final String ENTITY_SHARED_FOLDERS = "sharedfolders";
  private static final String ENTITY_FILE_LINKS = "filelinks";
  private static final String ENTITY_FOLDER_LINKS = "folderlinks";
  private static final String ENTITY_SHARED_MEMBERS = "sharedmembers";

  // Returns the path within the JSON response for the given endpoint URL
  public static String getResponsePath(String endpoint) {
    // The URL is cut at its query and then split on BASE_URL, keeping the part after it, so the
    // URL must contain BASE_URL; for example ".../2/files/list_folder?path=x" yields
    // "files/list_folder", which maps to "/json/entries".
    String ep = JsonUtil.split(JsonUtil.split(endpoint, "?")[0], BASE_URL)[1];
    // An endpoint with no entry, such as "files/get_metadata", yields an empty string rather than
    // null; responsePaths stays null until initEndpoints runs.
    return !JsonUtil.isNullOrEmpty(responsePaths.get(ep)) ? responsePaths.get(ep) : "";
  }

  public static void initEndpoints() {
    // Double-checked initialization: the table is filled in a local and endpoints is assigned
    // only once it is complete.
    if (endpoints == null) {
      synchronized (LOCK) {
        if (endpoints == null) {
          // Both helper tables are filled before endpoints is published, so any caller that finds
          // endpoints set can rely on them.
          initEntityFields();
          initResponsePaths();
          // This local shadows the static field, which is why the field is assigned by its
          // qualified name once every entity is added.
          Hashtable<String, Hashtable<String, String[]>> endpoints =
              new Hashtable<String, Hashtable<String, String[]>>();

          // "users" entity
          Hashtable<String, String[]> users = new Hashtable<String, String[]>();
          users.put(SELECT_ACTION, new String[]{
            "users/get_current_account",
            "users/get_account?account_id={account_id}"
          });
          endpoints.put(ENTITY_USERS, users);

          // "filerequests" entity
          Hashtable<String, String[]> fileRequests = new Hashtable<String, String[]>();
          fileRequests.put(SELECT_ACTION, new String[]{
            "file_requests/list",
            "file_requests/get?id={id}"
          });
          endpoints.put(ENTITY_FILE_REQUESTS, fileRequests);

          // "files" entity
          Hashtable<String, String[]> files = new Hashtable<String, String[]>();
          // The last two templates share one path and differ only in which placeholder fills the
          // path parameter.
          files.put(SELECT_ACTION, new String[]{
            "files/list_folder",
            "files/get_metadata?path={path}",
            "files/get_metadata?path={id}"
          });
          endpoints.put(ENTITY_FILES, files);

          // "folders" entity
          Hashtable<String, String[]> folders = new Hashtable<String, String[]>();
          folders.put(SELECT_ACTION, new String[]{
            "files/list_folder",
            "files/list_folder?path={path}",
            "files/get_metadata?path={id}"
          });
          endpoints.put(ENTITY_FOLDERS, folders);

          // "sharedfiles" entity
          Hashtable<String, String[]> sharedFiles = new Hashtable<String, String[]>();
          sharedFiles.put(SELECT_ACTION, new String[]{
            "sharing/get_file_metadata?file={file}",
            "sharing/list_received_files"
          });
          endpoints.put(ENTITY_SHARED_FILES, sharedFiles);

          // "sharedfolders" entity
          Hashtable<String, String[]> sharedFolders = new Hashtable<String, String[]>();
          sharedFolders.put(SELECT_ACTION, new String[]{
            "sharing/list_folders",
            "sharing/get_folder_metadata?shared_folder_id={shared_folder_id}"
          });
          endpoints.put(ENTITY_SHARED_FOLDERS, sharedFolders);

          // "filelinks" entity
          Hashtable<String, String[]> fileLinks = new Hashtable<String, String[]>();
          // This list is identical to the folder links list below, so both entities issue the same
          // requests.
          fileLinks.put(SELECT_ACTION, new String[]{
            "sharing/list_shared_links",
            "sharing/list_shared_links?path={path}"
          });
          endpoints.put(ENTITY_FILE_LINKS, fileLinks);

          // "folderlinks" entity
          Hashtable<String, String[]> folderLinks = new Hashtable<String, String[]>();
          folderLinks.put(SELECT_ACTION, new String[]{
            "sharing/list_shared_links",
            "sharing/list_shared_links?path={path}"
          });
          endpoints.put(ENTITY_FOLDER_LINKS, folderLinks);

          // "sharedmembers" entity
          Hashtable<String, String[]> sharedMembers = new Hashtable<String, String[]>();
          sharedMembers.put(SELECT_ACTION, new String[]{
            "sharing/list_file_members?file={file}",
            "sharing/list_file_members/batch?files={files}",
            "sharing/list_folder_members?shared_folder_id={shared_folder_id}"
          });
          endpoints.put(ENTITY_SHARED_MEMBERS, sharedMembers);
          DropboxEndpoints.endpoints = endpoints;

        }
      }
    }
  }

  /**
   * Keys are endpoint paths without query strings, matching what getResponsePath extracts; values
   * give the location of the results in the response.
   */
  private static void initResponsePaths() {
    responsePaths = new Hashtable<String, String>();
    responsePaths.put("users/get_current_account", "/json");
    responsePaths.put("users/get_account", "/json");
    responsePaths.put("file_requests/list", "/json/file_requests");
    responsePaths.put("file_requests/get", "/json");
    responsePaths.put("files/list_folder", "/json/entries");
    responsePaths.put("sharing/get_file_metadata", "/json");
    responsePaths.put("sharing/list_received_files", "/json/entries");
    responsePaths.put("sharing/get_folder_metadata", "/json");
    responsePaths.put("sharing/list_folders", "/json/entries");
    responsePaths.put("sharing/list_shared_links", "/json/links");
    responsePaths.put("sharing/list_file_members", "/json");
    responsePaths.put("sharing/list_file_members/batch", "/json");
    responsePaths.put("sharing/list_folder_members", "/json");
  }

  private static void initEntityFields() {
    entityFields = new Hashtable<String, ArrayList<String>>();
  }
}
