package unnamed;

/**
 * A gate the loop thread waits at while another thread holds it blocked.
 */
public class FrameGate
{
    private boolean blocked;

    public synchronized void block()
    {
        blocked = true;
    }

    public synchronized void release()
    {
        blocked = false;
        notifyAll();
    }

    /**
     * Returns at once while released; otherwise waits for release, at most timeoutMs (0: no
     * limit).
     */
    public synchronized void pass(long timeoutMs)
    {
        try
        {
            if (blocked)
            {
                // It waits only once, so a timeout or an interrupt returns even if the gate is
                // still blocked.
                wait(timeoutMs);
            }
        }
        catch (InterruptedException e)
        {
        }
    }
}
