import java.awt.Label;

import jclass.bwt.JCLabel;

/**
 * The elapsed-time clock of the instrumentation results window. It shows hh:mm:ss in the label
 * and blinks the image every half second. It ends when interrupted or stopped, or by itself once
 * the label, shown before, is no longer showing; the image is then left visible.
 */
public class AtomTimer implements Runnable {
    private Label m_timeLabel;
    private JCLabel m_image;

    public AtomTimer(Label timeLabel, JCLabel image) {
        m_timeLabel = timeLabel;
        m_image = image;
    }

    public void run() {
        long start = System.currentTimeMillis();
        boolean shown = false;
        boolean on = true;
        try {
            while (!Thread.currentThread().isInterrupted()) {
                Thread.sleep(500);
                if (m_timeLabel.isShowing())
                    shown = true;
                else if (shown)
                    break;
                long s = (System.currentTimeMillis() - start) / 1000;
                m_timeLabel.setText(two(s / 3600) + ":" + two(s / 60 % 60) + ":" + two(s % 60));
                on = !on;
                m_image.setVisible(on);
            }
        } catch (InterruptedException e) {
        } finally {
            m_image.setVisible(true);
        }
    }

    private static String two(long v) {
        return v < 10 ? "0" + v : Long.toString(v);
    }
}
