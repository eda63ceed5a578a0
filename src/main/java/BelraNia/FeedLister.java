/*
 * Row handler that lists script files whose names end in rsb or rsd under a directory. execute
 * reads the path, recurse and listinfo inputs, stores them and the context in fields, then starts
 * scanDirectory, which hands each matching file to AttrParser.parseFile along with that context
 * and the listinfo flag. getInfo only returns a fixed XML description of inputs and outputs. The
 * fields are filled per call, so execute must run before any scan.
 */
package BelraNia;

import java.io.File;

public class FeedLister implements RowHandler {
    String baseUrl = null;

    String siteUrl = null;

    boolean recurse = false;

    boolean listInfo = false;

    JsonContext context = null;

    public FeedLister() {
    }

    @Override
    public String getInfo() {

        return "<rsb:info desc='Lists the feeds currently installed in FeedHub.' treatas='list'>"
                + "<ns prefix='rsb' name='http://www.feedhub.example/ns?RsbOps/v2/'/>"
                + "<input name=recurse desc='To selectively recurse through sub-directories.' default='false' values='true, false'/>"
                + "<input name=listinfo desc='To optionally list the info of the script.' def='true' values='false, true'/>"
                + "<input name=path desc='List the feeds at the path specified. Ideally you should leave the "
                + "default unchanged so that the path changes as you drop the .rsb in different directories.' def='.'/>"
                + "<input name=siteurl desc='The operation will use the siteURL to form the complete URL to be advertized for the scripts.'/>"
                + "<output name=title desc='The title of the script.'/>"
                + "<output name=description desc='The description of the script.'/>"
                + "<output name=url desc='The URL of the script.'/>"
                + "<output name=infourl desc='The URL of the info (meta-data) of the script.'/>"
                + "<output name=cdate desc='The date on which this feed was created.'/>"
                + "<output name=mdate desc='The date on which this feed was modified.'/>"
                + "<output name=filename desc='The filename of the script.'/>"
                + "<output name=infoxml desc='The metadata for the feed.'/>"
                + "</rsb:info>";
    }

    @Override
    public void execute(JsonContext context) throws JsonException {
        this.context = context;
        // The cast requires the context to be a ScriptContext; the path input is resolved through
        // it before being turned into a File.
        String path = ((ScriptContext) context).resolvePath(context.getInput("path"));
        // Both flags fall back to false when the input does not give a usable boolean.
        recurse = JsonUtil.toBoolean(context.getInput("recurse"), false);
        listInfo = JsonUtil.toBoolean(context.getInput("listinfo"), false);
        baseUrl = context.getInput("baseURL");
        siteUrl = ((ScriptContext) context).getRuntime().settings.siteUrl;
        scanDirectory(new File(path));
    }

    // Lists .rsb/.rsd scripts in the directory, descending into sub-directories when recurse is set.
    private void scanDirectory(File rootDirectory) {
        // listFiles returns null when the path is not a readable directory, and then nothing is
        // listed.
        File rootFiles[] = rootDirectory.listFiles();
        if (rootFiles == null)
            return;
        for (int i = 0; i < rootFiles.length; i++) {
            File file = rootFiles[i];
            if (file.isFile()
                    && (file.getName().endsWith("rsb") || file.getName()
                    .endsWith("rsd"))) {
                AttrParser.parseFile(rootFiles[i].getAbsolutePath(),
                        context, listInfo);

            }
        }

        // Sub-directories are visited only after every file at this level, so each directory's
        // scripts are handled before those of its children.
        if (recurse) {
            for (int i = 0; i < rootFiles.length; i++) {
                File file = rootFiles[i];
                if (file.isDirectory())
                    scanDirectory(file);
            }
        }
    }
}
