package VideoHandle;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for EpMedia's video to edit (EpMedia is not served): a file and the overlays to draw on it. */
public class EpVideo {
    final String videoPath;
    final List<EpDraw> draws = new ArrayList<>();

    public EpVideo(String videoPath) {
        this.videoPath = videoPath;
    }

    public EpVideo addDraw(EpDraw draw) {
        draws.add(draw);
        return this;
    }
}
