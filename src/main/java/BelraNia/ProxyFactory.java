/*
 * Builds an EventHandlerBase over a source that forwards each data, category and error callback to
 * a given EventSink. Any Throwable raised while building the handler turns into a null result.
 */
package BelraNia;

class ProxyFactory {
	
	public static EventHandlerBase newWrapper(EventSink ads, Object source) {

		EventHandlerBase ica = buildWrapper(ads, source);
		if (ica != null)
			return ica;
		return null;
	}
	
	private static EventHandlerBase buildWrapper(final EventSink ads, final Object source) {

		try {
			return new EventHandlerBase(ads, source) {
				@Override
				public void onData(byte[] extData, String resolverName,
						String resultName, String resultTypes, boolean[] acl) {
					ads.onData(extData, resolverName, resultName, resultTypes, acl);
				}
		
				@Override
				public void onDataDirect(byte[] extData, String resolverName,
						String resultName, String resultTypes, boolean[] acl) {
					// Direct data is routed to the sink's plain onData, so the sink cannot tell
					// the two paths apart.
					ads.onData(extData, resolverName, resultName, resultTypes, acl);
				}				

				@Override
				public void onCategory(String category) {
					ads.onCategory(category);
				}

				@Override
				public void onError(DecompressException sqle, Object o, Object o1) {
					ads.onError(sqle, o, o1);
				}
			};
		}
		catch (Throwable t) {
			// Any failure while constructing the handler, errors included, makes newWrapper return
			// null.
			return null;
		}
	}
}
