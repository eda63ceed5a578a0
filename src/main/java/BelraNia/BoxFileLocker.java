/*
 * Unlocks a Box file. It requires a FileId input, then sends a PUT with the body {"lock":null} to
 * that file's endpoint, authorised by the accesstoken input. On success it pushes one item named
 * "*" with Success set to true.
 */
package BelraNia;

public class BoxFileLocker implements RowHandler{
	public BoxFileLocker()
    {
    }

    @Override
    public String getInfo()
    {
        return null;
    }

    @Override
    public void execute(JsonContext ctx) throws JsonException
    {
		String fileId = ctx.getInput("FileId");

		if (JsonUtil.isNullOrEmpty(fileId))
			throw new JsonException("", "FileId is required.");

		String content = "{\"lock\":null}";
		String endPoint = CloudEndpoints.rebase(ctx.getSettings(), "https://api.box.com/2.0/files/" + fileId);
		
		HttpConnection client = new HttpConnection(ctx.getSettings());
		try
		{
			client.setContentType("application/json");
			client.addHeader("Authorization", "Bearer " + ctx.getInput("accesstoken"));
			// The connection is closed in finally, so it is released even when the PUT throws; in
			// that case no item is pushed.
			client.setPostDataUrl(content);
			client.putTo(endPoint);
		}
		finally
		{
			client.close();
		}

        ctx.getItem().setName("*");
        ctx.setOutput("Success", "true");
		ctx.pushItem();
    }

}
