/*
 * Turns user connection settings into a resolved source URI and then expands it into concrete file
 * URIs. mergeConnectionProperties picks the source, checks or normalises it, and copies every
 * setting still missing in the ConnectionProperties from the MetadataSource. parseUriList splits a
 * comma list, expands each entry through listFilesWithWildcard, and reports whether the result
 * refers to more than one file. For sources that are not cloud URIs, listing goes through a
 * RemoteFileClient and walks directories recursively with collectFilesRecursive, honouring
 * IncludeSubdirectories, DirectoryRetrievalDepth and IncludeFiles.
 */
package BelraNia;

import java.util.ArrayList;
import java.util.Hashtable;

public class DataSourceResolver extends CloudUriResolver {
	/**
	 * Values already in connProps win; props only fills keys that are null or empty there. The
	 * source comes from connProps URI, else props URI, else props DataSource.
	 */
	public static void mergeConnectionProperties(ConnectionProperties connProps, MetadataSource props) throws JsonException {
		String source = null;
		if (JsonUtil.isNullOrEmpty(connProps.get("URI"))) {
            source = JsonUtil.isNullOrEmpty(props.getProperty("URI")) ? props.getProperty("DataSource") : props.getProperty("URI");
        }else{
            source = connProps.get("URI");
            }
        
        if (!JsonUtil.isNullOrEmpty(source)) {
            String lowerDataSource = source.toLowerCase();
            String newDataSource = source.replace("file://",""); //Remove the file://
            if (isCloudUri(source)) {
                source =  source.replace("\\", "/"); //Normalize to /
                newDataSource = newDataSource.replace("\\", "/");
    		}
    		else if (lowerDataSource.startsWith("http://") || lowerDataSource.startsWith("https://")) {
    			connProps.setValue("URI", source);
    		}
    		else if (newDataSource.indexOf('*') < 0 && !CloudUriResolver.isVirtualPath(newDataSource) && !CloudUriResolver.isEmbeddedData(newDataSource) && !newDataSource.startsWith("{")) {//Wildcard paths are not validated
    			try { //Fails if the path does not exist
    				CloudUriResolver.validatePath(newDataSource);
    			}
    			catch (Exception e) {
                    throw new JsonException("Connection", "The specified data source is not valid, please make sure the file or folder exists.");
                }
    		}
            if(newDataSource.equals("sp://")) {
            	newDataSource = "sp://Documents";
            }
            connProps.setValue("URI", newDataSource);
            // These prefix checks are case-sensitive and run on the normalised source. They let
            // each provider pull its own keys from props.
            if(source.startsWith("gdrive://")) CloudSettings.applyGoogleDrive(connProps, props);
            if(source.startsWith("box://")) CloudSettings.applyBox(connProps, props);
            if(source.startsWith("dropbox://")) CloudSettings.applyDropbox(connProps, props);
        }
        
        connProps.setValue("BaseURI", source);
        CloudSettings.applyDefaults(connProps, props);
                
        // Each block below uses the same fill-if-missing rule for a single key.
        if(JsonUtil.isNullOrEmpty(connProps.get("DirectoryRetrievalDepth"))) {
        	if(!JsonUtil.isNullOrEmpty(props.getProperty("DirectoryRetrievalDepth"))) {
        		connProps.setValue("DirectoryRetrievalDepth", props.getProperty("DirectoryRetrievalDepth"));
        	}
        }
        
        if(JsonUtil.isNullOrEmpty(connProps.get("SharepointUrl"))) {
			if(!JsonUtil.isNullOrEmpty(props.getProperty("SharepointUrl"))) {
				connProps.setValue("SharepointUrl", props.getProperty("SharepointUrl"));
			}
    	}
        
        if(JsonUtil.isNullOrEmpty(connProps.get("user"))){
        	if(!JsonUtil.isNullOrEmpty(props.getProperty("user"))) {
        		connProps.setValue("user", props.getProperty("user"));
        	}
        }
        
        if(JsonUtil.isNullOrEmpty(connProps.get("password"))) {
			if(!JsonUtil.isNullOrEmpty(props.getProperty("password"))) {
				connProps.setValue("password", props.getProperty("password"));
			}
    	}
        
        // This check comes after user and password have been merged, so credentials taken from
        // props satisfy it.
        if(connProps.get("URI") != null) {
	        if(connProps.get("URI").toLowerCase().startsWith("sp://")) {
				if((JsonUtil.isNullOrEmpty(connProps.get("user")) || JsonUtil.isNullOrEmpty(connProps.get("password")))) {
					throw new JsonException("500", "URL, User and Password are required to connect to Sharepoint");
				}
			}
        }
        
        if(JsonUtil.isNullOrEmpty(connProps.get("IncludeFiles"))) {
			if(!JsonUtil.isNullOrEmpty(props.getProperty("IncludeFiles"))) {
				connProps.setValue("IncludeFiles", props.getProperty("IncludeFiles"));
			}
    	}
        
        if(JsonUtil.isNullOrEmpty(connProps.get("IncludeSubdirectories"))) {
			if(!JsonUtil.isNullOrEmpty(props.getProperty("IncludeSubdirectories"))) {
				connProps.setValue("IncludeSubdirectories", props.getProperty("IncludeSubdirectories"));
			}
    	}
        
        // A connection value of "none", in any case, counts as unset, so props can override it.
        // The copied value is stored in upper case, for example "kerberosdelegation" becomes
        // "PROPRIETARY".
        if (JsonUtil.isNullOrEmpty(connProps.get("authscheme")) || connProps.get("authscheme").toLowerCase().equals("none")) {
            if (!JsonUtil.isNullOrEmpty(props.getProperty("authscheme"))) {
            	String authschemeValue = props.getProperty("authscheme").toUpperCase();
            	if(authschemeValue.equals("KERBEROSDELEGATION"))
            		authschemeValue = "PROPRIETARY";
                connProps.setValue("authscheme", authschemeValue);
            }
        }
        
        if(JsonUtil.isNullOrEmpty(connProps.get("kerberostoken"))) {
        	if(!JsonUtil.isNullOrEmpty(props.getProperty("kerberostoken"))) {
        		connProps.setValue ("kerberostoken", props.getProperty("kerberostoken"));
        	}
        }
       
        // Runs last, so it sees the fully merged settings.
        Environment.prepare(connProps, props);
    }
	
	/**
	 * Comma-separated entries, with '*' as the wildcard.
	 */
	public static boolean isMultiFileUri(ConnectionProperties props)	throws JsonException {
		return parseUriList(props, ",", '*');
	}

	/**
	 * Returns true when there is more than one entry, or more than one expanded file, or when a
	 * single match comes from a wildcard or directory-like entry. As a side effect, the "uri"
	 * values are rewritten to the expanded list. When the split yields null, "uri" is left
	 * untouched and false is returned.
	 */
	public static boolean parseUriList(ConnectionProperties connProps, String delimiter, char wildcard) throws JsonException {
		boolean multiFileUri = false;
		
		// Backslashes become forward slashes before splitting, so Windows paths follow the same
		// "/" rules as the tests below.
		String[] listUri = JsonUtil.split(JsonUtil.replace(connProps.get("uri"), "\\", "/"), delimiter);
		if (listUri != null) {
			if (listUri.length > 1) {
				multiFileUri = true;
			}
			// The original values are cleared first, so the list is rebuilt only from expansions.
			connProps.setValue("uri", null);
			for (int i=0; i<listUri.length; i++) {
				String[] expandedUriList = DataSourceResolver.listFilesWithWildcard(listUri[i], connProps, false, wildcard);
				// An entry that expands to nothing is kept as given, after the earlier entries.
				if (expandedUriList == null || expandedUriList.length == 0) {
					connProps.addValue("uri", listUri[i]);
					continue;
				}
				for (String uri : expandedUriList) {
					connProps.addValue("uri", uri);
				}
				if (!multiFileUri) {
					if (expandedUriList.length > 1) {
						multiFileUri = true;
					} else if (expandedUriList.length == 1) {
						//Does this uri have a wildcard or is a directory, if either condition is true we should set it to MultiFileUri
						if ((isCloudUri(listUri[i]))) {
							int x = listUri[i].lastIndexOf("/");
							int y = listUri[i].lastIndexOf(".");
							if (x == -1) {
								if (y == -1) multiFileUri = true;
								else if (listUri[i].indexOf(wildcard) > 0) multiFileUri = true;
							}
							else if (y < x) multiFileUri = true;
							else {//Wildcard in the last path segment
								// The segment keeps its leading '/', so a wildcard at any position
								// after the slash gives an index greater than 0.
								String tmpUri = listUri[i].substring(x);
								if (tmpUri.indexOf(wildcard) > 0) multiFileUri = true;
							}
						} else if (!(listUri[i].startsWith("http://") || listUri[i].startsWith("https://"))) {
							// Here only '*' is tested, whatever wildcard was passed. A path like
							// "C:/data/" has no dot, so lastIndexOf('.') is -1, which is less than
							// the slash index, and it counts as a directory.
							if (listUri[i].indexOf('*') > 0) {
								multiFileUri = true;
							} else if (listUri[i].lastIndexOf('.') < listUri[i].lastIndexOf('/')) {
								multiFileUri = true;
							}
						}

					}
				}
			}
			
			// Thrown when the rebuild leaves no "uri" value at all.
			if (connProps.count("uri") == 0) throw new JsonException("Connection", "The specified data source is not valid, please make sure the file or folder exists.");
		}
		
		return multiFileUri;
	}
	
	public static String getUri(JsonContext context, String procName) throws JsonException {
		String inputUri = context.getInput("URI");
		// The procedure lookup runs even when an input URI is supplied, so a failing lookup still
		// throws in that case.
		ProcedureInfo pInfo = PropertyParser.getProcedure(context, procName, true);
		if (inputUri != null) {
			return inputUri;
		}
		
		return pInfo.getAttribute("other:uri");
	}
	
	public static String[] listFiles(String uri, ConnectionProperties connProps, boolean listDirectoryOnly) throws JsonException {
		return listFilesWithWildcard(uri, connProps, listDirectoryOnly, '*');
	}
	
	/**
	 * Cloud listing is tried first, and any non-null result is returned as it is. For an empty
	 * uri, null is returned. Otherwise the result is the uri, with a trailing slash, joined to
	 * each listed relative name.
	 */
	public static String[] listFilesWithWildcard(String uri, ConnectionProperties connProps, boolean listDirectoryOnly, char wildcard) throws JsonException {
		String[] listUri = CloudUriResolver.listCloudFiles(uri, connProps, listDirectoryOnly, wildcard);
		if (listUri != null) return listUri;
		
		if (JsonUtil.isNullOrEmpty(uri)) return listUri;
		
		// A depth of -1, the default, means no depth limit during recursion.
		boolean isSubdirs = JsonUtil.toBoolean(connProps.get("IncludeSubdirectories"), false);
        int depth = JsonUtil.toInt(connProps.get("DirectoryRetrievalDepth"), -1);
        String includeFiles = JsonUtil.valueOrDefault(connProps.get("IncludeFiles"), "").toLowerCase();
        String uriStr = uri.toLowerCase();	
		String[] exts = JsonUtil.split(includeFiles, ",");
		boolean isFileList = false;
		
		ArrayList fileNames = new ArrayList();
		if (uriStr.startsWith("ftp")) { //FTP
			Hashtable uriItem = FtpUriParser.parse(uri);		
			RemoteFileClient clientData = null;
			try {
				clientData = ClientFactory.create(uri, connProps, null);
				// When the client reports a file mask, the mask is cut off the end of uri, so
				// results are built on the directory part and every listed name is kept.
				if (!JsonUtil.isNullOrEmpty(clientData.getFileMask())) { //A file mask was given
					isFileList = true;
					uri = uri.substring(0, uri.length() - clientData.getFileMask().length());
				}
				collectFiles(null, clientData, 
								((String)uriItem.get("remotepath")).toLowerCase(), ((String)uriItem.get("remotepath")), 
								fileNames, isSubdirs, depth);
			} finally {
				if (clientData != null) clientData.close();
			}
			
		} else { 
			RemoteFileClient clientData = null;
			try {
				clientData = ClientFactory.create(uri, connProps, null);
				clientData.configure("AllowTransferEventOnly=false");
				if (!JsonUtil.isNullOrEmpty(clientData.getFileMask())) { //A file mask was given
					isFileList = true;
					uri = uri.substring(0, uri.length() - clientData.getFileMask().length());
				}
				// Clients that cannot list give an empty result rather than an error.
				if (clientData.canList())
					collectFiles(clientData, null, 
									clientData.getRemotePath().toLowerCase(), clientData.getRemotePath(), 
									fileNames, isSubdirs, depth);
			} finally {
				if (clientData != null) clientData.close();
			}
		}
		
		if (!uri.endsWith("/")) uri = uri + "/";

		ArrayList userApprovedFileNames = new ArrayList();
		for(int x = 0; x < fileNames.size(); x++) {
			// Both sides are lower-cased, so with IncludeFiles ".csv" the name "a.CSV" is kept and
			// "b.json" is dropped.
			if (!isFileList) {	// keep only names ending with one of the IncludeFiles entries
				for (int y = 0; y < exts.length; y++) {
					if (((String)fileNames.get(x)).toLowerCase().endsWith(exts[y])) {
						userApprovedFileNames.add(uri + ((String)fileNames.get(x)));
						break;
					}
				}
			} else {
				userApprovedFileNames.add(uri + ((String)fileNames.get(x)));
			}
		}			
		
		listUri = (String[]) userApprovedFileNames.toArray(new String[] {});
		return listUri;
	}
	
	/**
	 * Either clientData or ftpClientData is set, and the other is null. depRoot is the lower-cased
	 * root that is used to compute relative names.
	 */
	private static void collectFiles(RemoteFileClient clientData, RemoteFileClient ftpClientData,
										String depRoot, String lDir, 
										ArrayList<String> fileNames, boolean subdirs, int depth) {
		collectFilesRecursive(clientData, ftpClientData,
				depRoot, lDir, 
				fileNames, subdirs, depth,
				0);	//Start at level 0
	}
	
	 private static void collectFilesRecursive(RemoteFileClient clientData, RemoteFileClient ftpClientData, String depRoot,
                                              String lDir, ArrayList<String> fileNames, boolean subdirs, int depth, int level) {

		if (ftpClientData == null) {
			clientData.setRemotePath(lDir);
			clientData.listDirectory(false);
		} else {
			ftpClientData.setRemotePath(lDir);
			ftpClientData.listDirectory(true);
		}

		ArrayList directories = new ArrayList();
		// The root is removed ignoring case, and the result is normalised to a relative prefix.
		// Example: root "/data" and lDir "/data/sub/" give "/sub/", which becomes "sub/", so file
		// x.csv is recorded as "sub/x.csv".
		String diff = JsonUtil.replaceIgnoreCase(lDir, depRoot, "");
		if (diff.startsWith("/") || diff.startsWith("\\")) {
			if (diff.length() > 1) {
				diff = diff.substring(1, diff.length());
				if (!diff.endsWith("/") && !diff.endsWith("\\"))
					diff = diff + "/";
			} else
				diff = "";
		}

		// Duplicate names are skipped only within this one listing, not across directories.
		Hashtable existedFiles = new Hashtable();
		// Directory names are gathered into a list before any recursion, because the recursive
		// calls reuse the same client and replace its listing.
		for (int i = 0; i < (ftpClientData == null ? clientData.getEntryCount() : ftpClientData.getEntryCount()); i++) {
			if (ftpClientData == null ? clientData.isDirectory(i) : ftpClientData.isDirectory(i)) {
				if (subdirs) {
					if (ftpClientData == null) {
						directories.add(clientData.getEntryName(i));
					} else {
						String subdir = ftpClientData.getEntryName(i);
						if(!subdir.equals(".") && !subdir.equals("..")) directories.add(subdir); // skip "." and ".."
					}
				}
			} else {
				String file = (ftpClientData == null) ? clientData.getEntryName(i) : ftpClientData.getEntryName(i);
				if (!existedFiles.containsKey(file)) {
					fileNames.add(diff + file);
					existedFiles.put(file, file);
				}
			}
		}

		// Example: with depth 1, level 0 descends into level 1, and level 1 does not descend
		// further.
		if (subdirs && (level < depth || depth == -1))
			for (int i = 0; i < directories.size(); i++)
                           collectFilesRecursive(clientData, ftpClientData, depRoot,
							(lDir.startsWith("/") ? "" : "/") + lDir
							+ (lDir.endsWith("/") ? "" : "/")
							+ (String) directories.get(i) + "/", fileNames,
							subdirs, depth, level + 1);
	}
}
