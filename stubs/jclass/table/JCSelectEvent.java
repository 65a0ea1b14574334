// Stand-in for the widget library's jclass.table package: a click on a cell (row -1: a column label).
package jclass.table;

import java.awt.Event;
import java.util.EventObject;

public class JCSelectEvent extends EventObject {
    private final int row, column, state;
    private final Event event;
    private boolean allow = true;

    /** stateChange: 1 selected, 2 deselected. */
    public JCSelectEvent(Object table, int row, int column, Event event, int stateChange) {
        super(table);
        this.row = row;
        this.column = column;
        this.event = event;
        state = stateChange;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public Event getEvent() {
        return event;
    }

    public int getStateChange() {
        return state;
    }

    public void setAllowSelection(boolean b) {
        allow = b;
    }

    public boolean getAllowSelection() {
        return allow;
    }
}
