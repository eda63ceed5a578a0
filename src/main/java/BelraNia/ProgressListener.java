package BelraNia;

//Callbacks for progress and message notifications.
public interface ProgressListener {
	
	//Reports transfer progress.
	void onProgress (long count, int contentLength);

	//Reports a message with its id.
	void onMessage (int msgId, String msg);

}
