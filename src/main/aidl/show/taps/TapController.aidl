package show.taps;

import android.graphics.Point;

interface TapController {
    boolean isRunning();
    boolean start(String inputDevice, in Point screenSize, int color, int size, long duration, float opacity, boolean showTrail);
    void stop();
}
