// Stand-in for the widget library's jclass.table package: the table component (machinery in Table).
package jclass.table;

public class JCTable extends Table {
}
