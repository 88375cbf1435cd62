package unnamed;

/**
 * The loop thread: update, repaint, wait for the paint, then sleep out the rest of the frame.
 */
public class GameLoop implements Runnable
{
    private static final int FRAME_MS = 50;
    private static final FrameGate renderGate = new FrameGate();
    private static final FrameGate updateGate = new FrameGate();

    private GameCanvas canvas;

    public GameLoop(GameCanvas canvas)
    {
        this.canvas = canvas;
    }

    public static FrameGate getRenderGate()
    {
        return renderGate;
    }

    public static FrameGate getUpdateGate()
    {
        return updateGate;
    }

    public void run()
    {
        long last = System.currentTimeMillis();
        while (true)
        {
            // Blocked while the canvas is hidden.
            updateGate.pass(0);
            long start = System.currentTimeMillis();
            // delta is the real time since the previous update, so a slow frame passes a larger
            // step.
            canvas.update(start - last);
            last = start;

            // The gate is blocked before repaint, so a release made during the paint is not lost.
            renderGate.block();
            canvas.repaint();
            // A hidden canvas may never paint, so the wait is bounded by the frame time.
            renderGate.pass(FRAME_MS);

            // For example, 30 ms of work leaves a 20 ms sleep; a frame over 50 ms gets no sleep.
            long rest = FRAME_MS - (System.currentTimeMillis() - start);
            if (rest > 0)
            {
                try
                {
                    Thread.sleep(rest);
                }
                catch (InterruptedException e)
                {
                }
            }
        }
    }
}
