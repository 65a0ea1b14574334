/*
 * Loads per-VP runtime records from the event database and, when built with a frame, lists them
 * twice in a scrolling text area. The first list keeps the order the database returns and groups
 * rows by VP. The second comes after an in-place sort by thread sequence number and groups rows by
 * thread. Each row shows its runtime as a share of its group's total. The helper methods count
 * distinct VP ids, sum one VP's runtime or take its percentage, and test whether a VP id is
 * present, working on the shared data array or on an array passed in.
 */
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.VPRuntime;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.ScrollPane;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

/** VPData provides per VP data output in VT
 *  Reads the VP runtime data from the event database and then
 *  provides two different per VP outputs
 *
 **/
public class VPData extends FrameView {
    protected EventDB m_eventDB;

    /**
     *
     * private member variables
     *
     */
    private int m_width;
    private int m_height;
    /**
     * Text area holding the whole report, which the frame constructor fills line by line.
     */
    private TextArea m_graph;
    private ScrollPane m_scrollPane;

    /*
     * protected member variables
     */
    protected VPRuntime data[];


    /**
     * basic constructor
     * reads the VP runtime data from the event database
     */
    public VPData() {
        // Builds no window; the records are only kept here for the query methods below.
        m_eventDB = ProgramModel.getEventDB(); /* get event database */
        data = m_eventDB.VPRuntimeGet();
    }


    /*
     * a more extensive constructor
     * creates a window to display the
     * two different outputs and then reads the VP runtime data
     * to fill in the fields
     *
     */
    public VPData(Frame frame) {
        // The frame argument is not used; the view sizes and lays out its own window.
        setTitle("VP Data");
        setVisible(false);
        m_width=550;
        m_height=300;
        setSize(m_width, m_height);
        setLayout(new GridBagLayout());
        m_scrollPane = new ScrollPane();
        GridBagConstraints gbsc = new GridBagConstraints();
        m_scrollPane.setSize(m_width, m_height);
        gbsc.gridx = 0;
        gbsc.gridy = 0;
        gbsc.weightx = 1.0;
        gbsc.weighty = 1.0;
        gbsc.anchor = GridBagConstraints.WEST;
        gbsc.fill = gbsc.BOTH;
        ((GridBagLayout) getLayout()).setConstraints(m_scrollPane, gbsc);
        add(m_scrollPane);
        m_scrollPane.getVAdjustable().setUnitIncrement(20);
        m_scrollPane.getHAdjustable().setUnitIncrement(20);
        m_graph = new TextArea();
        m_scrollPane.add(m_graph);
        this.setVisible(true);

        // Setup events
        SymWindow aSymWindow = new SymWindow( this );
        this.addWindowListener( aSymWindow );

        m_eventDB = ProgramModel.getEventDB(); /* get event database */
        data = m_eventDB.VPRuntimeGet();

        m_graph.append("Per VP Output ...\n");
        short tempVP = -1;
        double vp_percent;
        double tempTotal = 0;
        // Percentages are computed per contiguous run of rows with the same VP id, so this output
        // relies on each VP's rows arriving together. tempVP starts at -1, so the first row opens
        // a group unless its id is -1. Example: VP ids 1, 1, 2 with runtimes 30, 10, 60 give
        // totals 40, 40 and 60, printed as 75 %, 25 % and 100 %.
        for(int j=0; j<data.length; j++) {
            if(tempVP != data[j].m_vpid) {
                tempVP = data[j].m_vpid;
                tempTotal = 0;
                int k = j;
                // Sums the run from the current row forward; that total is reused for the later
                // rows of the same VP until the id changes.
                while(k<data.length && data[k].m_vpid==tempVP) {
                    tempTotal += data[k].m_value;
                    k++;
                }
            }
            String temp;
            try {
                // Looks the thread up by its sequence number to print its name; when no object is
                // found the row shows the raw sequence number instead.
                temp = VTDatabase.getInstance()
                    .getObject(data[j].m_threadSeq, 20).name();
            } catch (NoSuchObjectException e) {
                temp = "Seq # "+data[j].m_threadSeq;
            }
            m_graph.append("VP: " + (new Integer(data[j].m_vpid)).toString() + " ");
            m_graph.append("Thread: " + temp + " ");
            m_graph.append("Runtime: " + (new Double(data[j].m_value)).toString() + " ");
            vp_percent = ((data[j].m_value*100.0)/tempTotal);
            m_graph.append("(" + Util.formatDouble(vp_percent,2) + " %)\n");
            Debug.out.println("mvalue is :" + data[j].m_value);
        }
        // The sort works in place, so after construction the data field stays in thread-sequence
        // order for every later call.
        dataSort(data,0,data.length-1); //sorting the array by threadseq

        m_graph.append("\nPer Thread Output ...\n");
        long tseq = -1;
        for(int j=0; j<data.length; j++) {
            // Same grouping as the first list, now over the thread runs produced by the sort; each
            // percentage is that VP's share of the thread's runtime.
            if(tseq != data[j].m_threadSeq) {
                tseq = data[j].m_threadSeq;
                tempTotal = 0;
                int k = j;
                while(k<data.length && data[k].m_threadSeq==tseq) {
                    tempTotal += data[k].m_value;
                    k++;
                }
            }
            String temp;
            try {
                temp = VTDatabase.getInstance()
                    .getObject(data[j].m_threadSeq, 20).name();
            } catch (NoSuchObjectException e) {
                temp = "Seq # "+data[j].m_threadSeq;
            }
            m_graph.append("Thread: " + temp + " ");
            m_graph.append("VP: " + (new Integer(data[j].m_vpid)).toString() + " ");
            m_graph.append("Runtime: " + (new Double(data[j].m_value)).toString() + " ");
            vp_percent = ((data[j].m_value*100.0)/tempTotal);
            m_graph.append("(" + Util.formatDouble(vp_percent,2) + " %)\n");
        }
    }

    /**
     * Counts distinct VP ids by keeping a vector of the ids seen so far; an empty array gives 0,
     * and ids 3, 1, 3 give 2.
     */
    public int getNumVP() {
        Vector vpVector = new Vector();
        if(data.length != 0) {
            vpVector.addElement(new Integer(data[0].m_vpid));
            for(int j=1; j<data.length; j++) {
                if(!vpVector.contains(new Integer(data[j].m_vpid)))
                    vpVector.addElement(new Integer(data[j].m_vpid));
            }
        }
        return(vpVector.size());
    }

    /**
     * Sums the runtime of every record whose VP id equals vpnumber; returns 0 when none match or
     * the array is empty.
     */
    public double getVPTotal(VPRuntime data[], int vpnumber) {
        double p = 0;
        if(data.length != 0) {
            for(int j=0; j<data.length; j++) {
                if(data[j].m_vpid == vpnumber) {
                         p += data[j].m_value;
                }

            }
         }
        return(p);
    }

    /**
     * Takes the VP's runtime as a percentage of the runtime of all records and truncates it to an
     * int, so 2 units out of 3 gives 66.
     */
    public int getVPPercent(VPRuntime data[], int vpnumber) {
        double p = 0;
        if(data.length != 0) {
            double percent = 0;
            double alltotal = 0;
            for(int j=0; j<data.length; j++) {
                alltotal += data[j].m_value;
                if(data[j].m_vpid == vpnumber)
                    percent += data[j].m_value;
            }
            p = (percent/alltotal)*100;
        }
        return((int)p);
    }

    /**
     * Linear search that stops at the first record carrying vpnumber.
     */
    public boolean cpuToVpMatch(VPRuntime data[], int vpnumber) {
        boolean match=false;
        int counter=0;
        while(counter<data.length && (match==false)) {
            if(vpnumber==data[counter].m_vpid) {
                match=true;
            }
            counter++;
        }

        return(match);
    }

    protected void swap(VPRuntime[] data, int i, int j) {
            VPRuntime temp = data[i];
            data[i] = data[j];
            data[j] = temp;
    }

    /* sorts the data array by thread sequence numbers*/
     protected void dataSort(VPRuntime[] data,int left, int right) {

        int flag;
        if (left >= right) /* do nothing if array contains */
        return; /* fewer than two elements */
        // Quicksort step: the middle element is moved to the left end as pivot, and each later
        // element whose sequence number is at most the pivot's is swapped into the block ending at
        // flag.
        swap(data, left, (left + right)/2);
        flag = left;
        for (int i = left + 1; i <= right; i++)
            if ( data[ i ].m_threadSeq <= data[ left ].m_threadSeq )
                swap(data, ++flag, i);
        // Puts the pivot between the two blocks, its final place, then sorts both sides
        // recursively. Example: 5, 2, 8 becomes 2, 5, 8 with 2 as pivot; nothing is at most 2, so
        // flag stays at the left end and only 5, 8 is sorted further.
        swap(data, left, flag);
        dataSort(data, left, flag - 1);
        dataSort(data, flag + 1, right);
    }

    /**
    * Shows the window.
    */
    public void show() {
        super.show();
    }

    /* this function is for closing the window*/
    private void VPData_WindowClosing(WindowEvent event) {
        // Hides and releases the window when the user closes it.
        setVisible(false);
        dispose();
    }

    /**
     * closing view
     *
     */
    public void shutdown() {
        dispose();
    }

    /**
     *  SymWindow
     * handler for windowClosing method, closes the window
     **/
    static class SymWindow extends WindowAdapter {
        private VPData view;

        /**
         * Reacts only to closing events whose source is the view this adapter was built for.
         */
        public void windowClosing(WindowEvent event) {
            Object source = event.getSource();
            if(source == view)
                view.VPData_WindowClosing(event);
        }

        SymWindow(VPData view) {
            this.view = view;
        }
    }

    /**
     *
     * action handler, not used here
     */
    class SymAction implements ActionListener {
        public void actionPerformed(ActionEvent actionEvent) {
        }
    }

}  // end of VPData class
