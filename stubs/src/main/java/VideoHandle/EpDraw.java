package VideoHandle;

/**
 * Stand-in for EpMedia's picture overlay (EpMedia is not served): an image file drawn at (x, y) with the
 * given size over a video.
 */
public class EpDraw {
    final String picPath;
    final int x;
    final int y;
    final float width;
    final float height;
    final boolean animation;

    public EpDraw(String picPath, int x, int y, float width, float height, boolean animation) {
        this.picPath = picPath;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.animation = animation;
    }
}
