/*
 * Named queue bands with ascending upper bounds; a value belongs to a band when it lies above the
 * previous band's bound and at most at its own.
 */
package dev.duplicat.lumix.render.pass;

public enum RenderQueue
{
    SHADOW(1000),
    OPAQUE(2000),
    TRANSPARENT(3000),
    WIDGET(4000);

    private final int queue;

    RenderQueue(int queue)
    {
        this.queue = queue;
    }

    /**
     * For example, OPAQUE.inQueue(1500) is true since 1000 < 1500 ≤ 2000, while SHADOW.inQueue(0)
     * is false because the lower bound is 0.
     */
    public boolean inQueue(int queue)
    {
        if (queue > this.queue)
            return false;

        int previousQueue = 0;
        if (ordinal() > 0)
        {
            final RenderQueue previous = RenderQueue.values()[ordinal() - 1];
            previousQueue = previous.getQueue();
        }

        return queue > previousQueue;
    }

    public int getQueue()
    {
        return queue;
    }
}
