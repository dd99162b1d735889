/*
 * Splits one HTML table row into the text of its cells, in order, by parsing it with a Squirrel
 * grammar and walking the resulting tree. The constructor builds the grammar once, and readRow()
 * can then be called on any number of rows; readRow() passes the item-list subtree to walk(),
 * which collects each cell's text.
 */
package blackbox;

import java.util.ArrayList;

/**
* Reads a row of an HTML table and returns the text of each of its cells.
*/
public class HTMLTableRowReader {

   /** parser for HTML data */
   private Squirrel itemizer;

   /** default constructor which sets up all the rules and tokens */
   public HTMLTableRowReader () {
      // The grammar reads a row as a <tr> tag, a list of one or more items and a </tr> tag. Each
      // item is a <td> tag, a string and a </td> tag, and the bracketed <itemList> is the optional
      // rest of the list.
      itemizer = new Squirrel();
      itemizer.addRule("<line>",              new String [][] {
                       {"<tr>", "<itemList>", "</tr>"} } );
      itemizer.addRule("<itemList>",          new String [][] {
                       {"<item>", "[<itemList>]"} } );
      itemizer.addRule("<item>",             new String [][] {
                       {"<td>", "<string>", "</td>"} } );
      // <notag> matches text that stops short of "</td>", so a cell's string runs up to its
      // closing tag; the <string> token repeats <notag> one or more times.
      itemizer.addExcluder("<notag>",                          "</td>" );
      itemizer.addToken("<string>",          new String [][] {
                       {"<notag>", "[<string>]"} } );
      // Each tag token is its opening text, such as "<td", followed by ">".
      itemizer.addToken("<td>",           new String[][] {{"<td", ">"}} );
      itemizer.addToken("</td>",         new String[][] {{"</td", ">"}} );
      itemizer.addToken("<tr>",           new String[][] {{"<tr", ">"}} );
      itemizer.addToken("</tr>",         new String[][] {{"</tr", ">"}} );
   }

   /** read the given row and return the text of its cells
    */
   public ArrayList<String> readRow (String data) {
      ArrayList<String> items = new ArrayList<String>();
      // Child 0 of the <line> tree is the <tr> token, so child 1 is the item list handed to
      // walk().
      Squirrel.ParseTree tree = itemizer.parse(data);
      walk(tree.getChild(1), items);
      return items;
   }

   /** walk down item pattern, reading in the text of each cell
    */
   private void walk (Squirrel.ParseTree tree, ArrayList<String> items) {
      // Child 0 of an item list is an <item>, and child 1 of that item is its <string>;
      // reconstructInput() gives back the cell text as it appeared in the input. For
      // "<tr><td>Home</td><td>Home Button</td></tr>" the list gets "Home" and then "Home Button".
      items.add(tree.getChild(0).getChild(1).reconstructInput());
      // If the list's second child is itself an <item>, its text is added and the walk ends;
      // otherwise the second child is a nested list and the walk recurses into it.
      if (tree.getChild(1).getName().equals("<item>"))
         items.add(tree.getChild(1).getChild(1).reconstructInput());
      else
         walk(tree.getChild(1), items);
   }

   /**
    * Parses one row with a fresh reader and prints the list of cell texts.
    */
   public static void test (String s) {
      ArrayList<String> items = new HTMLTableRowReader().readRow(s);
      System.out.println("itemized: " + items);
   }

   /**
    * Sample rows come in two shapes: two-cell rows of a name and its description, and four-cell
    * rows of row number, history, stimulus and response, matching the table's four columns.
    */
   public static void main (String [] args) {
      test("<tr><td>Home</td><td>Home Button</td></tr>");
      test("<tr><td>Stop</td><td>Stops a URL request</td></tr>");
      test("<tr><td>PageReceived</td><td>HTML page received in response " +
                    "to request</td></tr>");
      test("<tr><td>Forward</td><td>Forward Button</td></tr>");
      test("<tr><td>Back</td><td>Back Button</td></tr>");
      test("<tr><td>URLBar</td><td>URL sent via URL toolbar</td></tr>");
      test("<tr><td>Close</td><td>Close Button</td></tr>");
      test("<tr><td>ShowReceivedPage</td><td>Show page received via I/O</td></tr>");
      test("<tr><td>ShowLastBack</td><td>Show page that was being viewed when " +
                    "most recent \"Back\" occurred</td></tr>");
      test("<tr><td>None</td><td>No response</td></tr>");
      test("<tr><td>AddURLChar</td><td>Add keystroke to URL Field</td></tr>");
      test("<tr><td>Quit</td><td>Quit</td></tr>");
      test("<tr><td>CancelRequest</td><td>Cancels URL request</td></tr>");
      test("<tr><td>RequestHome</td><td>Send request for URL http://home.example/~user</td></tr>");
      test("<tr><td>ShowLastLoaded</td><td>Show last page loaded by URL " +
                    "bar, Forward button, or Home button</td></tr>");
      test("<tr><td>RequestURL</td><td>Send request for URL given in URL Field</td></tr>");
      test("<tr><td>canBack</td><td>count response ShowReceivedPage - count " +
                    "response ShowLastLoaded + count response ShowLastBack >= 2</td></tr>");
      test("<tr><td>RequestPending</td><td>any:Request:(not includes " +
                    "(PageReceived or Stop or response ShowLastBack or response " +
                    "ShowLastLoaded))</td></tr>");
      test("<tr><td>PageShown</td><td>RequestPending:PageReceived</td></tr>");
      test("<tr><td>canForward</td><td>any:response ShowReceivedPage:" +
                    "(not includes response ShowReceivedPage and count " +
                    "response ShowLastLoaded > count response ShowLastBack)</td></tr>");
      test("<tr><td>Request</td><td>Home or URLBar</td></tr>");
      test("<tr><td>0</td><td>any</td><td>Close</td><td>Quit</td></tr>");
      test("<tr><td>1</td><td>any</td><td>Home</td><td>RequestHome</td></tr>");
      test("<tr><td>2</td><td>canForward</td><td>Forward</td><td>ShowLastBack</td></tr>");
      test("<tr><td>3</td><td>anyOther</td><td>Forward</td><td>None</td></tr>");
      test("<tr><td>4</td><td>canBack</td><td>Back</td><td>ShowLastLoaded</td></tr>");
      test("<tr><td>5</td><td>anyOther</td><td>Back</td><td>None</td></tr>");
      test("<tr><td>6</td><td>RequestPending</td><td>Stop</td><td>CancelRequest</td></tr>");
      test("<tr><td>7</td><td>anyOther</td><td>Stop</td><td>None</td></tr>");
      test("<tr><td>8</td><td>RequestPending</td><td>PageReceived</td><td>ShowReceivedPage</td></tr>");
      test("<tr><td>9</td><td>anyOther</td><td>PageReceived</td><td>None</td></tr>");
      test("<tr><td>10</td><td>any</td><td>URLBar</td><td>RequestURL</td></tr>");
   }

}
