import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.WarpData;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 *  ThreadStateGraph, a view of the thread state transitions that 
 *  produced the execution stream.
 *  The transitions are drawn column by column as a ribbon graph
 *  inside a scrolling window.
 *
 **/
public class ThreadStateGraph extends FrameView implements ViewInterface {

    /**
     * 
     * instance variables
     *
     **/
    protected EventDB m_eventDB;
    protected VTDatabase m_vtdb;
    private int         m_width;	/*    m_* are the height and width of window */
    private int         m_height;
    private RibbonGraph m_graph;
    private ScrollPane  m_scrollPane;
    private EventData   m_previousEvent;
    private WarpData    m_warpData;

    /** 	constructor for class ThreadStateGraph
     ***
     *	Implements ThreadStateGraph (TSG) Window,  which is a FrameView.
     *   It creates a RibbonGraph for the graphics.
     *<p>
     *
     *
     *  @param frame not used here. 
     **/
    public ThreadStateGraph(Frame frame) {
	// Hidden while the layout is built and shown once the scroll pane and graph are in place.
	setTitle("Thread Transitions");
	setVisible(false);
	m_width=1000;
	m_height=200;
	setSize(m_width, m_height);
	setLayout(new GridBagLayout());
	m_scrollPane = new ScrollPane();
	GridBagConstraints gbsc = new GridBagConstraints();
	// The scroll pane starts at the frame's size; with weights of 1.0 and fill BOTH it follows the
	// frame when resized.
	m_scrollPane.setSize(m_width, m_height);
	gbsc.gridx = 0;
	gbsc.gridy = 0;
	gbsc.weightx = 1.0;
	gbsc.weighty = 1.0;
	gbsc.anchor = GridBagConstraints.WEST;
	gbsc.fill = gbsc.BOTH;
	((GridBagLayout) getLayout()).setConstraints(m_scrollPane, gbsc);
	add(m_scrollPane);
	// One click on a scroll arrow moves 20 pixels in either direction.
	m_scrollPane.getVAdjustable().setUnitIncrement(20);
	m_scrollPane.getHAdjustable().setUnitIncrement(20);
	m_graph = new RibbonGraph(this);
	m_scrollPane.add(m_graph);
	this.setVisible(true);
        // Registered here and unregistered in shutdown().
        ViewHandler.getInstance().register(this);
	// Setup events
	SymWindow aSymWindow = new SymWindow( this );
	this.addWindowListener( aSymWindow );
        
	m_eventDB = ProgramModel.getEventDB();
	// Warp option 1 is set while this view is open, and shutdown() sets it back to 0; addColumn()
	// reads warp data through this same database.
	m_eventDB.WarpSetOptions(1);
    }

    /**
     *
     * adds each column using RibbonGraph
     *
     * @param evd current event for which graph is being created.
     **/
    public void addColumn(EventData evd) {
        // Each column is paired with the warp data that the event database reports at the moment
        // the column is added.
        m_graph.addColumn(evd, m_eventDB.WarpGetCurrent());
    }

    /**
     *
     * any data loading done once with class constructor (no-op here).
     *
     * @param action useless parameter.
     * @param evd useless parameter. 
     * @param eventState useless parameter.
     **/
    public void updateNow(int action, EventData evd, int eventState) {
    }

    /**
     *
     * Empties current graph and prepares for next graph to be displayed.
     *
     **/
    public void reset() {
        m_graph.reset();
    }

    /**
     *
     * no-op since any loading is only done once with constructor.
     *
     **/
    public void refresh() {
    }

    /**
     *
     * not used here.
     *
     * @return false.
     **/
    public boolean isPinned() {
        // This view is never pinned.
        return false;
    }

    /**
     *
     * called when the view is closed.  
     * Warp options are reset and view is unregistered.
     *
     **/
    public void shutdown() {
        // Restores the warp option, tells the control panel, unregisters, and only then disposes
        // the frame.
        m_eventDB.WarpSetOptions(0);
        ControlPanel cp = ControlPanel.getInstance();
        cp.resetThreadStateGraph();
        ViewHandler.getInstance().unregister(this);
        dispose();
    }

    /**
     *
     * Action handler.  Not used here.
     *
     **/
    class SymAction implements ActionListener {
        public void actionPerformed(ActionEvent actionEvent) {
        }
    }

    /**
     *   
     * SymWindow
     * handler for windowClosing method, closes ThreadStateGraph.
     **/
    static class SymWindow extends WindowAdapter {
        private ThreadStateGraph graph;

        public void windowClosing(WindowEvent event) {
            Object source = event.getSource();
            // Reacts only to closing events from the graph window it was built for.
            if(source == graph)
                graph.shutdown();
        }

        SymWindow(ThreadStateGraph graph)  {
            this.graph = graph;
        }
    }

}
