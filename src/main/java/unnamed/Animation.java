package unnamed;

/**
 * An effect animation: an image of frames in rows of columns under /battle/effect/, and the delay
 * of each frame.
 */
public final class Animation
{
    public String image;
    public int kind;
    public int columns;
    public int frames;
    public int[] delays;

    public Animation(String image, int kind, int columns, int frames, int[] delays)
    {
        this.image = image;
        this.kind = kind;
        this.columns = columns;
        this.frames = frames;
        this.delays = delays;
    }
}
