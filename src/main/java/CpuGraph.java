/*
 * Builds a per-CPU usage chart once, in the constructor. It reads a VPData snapshot and finds the
 * highest VP id. For each id from 0 up to that maximum that cpuToVpMatch accepts, it stores a
 * CpuData with that id's percentage, and the id itself, in two parallel vectors. paint then draws
 * one ROW-high row per stored entry: a label, a white track, a filled part sized by the
 * percentage, and the number. The close box hides and disposes the window through SymWindow.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

/**
 * CpuGraph shows one bar per CPU (virtual processor) with its share of all run time, from the
 * VP runtime data that VPData reads. Like VPData it is a snapshot, made again on every request.
 */
public class CpuGraph extends FrameView {
    /**
     * Pixel height of one bar row: the window height and the paint loop both step by it.
     */
    private static final int ROW = 24;
    /**
     * m_cpus and m_ids are parallel, so index i of each describes the same CPU.
     */
    private Vector m_cpus = new Vector();
    private Vector m_ids = new Vector();

    public CpuGraph(Frame parent) {
        setTitle("CPU Graph");
        setVisible(false);
        setBackground(ColorDatabase.getInstance().getBackground());
        setForeground(ColorDatabase.getInstance().getForeground());
        setFont(Util.getDefaultFont());

        VPData v = new VPData();
        // Starting at -1 means an empty data array makes the next loop run zero times, so both
        // vectors stay empty.
        int max = -1;
        for (int j = 0; j < v.data.length; j++)
            max = Math.max(max, v.data[j].m_vpid);
        for (int vp = 0; vp <= max; vp++) {
            if (v.cpuToVpMatch(v.data, vp)) {
                CpuData c = new CpuData();
                c.setCpuPercent(v.getVPPercent(v.data, vp));
                m_cpus.addElement(c);
                m_ids.addElement(new Integer(vp));
            }
        }
        // The height keeps room for at least one row, so the empty-data message fits; 4 CPUs give
        // 4*24+80 = 176 pixels.
        setSize(450, Math.max(m_cpus.size(), 1) * ROW + 80);
        addWindowListener(new SymWindow(this));
        if (parent != null)
            FrameView.autoPosition(this, parent);
    }

    public void paint(Graphics g) {
        Dimension d = getSize();
        int left = getInsets().left + 10;
        int y = getInsets().top + 10;
        FontMetrics fm = g.getFontMetrics();
        if (m_cpus.isEmpty()) {
            g.drawString("There is no CPU run time data.", left, y + fm.getAscent());
            return;
        }
        // The label column width is measured from a four-digit sample, so every bar starts at the
        // same x.
        int labelW = fm.stringWidth("CPU 0000") + 10;
        int barW = d.width - getInsets().right - left - labelW - fm.stringWidth("100 %") - 20;
        for (int i = 0; i < m_cpus.size(); i++, y += ROW) {
            int p = ((CpuData) m_cpus.elementAt(i)).getCpuPercent();
            // This centres the text in the row; with an ascent of 12, base = y + (24+12)/2 - 2 =
            // y+16.
            int base = y + (ROW + fm.getAscent()) / 2 - 2;
            g.setColor(getForeground());
            g.drawString("CPU " + m_ids.elementAt(i), left, base);
            g.setColor(Color.white);
            g.fillRect(left + labelW, y + 4, barW, ROW - 8);
            g.setColor(ColorDatabase.getInstance().getColor(2));
            // The filled width scales the track by the percentage with integer division, so a
            // 300-pixel track at 37 % fills 300*37/100 = 111 pixels.
            g.fillRect(left + labelW, y + 4, barW * p / 100, ROW - 8);
            g.setColor(getForeground());
            g.drawRect(left + labelW, y + 4, barW, ROW - 8);
            g.drawString(p + " %", left + labelW + barW + 8, base);
        }
    }

    private void CpuGraph_WindowClosing(WindowEvent event) {
        setVisible(false);
        dispose();
    }

    static class SymWindow extends WindowAdapter {
        private CpuGraph graph;

        SymWindow(CpuGraph graph) {
            this.graph = graph;
        }

        public void windowClosing(WindowEvent event) {
            // The source check limits the adapter to its own window.
            if (event.getSource() == graph)
                graph.CpuGraph_WindowClosing(event);
        }
    }
}
