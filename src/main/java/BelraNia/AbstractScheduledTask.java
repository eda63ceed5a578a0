/*
 * Base for scheduled tasks: it keeps the given ServerContext for subclasses, which supply run and
 * the next delay.
 */
package BelraNia;

abstract class AbstractScheduledTask implements ScheduledTask
{
    protected final ServerContext task;

    protected AbstractScheduledTask(ServerContext r)
    {
        task = r;
    }

    @Override
    public abstract void run() throws RuntimeException;

    @Override
    public abstract long nextDelay();
}
