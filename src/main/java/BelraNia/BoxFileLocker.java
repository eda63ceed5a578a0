package BelraNia;

/**
 * Clears the lock on a Box file by sending a PUT with a null lock.
 */
public class BoxFileLocker implements RowHandler{
	public BoxFileLocker()
    {
    }

    @Override
    public String getName()
    {
        return null;
    }

    @Override
    public void execute(JsonContext ctx) throws JsonException
    {
		String fileId = ctx.getInput("FileId");

		// FileId is required. The access token is not checked before use.
		if (JsonUtil.isEmpty(fileId))
			throw new JsonException("", "FileId is required.");

		String content = "{\"lock\":null}";
		String endPoint = "https://api.box.com/2.0/files/" + fileId;
		
		RestRequest client = new RestRequest(ctx.getConfig());
		try
		{
			client.setContentType("application/json");
			client.setAuthorization("Bearer " + ctx.getInput("accesstoken"));
			client.setBody(content);
			client.put(endPoint);
		}
		finally
		{
			// The client is closed even when the PUT throws. In that case Success is never
			// written.
			client.close();
		}

        ctx.getOutput().begin("*");
        ctx.getOutput().put("Success", "true");
		ctx.flush();
    }

}
