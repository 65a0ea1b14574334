import jclass.table.JCTable;

/**
 * The application's table: JCTable with the application font and table colours.
 */
public class VTJCTable extends JCTable {

    public VTJCTable() {
        ColorDatabase cd = ColorDatabase.getInstance();
        setFont(Util.getDefaultFont());
        setBackground(cd.getTableBackground());
        setForeground(cd.getTableForeground());
    }
}
