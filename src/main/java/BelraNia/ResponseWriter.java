/*
 * Writes a service context's response to its output stream. flush sends the body bytes, and
 * handleError sends ERROR: followed by the formatted exception, each flushing the stream
 * afterwards. A null stream, body or exception means nothing is written, and IOExceptions are
 * rethrown as JsonException with code rsb:write_response. report and onEnd do nothing.
 */
package BelraNia;

import java.io.IOException;

class ResponseWriter implements ResultWriter {

	@Override
	public void report(ServiceContext connCtx, MetaAttributes atIn) throws JsonException {
	}

	@Override
	public void flush(ServiceContext connCtx) throws JsonException {
		byte[] data = connCtx.response.body;
		
		try {
			if (connCtx.output != null) {
				if ( data != null) {
					connCtx.output.write(data);
					connCtx.output.flush();
				}
			}
		} catch (IOException e) {
			throw new JsonException("rsb:write_response", "The Relay Engine failed to write to the response because of the following error. " + ExceptionFormatter.format(e));
		}
	}

	@Override
	public void handleError(ServiceContext connCtx, JsonException jsonEx) throws JsonException {
		try {
			if (connCtx.output != null) {
				if ( jsonEx != null) {
					connCtx.output.write(JsonUtil.toBytes("ERROR:" + ExceptionFormatter.format(jsonEx)));
					connCtx.output.flush();
				}
			}
		} catch (IOException e) {
			throw new JsonException("rsb:write_response", "The Relay Engine failed to write to the response because of the following error. " + ExceptionFormatter.format(e));
		}

	}

	@Override
	public void onEnd(ServiceContext connCtx) throws JsonException {
	}

}
