package BelraNia;

/**
 * A driver that runs a batch of prepared statements at once, each with its own parameters, and
 * reports the update count or the error of each.
 */
public interface Batchable {
	void addBatch(AbstractStatement statement) throws Exception;

	void addBatch(AbstractStatement statement, QueryParams parameters) throws Exception;

	void clearBatch() throws Exception;

	int[] executeBatch() throws Exception;

	int getUpdateCount(int index);

	Exception getBatchError(int index);

	int getBatchSize();
}
