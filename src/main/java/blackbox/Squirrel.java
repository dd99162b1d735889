/*
 * Builds a grammar of named rules in code, then parses strings or files against it top-down, or
 * generates random sentences from it. Rules and character classes share one name-keyed table.
 * Verification resolves each rule's symbols against that table, adds literal terminals for
 * unbracketed words, and rejects left recursion it cannot rewrite. A parse keeps a per-parse table
 * of results by symbol and start position, so each pair is computed once, and it tracks the error
 * that reached farthest for reporting. A rule shaped like A ::= A ... x | x is parsed
 * right-recursively and its tree is then rotated back to left association.
 */
package blackbox;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

public class Squirrel
{
   // The implementation uses a single table of nonterminals referred to by
   // name.  When a rule references a symbol not previously mentioned,
   // an entry for it is added to the table.
   private Map<String, Recognizer> grammar;

   /**
    * Row-choice probabilities per nonterminal for random generation; every addToGrammar call
    * resets the entry to equal shares.
    */
   private Map<String, Distribution> distributions;

   /**
    * The rule a parse begins from; after construction it becomes the first rule added, unless
    * setStartSymbol picks another.
    */
   private String startSymbol;

   /**
    * When set, makeTree and makeTreeFor print a trace of the rows tried and the symbols matched to
    * standard output.
    */
   private boolean showParse;

   /**
    * When true, a rule whose match has exactly one nonempty child returns that child rather than
    * wrapping it, so chains of single-symbol rules collapse into one node.
    */
   private boolean compactTree;

   private static final boolean debugParser = false;

   private static final boolean showParsing = false;

   private static final boolean debugChar = false;

   public Squirrel()
   {
      grammar = new LinkedHashMap<String, Recognizer>();
      distributions = new LinkedHashMap<String, Distribution>();

      // Set up built-in primitives
      addCharRange("<upper>", 'A', 'Z');
      addCharRange("<lower>", 'a', 'z');
      addCharUnion("<alpha>", "<upper>", "<lower>");
      addCharRange("<digit>", '0', '9');
      addCharUnion("<alphanumeric>", "<alpha>", "<digit>");
      addCharClass("<space>", ' ', '\n', '\t');
      addCharClass("<symbol>", '`', '~', '!', '@', '#', '$', '%', '^', '&', '*', '(', ')', '_', '-', '+', '=',
            '[', ']', '{', '}', '|', '\\', ';', ':', '\'', '"', ',', '.', '?', '<', '>', '/');

      // addToGrammar made <upper> the start symbol as a side effect of the calls above; clearing
      // it here lets the first rule the caller adds become the start symbol instead.
      startSymbol = null;

      showParse = false;

      compactTree = true;
   }

   public void showParsing()
   {
      showParse = true;
   }

   public void verboseTree()
   {
      compactTree = false;
   }

   public String getStartSymbol()
   {
      return startSymbol;
   }

   public void setStartSymbol(String startSymbol)
   {
      // Only names already in the grammar can be chosen, and that includes the built-in character
      // classes.
      if (!grammar.containsKey(startSymbol))
         throw new IllegalArgumentException("Symbol " + startSymbol + " is not present");
      this.startSymbol = startSymbol;
   }

   // Return a parse tree for the object indicated by this argument --
   // if it is a String, then parse the following character sequence;
   // if the argument is a File, then parse the file contents.
   public ParseTree parse(Object o)
      throws IOException
   {

      if (o instanceof String)
         return parse((String) o);
      else if (o instanceof File)
         return parse((File) o);
      else
         throw new IllegalArgumentException(o + " is neither a String nor a File");
   }

   public String generateRandomString()
   {
      // Verification runs first because a rule's matchers array is filled only in verify; before
      // that its slots still hold null.
      checkGrammar();

      return grammar.get(startSymbol).generateRandomString();
   }

   public ParseTree parse(String input)
   {
      if (startSymbol == null || grammar.get(startSymbol) == null)
      {
         throw new IllegalStateException("No start symbol defined");
      }

      checkGrammar();

      Input in = new Input(input);

      // The empty case is answered before a ResultTable is built because the memo arrays are sized
      // by input length and a character matcher reads the character at its start position, so
      // position 0 of an empty string cannot be handled below.
      if (input.length() < 1)
      {
         return new ParseError(startSymbol, in, 0, 0, 0, "Empty input");
      }

      ResultTable table = new ResultTable(in);

      // Everything below the start symbol is computed recursively through the table from this
      // single call.
      ParseTree tree = table.getTree(startSymbol, 0);

      // A parse that succeeds but does not consume all input is reported as the furthest error
      // recorded instead, or as an error where it stopped when none was recorded.
      if (tree instanceof ParseError || tree.length() < input.length())
         tree = (table.getBestError() != null) ? table.getBestError()
            : new ParseError(startSymbol, in, tree.length(), 0, 0, "Unexpected input");

      return tree;
   }

   public void checkGrammar()
   {
      // Verification cascades from the start symbol through every symbol reachable from it, so an
      // undefined reference fails here rather than during a parse; rules that are not reachable
      // stay unverified.
      grammar.get(startSymbol).verify();
   }

   // Parse the text contents of the indicated file.
   public ParseTree parse(File f)
      throws IOException
   {
      Scanner scanner = new Scanner(f);

      StringBuilder b = new StringBuilder();

      // Each line gets a '\n' appended, including the last, so file input always ends in a newline
      // whatever the file's final line was, because Scanner's line splitting drops the original
      // line terminators.
      while (scanner.hasNextLine())
      {
         b.append(scanner.nextLine());
         b.append('\n');
      }
      scanner.close();

      return parse(b.toString());
   }

   // Add a rule for a nonterminal.  Each row is one alternative, given as a
   // sequence of symbols to be matched in succession; a symbol in square
   // brackets is optional.  Left recursion is checked when the grammar is
   // verified, and an exception is thrown if it cannot be handled.
   public void addRule(String nonterminal, String[]... rows)
   {
      // Example: addRule("<sum>", new String[]{"<sum>", "+", "<num>"}, new String[]{"<num>"})
      // gives two rows; "+" is not in angle brackets, so verify turns it into a literal Terminal.
      addToGrammar(nonterminal, new TreeBuilder(nonterminal, rows));
   }

   // Create a tree with an entry representing a single token.
   public void addToken(String nonterminal, String[]... rows)
   {
      // Uses the same row syntax as addRule, but a match yields one leaf covering all the accepted
      // text, with no children.
      addToGrammar(nonterminal, new TokenMatcher(nonterminal, rows));
   }

   public int numRowsFor(String nonterminal)
   {
      // For a character class this is the number of characters it accepts, not a count of rows
      // passed in.
      return grammar.get(nonterminal).numRows();
   }

   // Use these probabilities (summing to at most 1; rows without a given
   // probability share the remainder equally) when generating a random
   // instance of this nonterminal.
   public void setDistributionFor(String nonterminal, double... probabilities)
   {
      // The rule must already be added, because its row count sizes the distribution, and a later
      // addToGrammar under the same name replaces these probabilities with equal shares. Example:
      // three rows given 0.5 yield 0.5, 0.25, 0.25.
      Recognizer r = grammar.get(nonterminal);

      distributions.put(nonterminal, new Distribution(probabilities, r.numRows()));
   }

   // Declare a list of characters, as a rule which has them as alternatives.
   // Each reference to the resulting nonterminal produces a leaf node.
   public void addCharClass(String nonterminal, char... items)
   {
      // Each character is its own row, so the row recorded in a leaf is the index of the matched
      // character in items.
      addCharMatcher(new LiteralCharMatcher(nonterminal, items));
   }

   private void addCharMatcher(CharNonterminal m)
   {
      addToGrammar(m.getName(), m);
   }

   // Declare a continuous range of characters (high >= low), for example,
   // to match a decimal digit.
   public void addCharRange(String nonterminal, char low, char high)
   {
      // Example: addCharRange("<digit>", '0', '9') accepts ten characters, and a match on '7'
      // records row 7.
      addCharMatcher(new RangeCharMatcher(nonterminal, low, high));
   }

   // Declare that rule accepts a character if it matches any character other
   // than those accepted by excluded (a character class or range).
   public void addCharExcluder(String rule, String excluded)
   {
      // excluded must name a character class already in the grammar. The accepted set is computed
      // once, here, from tab, newline and the printable ASCII run, keeping those that excluded
      // does not accept.
      addCharMatcher(new CharExcluder(rule, (CharNonterminal) grammar.get(excluded)));
   }

   // Declare that the rule accepts a single character at a position at
   // which the excluded rule does not match.
   public void addExcluder(String rule, String excluded)
   {
      // Unlike addCharExcluder, excluded may be any rule and is looked up by name at parse time; a
      // successful match always consumes exactly one character.
      addToGrammar(rule, new Excluder(rule, excluded));
   }

   // Declare alternative rules for character ranges or classes.
   public void addCharUnion(String nonterminal, String... included)
   {
      // The parts are resolved now, so they must exist already; their characters are concatenated
      // in the given order and indexed as one list.
      CharNonterminal[] included1 = new CharNonterminal[included.length];
      for (int i = 0; i < included1.length; ++i)
      {
         included1[i] = (CharNonterminal) grammar.get(included[i]);
      }
      addCharMatcher(new MergedCharNonterminal(nonterminal, included1));
   }

   private void addToGrammar(String name, Recognizer r)
   {
      // The first name added while no start symbol is set becomes the start symbol. Adding a name
      // that already exists replaces its recognizer and resets its distribution.
      if (startSymbol == null)
         startSymbol = name;

      grammar.put(name, r);

      distributions.put(name, new Distribution(r.numRows()));
   }

   @Override
   public String toString()
   {
      StringBuilder b = new StringBuilder();

      // A RecursiveNonterminal's text already ends each row in a newline, so the extra newline
      // here leaves a blank line after such rules.
      for (String nonterminal : grammar.keySet())
      {
         b.append(grammar.get(nonterminal));
         b.append('\n');
      }

      return b.toString();
   }

   // A node of the parse tree, covering the stretch of input accepted by
   // a grammar symbol starting at a given index.
   public abstract class ParseTree
   {
      private String name;

      private Input input;

      // Beginning position in the input array.
      private int start;

      // Length accepted.  First nonaccepted character is input[start + length]
      private int length;

      // Which alternative of the rule yielded this tree?
      private int row;

      public ParseTree(String name, Input input, int start, int length, int row)
      {
         this.name = name;
         this.input = input;
         this.start = start;
         this.length = length;
         this.row = row;
      }

      public String getName()
      {
         return name;
      }

      public Input input()
      {
         return input;
      }

      public int start()
      {
         return start;
      }

      /**
       * The end is inclusive: start 4 with length 3 gives end 6, and a zero-length node at
       * position p has end p - 1.
       */
      public int end()
      {
         return start + length - 1;
      }

      public int length()
      {
         return length;
      }

      public int row()
      {
         return row;
      }

      // Reconstruct what the node accepted.
      public String reconstructInput()
      {
         return input().stringAt(start(), length());
      };

      public abstract boolean isLeaf();

      public abstract boolean isError();

      // A node is empty if the input is legal, but was accepted as an optional symbol.
      public boolean isEmpty()
      {
         // An error is never empty, even when it consumed nothing, so this detects the zero-length
         // leaves made for missing optional symbols.
         return !isError() && length() == 0;
      }

      @Override
      public abstract String toString();

      // Implemented by interior (TreeBuilder) nodes
      public int numChildren()
      {
         return 0;
      }

      public ParseTree getChild(int n)
      {
         throw new UnsupportedOperationException("ParseTree has no children");
      }

      protected abstract void appendTreeNodeStr(StringBuilder b);

      /**
       * Writes this node on a line indented by depth in tabs, then each child one level deeper,
       * giving a preorder outline.
       */
      protected void appendPreorderString(StringBuilder b, int numTabs)
      {
         appendTabStr(b, numTabs);

         appendTreeNodeStr(b);

         b.append('\n');

         for (int i = 0; i < numChildren(); ++i)
            getChild(i).appendPreorderString(b, numTabs + 1);
      }

      private void appendTabStr(StringBuilder b, int n)
      {
         for (; n > 0; --n)
            b.append('\t');
      }
   };

   /**
    * A failed match. Its length is how far the match got before failing; makeTree uses it to pick
    * the alternative that went farthest, and ResultTable uses it to keep the farthest error.
    */
   private class ParseError extends ParseTree
   {
      // Record the error message
      private String msg;

      // Record line number for the error position for user friendliness in debugging
      private int lineNumber;

      public ParseError(String name, Input input, int start, int length, int row, String msg)
      {
         super(name, input, start, length, row);

         this.msg = msg;

         this.lineNumber = (start < input.length() ? input.lineNumberAt(start) : 0);
      }

      @Override
      public boolean isLeaf()
      {
         return false;
      }

      @Override
      public boolean isError()
      {
         return true;
      }

      @Override
      public String toString()
      {
         StringBuilder b = new StringBuilder();

         b.append("Parse error in line ");
         b.append(lineNumber);
         b.append(": ");

         b.append(msg);
         b.append('\n');

         // The whole line holding the error start is copied: from the character after the previous
         // newline to the next newline, or to the last character.
         int lineStart = input().startOfLine(start());
         int lineEnd = input().endOfLine(start());

         for (int i = lineStart; i <= lineEnd && input().legal(i); ++i)
         {
            b.append(input().charAt(i));
         }

         // A newline is added unless the copied line already ended in one, so the caret line
         // always starts fresh.
         if (!input().legal(lineEnd) || !input().endsLine(lineEnd))
            b.append('\n');

         // One space per position from lineStart through end(), which is start + length - 1, puts
         // the caret under the first character not accepted. For a line starting at 10 with start
         // 12 and length 2, that is four spaces, so the caret falls under position 14.
         for (int i = lineStart; i <= end(); ++i)
            b.append(' ');

         b.append("^\n");

         return b.toString();
      }

      @Override
      public String reconstructInput()
      {
         return input().stringAt(0, end());
      }

      @Override
      protected void appendTreeNodeStr(StringBuilder b)
      {
         b.append(toString());
      }

   }

   // A terminal tree - the input is accepted.  Store nothing other than the
   // accepted input string.
   private class LeafNode extends ParseTree
   {
      public LeafNode(String name, Input input, int start, int length, int row)
      {
         super(name, input, start, length, row);
      }

      @Override
      public boolean isLeaf()
      {
         return true;
      }

      @Override
      public boolean isError()
      {
         return false;
      }

      @Override
      public String toString()
      {
         return reconstructInput();
      }

      @Override
      protected void appendTreeNodeStr(StringBuilder b)
      {
         // Quotes set leaves apart from rule names in the preorder outline.
         b.append('\"');
         b.append(toString());
         b.append('\"');
      }
   }

   // Interior node.  Store a list of references to child trees.
   private class InteriorNode extends ParseTree
   {
      private ArrayList<ParseTree> children;

      public InteriorNode(String name, Input input, int start, int length, int row, ArrayList<ParseTree> children)
      {
         super(name, input, start, length, row);

         this.children = children;
      }

      @Override
      public String toString()
      {
         StringBuilder b = new StringBuilder();

         appendPreorderString(b, 0);

         return b.toString();
      }

      @Override
      public boolean isLeaf()
      {
         return false;
      }

      @Override
      public boolean isError()
      {
         return false;
      }

      /**
       * Rebuilds a right-nested chain from a rewritten left-recursive rule into left-nested form.
       * For <e> ::= <t> + <e> | <t> on a+b+c, the parsed tree is e(a, +, e(b, +, c)). Its last
       * child is an <e> node, so [a, +, b] becomes a new base e(a, +, b), which is rotated in
       * turn, and the result is e(e(a, +, b), +, c).
       */
      public ParseTree getLeftRotated()
      {
         ParseTree rightChild = children.get(children.size() - 1);

         // Rotation stops when the last child is a leaf, has fewer than two children or belongs to
         // another rule. With compactTree, the lone <t> at the end of the chain comes back
         // unwrapped, which ends the recursion.
         if (!(rightChild instanceof InteriorNode) || rightChild.numChildren() < 2 || !rightChild.getName().equals(getName()))
            return this;

         // Otherwise, we know we have a "right-recursive" A -> . A .... case.

         ArrayList<ParseTree> newChildren1 = new ArrayList<ParseTree>();

         for (int i = 0; i < children.size() - 1; ++i)
         {
            newChildren1.add(children.get(i));
         }
         newChildren1.add(rightChild.getChild(0));

         ParseTree baseChild = new InteriorNode(getName(), input(), start(), length(), row(),
               newChildren1).getLeftRotated();

         ArrayList<ParseTree> newChildren2 = new ArrayList<ParseTree>();
         newChildren2.add(baseChild);
         for (int i = 1; i < rightChild.numChildren(); ++i)
         {
            newChildren2.add(rightChild.getChild(i));
         }

         // The outer node takes the right child's name, which the check above guarantees equals
         // this node's name.
         return new InteriorNode(rightChild.getName(), input(), start(), length(),
               row(), newChildren2);
      }

      @Override
      public int numChildren()
      {
         return children.size();
      }

      @Override
      public ParseTree getChild(int n)
      {
         return children.get(n);
      }

      @Override
      protected void appendTreeNodeStr(StringBuilder b)
      {
         b.append(getName());
      }
   }

   // The text being parsed, with the line number of each position.
   private class Input
   {
      private String input;

      private int[] lineNumbers;

      public Input(String input)
      {
         this.input = input;

         this.lineNumbers = new int[length ()];

         int lastColon = 1;

         for (int i = 0; i < length (); ++i)
         {
            lineNumbers[i] = lastColon;

            if (endsLine(i))
               ++lastColon;
         }
      }

      public int length()
      {
         return input.length();
      }

      public boolean legal(int pos)
      {
         // Callers test this before charAt, because positions past the last character have no
         // entry.
         return pos >= 0 && pos < length();
      }

      public char charAt(int pos)
      {
         return input.charAt(pos);
      }

      public int lineNumberAt(int pos)
      {
         return lineNumbers[pos];
      }

      public boolean endsLine(int pos)
      {
         return charAt(pos) == '\n';
      }

      public int startOfLine(int pos)
      {
         int i;

         // Moves back until the previous character is a newline or position 0 is reached, so the
         // result is the first position of the line.
         for (i = pos; i > 0; --i)
         {
            if (endsLine(i - 1))
               break;
         }

         return i;
      }

      public int endOfLine(int pos)
      {
         int i;

         // Moves forward to a newline, which counts as part of the line, or stops at the last
         // position of the input.
         for (i = pos; i < length() - 1; ++i)
         {
            if (endsLine(i))
               break;
         }

         return i;
      }

      public String toString()
      {
         // Return the full input
         return input;
      }

      public String stringAt(int pos, int length)
      {
         return input.substring(pos, pos + length);
      }

      public String stringAt(int pos)
      {
         return input.substring(pos);
      }
   }

   // Store results from the parse.  Specifically, store completed results
   // by (nonterminal, input position).  When legal results are not present
   // (the Recognizer cannot advance there in any way), a ParseError results.
   private class ResultTable
   {
      /**
       * For each nonterminal, an array indexed by start position, where null means not yet
       * computed. Arrays are created on first use and sized by the input length, so a start
       * position must be below it.
       */
      private Map<String, ParseTree[]> table;

      private ParseTree bestError;

      private Input input;

      public ResultTable(Input input)
      {
         this.input = input;

         table = new HashMap<String, ParseTree[]>();

         bestError = null;
      }

      /**
       * Memoizes each (nonterminal, position) pair, so backtracking across alternatives reuses
       * results instead of reparsing. The result is stored only after makeTree returns, so a rule
       * reaching itself at the same position without consuming input would recurse without end;
       * verify rejects such rules.
       */
      public ParseTree getTree(String nonterminal, int startPos)
      {
         if (table.get(nonterminal) == null)
            table.put(nonterminal, new ParseTree[input.length()]);

         if (table.get(nonterminal)[startPos] == null)
         {
            ParseTree t = grammar.get(nonterminal).makeTree(this, startPos);

            table.get(nonterminal)[startPos] = t;

            // Errors from any rule at any position feed the farthest-error record, not only the
            // errors that reach the top.
            if (t.isError())
               recordError(t);
         }

         return table.get(nonterminal)[startPos];
      }

      private boolean isBetter(ParseTree t)
      {
         // A farther end wins and a tie keeps the earlier error: for errors ending at 5, 9 and 9,
         // the first one ending at 9 is kept.
         return (bestError == null || t.end() > bestError.end());
      }

      // Record this parse error if it reaches farther in the input than
      // the best one recorded so far.
      public void recordError(ParseTree t)
      {
         if (t instanceof ParseError && isBetter(t))
            bestError = t;
      }

      public ParseTree getBestError()
      {
         return bestError;
      }

      public Input getInput()
      {
         return input;
      }

      @Override
      public String toString()
      {
         StringBuilder b = new StringBuilder();

         for (String s : table.keySet())
         {
            b.append("Nonterminal ");
            b.append(s);
            b.append(":");
            ParseTree[] results = table.get(s);

            for (int i = 0; i < results.length; ++i)
            {
               if (results[i] != null)
               {
                  b.append(" ");
                  b.append(results[i].reconstructInput());
               }
            }

            b.append('\n');
         }

         if (bestError != null)
            b.append("best error: " + bestError);

         return b.toString();
      }
   }

   /**
    * The common type of everything in the grammar table. It matches at a position through the
    * shared ResultTable, reports its row count for Distribution, and takes part in verification
    * and left-corner searches.
    */
   private abstract class Recognizer
   {
      private String name;

      public Recognizer(String name)
      {
         this.name = name;
      }

      public String getName()
      {
         return name;
      }

      public abstract ParseTree makeTree(ResultTable table, int startPos);

      // Create a randomly instantiated string according to the recognizer's
      // grammar specification.
      public abstract String generateRandomString();

      public abstract int numRows();

      // Check that this rule is valid on its own and with its references.
      public void verify()
      {
         // A recognizer made outside the table registers itself under its name; an entry already
         // present is left in place.
         if (!grammar.containsKey(getName()))
            grammar.put(getName(), this);
      }

      // Return true iff this rule might refer to itself as the left corner,
      // that is, the first member of a rule alternative.
      public boolean leftRecursive()
      {
         return false;
      }

      public Set<Recognizer> properLRLeftCorners()
      {
         // Collects the first symbols of this rule's rows and, through those that are left
         // recursive, their first symbols too; recognizers without rows of symbols add nothing.
         Set<Recognizer> result = new LinkedHashSet<Recognizer>();

         addLRLeftCornersTo(result);

         return result;
      }

      protected abstract void addLRLeftCornersTo(Set<Recognizer> result);
   };

   /**
    * A literal word matched character by character; verify creates one for each symbol in a rule
    * that is not wrapped in angle brackets.
    */
   private class Terminal extends Recognizer
   {
      private String errorMsg;

      public Terminal(String str)
      {
         super(str);
         errorMsg = "Token does not match \"" + getName() + "\"";
      }

      @Override
      public ParseTree makeTree(ResultTable table, int startPos)
      {
         for (int i = 0; i < getName().length(); ++i)
         {
            // On the first mismatch, or on running off the input, the error length is the number
            // of characters that did match: "while" against "whale" gives 2.
            if (i + startPos >= table.getInput().length()
                  || table.getInput().charAt(i + startPos) != getName().charAt(i))
               return new ParseError(getName(), table.getInput(), startPos, i, 0, errorMsg);
         }

         return new LeafNode(getName(), table.getInput(), startPos, getName().length(), 0);
      }

      @Override
      public String generateRandomString()
      {
         // A literal's only possible string is its own text, so no randomness is involved.
         return toString();
      }

      @Override
      public int numRows()
      {
         return 1;
      }

      @Override
      public String toString()
      {
         return getName();
      }

      @Override
      protected void addLRLeftCornersTo(Set<Recognizer> result)
      {
         // no corners, no membership.
      }
   }

   private class Excluder extends Recognizer
   {
      private String excluded;

      public Excluder(String name, String excluded)
      {
         super(name);
         this.excluded = excluded;
      }

      // Fails when the excluded matcher succeeds
      @Override
      public ParseTree makeTree(ResultTable table, int startPos)
      {
         // The excluded rule is consulted through the table, so its result at this position is
         // memoized and, if it fails, also counted toward the farthest error. Success consumes one
         // character, whatever that character is.
         if (table.getTree(excluded, startPos).isError())
            return new LeafNode(getName(), table.getInput(), startPos, 1, 0);
         else
            return new ParseError(getName(), table.getInput(), startPos, 1, 0,
                  "Character " + table.getInput().charAt(startPos) + " starts match to " + excluded);
      }

      @Override
      public String generateRandomString()
      {
         throw new UnsupportedOperationException("Not yet implemented");
      }

      public void verify()
      {
         // Overrides the default so that the excluded rule must exist and is verified; the
         // excluder is not added to the table here.
         if (!grammar.containsKey(excluded))
            throw new IllegalStateException("Rule " + excluded + " is not present in the grammar");
         grammar.get(excluded).verify();
      }

      @Override
      public int numRows()
      {
         return 1;
      }

      @Override
      public String toString()
      {
         return "excludes " + excluded;
      }

      @Override
      protected void addLRLeftCornersTo(Set<Recognizer> result)
      {
         // no corners, no membership.
      }
   }

   /**
    * A one-character rule whose rows are characters. Subclasses give only the count and the nth
    * character, and matching, error text and random choice are built on those two.
    */
   private abstract class CharNonterminal extends Recognizer
   {
      public CharNonterminal(String rule)
      {
         super(rule);
      }

      @Override
      public ParseTree makeTree(ResultTable table, int startPos)
      {
         // startPos must be a valid position; makeTreeFor checks for end of input before calling
         // through the table.
         int result = rowMatching(table.getInput().charAt(startPos));

         if (result >= 0)
            return new LeafNode(getName(), table.getInput(), startPos, 1, result);
         else
            return new ParseError(getName(), table.getInput(), startPos, 0, result, getErrorMsg());
      }

      public String getErrorMsg()
      {
         return "Character does not match " + mismatchCharList();
      }

      public String mismatchCharList()
      {
         // Example: a class of 'a', 'b' and 'c' gives "'a', 'b', or 'c'", while a single character
         // is given bare, without quotes.
         if (numDistinctChars() == 1)
            return Character.toString(getNthChar(0));
         else
         {
            StringBuilder b = new StringBuilder();

            for (int i = 0; i < numDistinctChars() - 1; ++i)
            {
               b.append("'" + getNthChar(i) + "', ");
            }
            b.append("or '" + getNthChar(numDistinctChars() - 1) + "'");

            return b.toString();
         }
      }

      public int numRows()
      {
         return numDistinctChars();
      }

      public abstract int numDistinctChars();

      public abstract char getNthChar(int n);

      public boolean recognizesChar(char c)
      {
         return rowMatching(c) >= 0;
      }

      // Returns a row number >= 0 if the char is legal
      public int rowMatching(char c)
      {
         // Linear search by index, so the first position holding c wins; RangeCharMatcher replaces
         // this with arithmetic.
         for (int i = 0; i < numDistinctChars(); ++i)
         {
            if (getNthChar(i) == c)
               return i;
         }

         return -1;
      }

      @Override
      public String generateRandomString()
      {
         // Math.random() is below 1, so the index runs from 0 to numDistinctChars - 1 with equal
         // chance; the rule's Distribution is not consulted here.
         return Character.toString(getNthChar((int) (Math.random() * numDistinctChars())));
      }

      @Override
      protected void addLRLeftCornersTo(Set<Recognizer> result)
      {
         // no corners, no membership.
      }
   };

   /**
    * For classes that print as a list of alternatives. The listed elements need not be single
    * characters: a union lists its parts.
    */
   private abstract class ListCharNonterminal extends CharNonterminal
   {
      public ListCharNonterminal(String rule)
      {
         super(rule);
      }

      public abstract int numListElements();

      public abstract String getElement(int n);

      @Override
      public String toString()
      {
         StringBuilder b = new StringBuilder();

         b.append(getName());
         b.append(" ::= ");
         b.append(getElement(0));

         for (int i = 1; i < numListElements(); ++i)
         {
            b.append(" | ");
            b.append(getElement(i));
         }

         return b.toString();
      }
   }

   private class LiteralCharMatcher extends ListCharNonterminal
   {
      /**
       * The characters in the order given. Duplicates are kept, so a repeated character adds to
       * numRows, but rowMatching only ever returns its first position.
       */
      private char[] chars;

      public LiteralCharMatcher(String name, char[] chars)
      {
         super(name);
         this.chars = chars;
      }

      @Override
      public char getNthChar(int i)
      {
         return chars[i];
      }

      @Override
      public int numListElements()
      {
         return chars.length;
      };

      @Override
      public int numDistinctChars()
      {
         return numListElements();
      }

      @Override
      public String getElement(int i)
      {
         return Character.toString(chars[i]);
      }
   }

   private class RangeCharMatcher extends CharNonterminal
   {
      private char low;
      private char high;

      public RangeCharMatcher(String rule, char low, char high)
      {
         super(rule);

         // The range is inclusive at both ends, so low == high gives a one-character class.
         if (low > high)
            throw new IllegalArgumentException(low + " is higher than " + high);

         this.low = low;
         this.high = high;
      }

      @Override
      public int numDistinctChars()
      {
         // For example, '0' to '9' gives 10.
         return high - low + 1;
      }

      @Override
      public int rowMatching(char c)
      {
         // Example: with range 'A' to 'Z', 'Q' - 'A' = 16, so the row is 16; a character below low
         // gives a negative difference and -1.
         int result = c - low;

         if (result < numDistinctChars() && result >= 0)
            return result;
         else
            return -1;
      }

      @Override
      public char getNthChar(int n)
      {
         return (char) (low + n);
      }

      @Override
      public String toString()
      {
         return getName() + " ::= {" + low + " to " + high + "}";
      }
   }
   /**
    * Bounds of the printable ASCII run scanned by makeExcludedClass.
    */
   private static char excluderStart = ' ';
   private static char excluderEnd = '~';

   /**
    * Lists the characters that exclude does not accept, drawn from tab, newline and the printable
    * run. Any other character can never be accepted by the resulting class.
    */
   private static char[] makeExcludedClass(CharNonterminal exclude)
   {
      // Size is the tab and newline slots (2), plus the printable run from excluderStart to
      // excluderEnd; the slots left unused are cut off at the end.
      int destSz = 2 + excluderEnd - excluderStart + 1;

      // With ' ' to '~' this is 2 + 95 = 97 slots; excluding <digit> fills 2 + 85 = 87 of them,
      // and the copy trims to that.
      char[] dest = new char[destSz];

      int nextCh = 0;

      if (!exclude.recognizesChar('\t'))
         dest[nextCh++] = '\t';
      if (!exclude.recognizesChar('\n'))
         dest[nextCh++] = '\n';

      for (char toExclude = excluderStart; toExclude <= excluderEnd; ++toExclude)
      {
         if (!exclude.recognizesChar(toExclude)) // toExclude not in the alphabet
         // being matched
         {
            dest[nextCh++] = toExclude;
         }
      }

      return Arrays.copyOf(dest, nextCh);
   }

   /**
    * Matches as a plain list of the characters computed by makeExcludedClass; the excluded class
    * is kept only for toString and has no part in matching.
    */
   private class CharExcluder extends LiteralCharMatcher
   {
      private CharNonterminal exclude;

      public CharExcluder(String name, CharNonterminal exclude)
      {
         super(name, makeExcludedClass(exclude));
         this.exclude = exclude;
      }

      public String getErrorMsg()
      {
         return "Character belongs to excluded group " + mismatchCharList();
      }

      @Override
      public String toString()
      {
         return getName() + " ::= ~(" + exclude.toString() + ")";
      }
   }

   private class MergedCharNonterminal extends ListCharNonterminal
   {
      private CharNonterminal[] combo;

      public MergedCharNonterminal(String name, CharNonterminal[] combo)
      {
         super(name);
         this.combo = combo;
      }

      @Override
      public int numListElements()
      {
         return combo.length;
      }

      @Override
      public int numDistinctChars()
      {
         // The sum of the parts' counts, so a character shared by two parts is counted once per
         // part.
         int result = 0;

         for (int i = 0; i < combo.length; ++i)
            result += combo[i].numDistinctChars();
         return result;
      }

      @Override
      public char getNthChar(int i)
      {
         // Treats the parts as one list laid end to end, subtracting each part's count until the
         // index falls inside a part. For <alphanumeric>, whose parts are <alpha> (52 characters)
         // and <digit>, index 53 skips <alpha> and leaves 1 in <digit>, giving '1'.
         int which = 0;

         while (i >= combo[which].numDistinctChars())
         {
            i -= combo[which].numDistinctChars();
            ++which;
         }

         return combo[which].getNthChar(i);
      }

      @Override
      public String getElement(int i)
      {
         return combo[i].toString();
      }
   }

   // The right side of a nonterminal, expressed as a sequence of nonterminals
   // to be matched in succession.  The subclass instantiates how this sequence
   // is represented in the result.

   private abstract class RecursiveNonterminal extends Recognizer
   {
      // 1st index = grammar rule, 2nd index = symbol string form
      private String[][] symbols;
      // 1st index = grammar rule, 2nd index = isOptional
      private boolean[][] optional;
      // 1st index = grammar rule, 2nd index = recognizer actually invoked
      private Recognizer[][] matchers;

      // build matchers from symbols upon verification
      private boolean verified;

      /**
       * True when the rows were rewritten from left-recursive to right-recursive form;
       * makeFinalTree then rotates results back.
       */
      private boolean leftAssoc;

      public RecursiveNonterminal(String symbol, String[][] symbols)
      {
         super(symbol);

         // The rewrite happens before anything else, so the stored rows are the rewritten ones
         // from here on, and verify, toString and random generation all see that form.
         if (usableLeftRecursion(symbols))
         {
            this.symbols = makeRightRecursive(symbols);
            leftAssoc = true;
         }
         else
         {
            this.symbols = symbols;
            leftAssoc = false;
         }
         // The rewrite keeps each row's length, so sizing from the rows as given matches the
         // stored rows.
         optional = new boolean[symbols.length][];
         matchers = new Recognizer[symbols.length][];
         for (int i = 0; i < numRows(); ++i)
         {
            optional[i] = new boolean[symbols[i].length];
            matchers[i] = new Recognizer[symbols[i].length];
         }

         verified = false;
      }

      private boolean usableLeftRecursion(String[][] symbols)
      {
         // Only one shape qualifies: exactly two rows, one a single symbol x, and the other
         // beginning with this rule and ending with x, as in <e> ::= <e> + <t> | <t>.
         if (symbols.length != 2)
            return false;

         String[] recursiveRow;
         String nonRecursive;

         if (symbols[0].length == 1)
         {
            recursiveRow = symbols[1];
            nonRecursive = symbols[0][0];
         }
         else if (symbols[1].length == 1)
         {
            recursiveRow = symbols[0];
            nonRecursive = symbols[1][0];
         }
         else
            return false;

         return leftRecursiveRow(recursiveRow, nonRecursive);
      }

      private boolean leftRecursiveRow(String[] rule, String nonRecursive)
      {
         if (rule[0].equals(getName()))
         {
            // The rule's own name must not occur anywhere else in the row,
            // and the row must end with the other alternative's symbol

            for (int i = 1; i < rule.length; ++i)
            {
               if (rule[i].equals(getName()))
                  return false;
            }

            return (rule[rule.length - 1].equals(nonRecursive));
         }

         return false;
      }

      private String[][] makeRightRecursive(String[][] symbols)
      {
         // Keeps the rows in their original order and rewrites only the longer row.
         String[][] dest = new String[2][];
         if (symbols[0].length == 1)
         {
            dest[1] = makeRightRow(symbols[1]);
            dest[0] = symbols[0];
         }
         else
         {
            dest[0] = makeRightRow(symbols[0]);
            dest[1] = symbols[1];
         }
         return dest;
      }

      private String[] makeRightRow(String[] symbols)
      {
         // Example: [<e>, +, <t>] becomes [<t>, +, <e>], with the middle symbols left in place.
         String[] dest = new String[symbols.length];

         // Swap the first and last elements
         dest[0] = symbols[symbols.length - 1];
         dest[dest.length - 1] = symbols[0];

         for (int i = 1; i < symbols.length - 1; ++i)
            dest[i] = symbols[i];

         return dest;
      }

      public void verify()
      {
         // The flag is set before references are visited, so a rule reached again through a cycle
         // returns at once instead of recursing without end.
         if (verified)
            return;
         else
            verified = true;

         for (int i = 0; i < numRows(); ++i)
         {
            for (int j = 0; j < symbols[i].length; ++j)
            {
               String curSym = symbols[i][j];

               // Brackets are stripped before the lookup, so [<x>] and <x> resolve to the same
               // recognizer.
               if (isOptional(curSym))
               {
                  optional[i][j] = true;
                  curSym = curSym.substring(1, curSym.length() - 1);
               }
               else
                  optional[i][j] = false;

               // A symbol not wrapped in angle brackets that is not already a name becomes a
               // literal Terminal; a name in angle brackets must have been added beforehand.
               if (isTerminal(curSym) && !grammar.containsKey(curSym))
                  grammar.put(curSym, new Terminal(curSym));

               if (!grammar.containsKey(curSym))
                  throw new IllegalStateException("Symbol " + curSym + " is referenced but not defined");

               matchers[i][j] = grammar.get(curSym);
               matchers[i][j].verify();
            }
         }

         // The check runs after all references are resolved, because left corners are read from
         // matchers.
         if (leftRecursive())
            throw new IllegalStateException("Disallowed left recursion found in rule " + getName());
      }

      @Override
      public boolean leftRecursive()
      {
         // Gathers every rule reachable through the first symbols of rows, transitively; finding
         // this rule among them means some row can reach it again without consuming input.
         Set<RecursiveNonterminal> corners = new LinkedHashSet<RecursiveNonterminal>();

         addLeftCornersTo(corners);

         return corners.contains(this);
      }

      public boolean directLeftRecursive()
      {
         // Reads matchers, so it gives a meaningful answer only after verify has filled them.
         for (int i = 0; i < numRows(); ++i)
         {
            if (matchers[i][0] == this)
               return true;
         }

         return false;
      }

      public boolean indirectLeftRecursive()
      {
         Set<RecursiveNonterminal> corners = new LinkedHashSet<RecursiveNonterminal>();

         for (int i = 0; i < numRows(); ++i)
         {
            if (matchers[i][0] instanceof RecursiveNonterminal && matchers[i][0] != this)
               ((RecursiveNonterminal) matchers[i][0]).addLeftCornersTo(corners);
         }

         return corners.contains(this);
      }

      private void addLeftCornersTo(Set<RecursiveNonterminal> result)
      {
         // Rules already in the set are not followed again, which ends the walk on cycles.
         for (int i = 0; i < numRows(); ++i)
         {
            if (matchers[i][0] instanceof RecursiveNonterminal)
            {
               RecursiveNonterminal n = (RecursiveNonterminal) matchers[i][0];
               if (!result.contains(n))
               {
                  result.add(n);
                  n.addLeftCornersTo(result);
               }
            }
         }
      }

      @Override
      protected void addLRLeftCornersTo(Set<Recognizer> result)
      {
         // Collect the first symbol of each row, following the corners of
         // those that are left recursive.  Checking membership in the working
         // set keeps an item from being added or followed twice.
         for (int i = 0; i < numRows(); ++i)
         {
            Recognizer leftCorner = grammar.get(symbols[i][0]);
            if (!result.contains(leftCorner))
            {
               result.add(leftCorner);
               if (leftCorner.leftRecursive())
                  leftCorner.addLRLeftCornersTo(result);
            }
         }
      }

      @Override
      public int numRows()
      {
         return symbols.length;
      }

      /**
       * Ordered choice: rows are tried in order and the first success wins, even if a later row
       * would accept more. When every row fails, the error that got farthest is returned, and the
       * first of equals is kept.
       */
      @Override
      public ParseTree makeTree(ResultTable table, int startPos)
      {
         if (showParse)
            System.out.println("Making tree for " + getName());

         ParseTree choice = null;

         for (int i = 0; i < numRows(); ++i)
         {
            if (showParse)
               System.out.println(getName() + ", row " + i);

            ParseTree attempt = makeTreeFor(i, table, startPos);

            if (!attempt.isError())
            {
               if (showParse)
               {
                  System.out.println("Match succeeds for " + getName() + ", row " + i);
                  System.out.println("Matched input: \"" + attempt.reconstructInput() + "\"");
               }
               return attempt;
            }
            else
            {
               if (showParse)
                  System.out.println("No match for " + getName() + ", row " + i);

               // Example: row errors of length 2, 5 and 5 leave the second row's error as the
               // choice.
               if (choice == null || attempt.length() > choice.length())
                  choice = attempt;
            }
         }

         return choice;
      }

      /**
       * Matches the row's symbols left to right, each starting where the previous one ended, and
       * builds the result from the collected children and the total length only if every required
       * symbol matched.
       */
      protected ParseTree makeTreeFor(int row, ResultTable table, int startPos)
      {
         ArrayList<ParseTree> subparses = new ArrayList<ParseTree>(matchers[row].length);
         int length = 0;

         for (int i = 0; i < matchers[row].length; ++i)
         {
            if (showParse)
               System.out.println("current symbol: " + matchers[row][i].getName());

            if (showParse)
               System.out.println("trying to match: \"" + table.getInput().stringAt(startPos + length) + "\"");

            if (startPos + length >= table.getInput().length()) // end of input?
            {
               // A missing optional symbol becomes a zero-length leaf, which isEmpty reports as
               // empty and makeFinalTree skips when counting children.
               if (optional[row][i])
                  subparses.add(new LeafNode(matchers[row][i].getName(), table.getInput(),
                        table.getInput().length(), 0, row));
               else
               {
                  // The error starts at the row's start and spans what the earlier symbols
                  // consumed, so its length ranks it among the alternatives.
                  ParseTree attempt = new ParseError(getName(), table.getInput(), startPos, length, row, "Input stream exhausted");
                  table.recordError(attempt);
                  if (showParse)
                  {
                     System.out.println("Match to \"" + matchers[row][i].getName() + "\" fails");
                     System.out.println(attempt);
                  }
                  return attempt;
               }
            }
            else
            {
               // Going through the table memoizes this symbol at this position for every other row
               // and rule that tries it.
               ParseTree attempt = table.getTree(matchers[row][i].getName(), startPos + length);
               if (attempt.isError())
               {
                  if (optional[row][i])
                     subparses.add(new LeafNode(matchers[row][i].getName(), table.getInput(),
                           startPos + length, 0, row));
                  else
                  {
                     // The child's own error is returned rather than a new one for this row, so
                     // the message names the symbol that actually failed.
                     table.recordError(attempt);
                     if (showParse)
                     {
                        System.out.println("Match to \"" + matchers[row][i].getName() + "\" fails");
                        System.out.println(attempt);
                     }
                     return attempt;
                  }
               }
               else
               {
                  length += attempt.length();
                  subparses.add(attempt);
               }
            }
         }

         return makeFinalTree(subparses, table, startPos, length, row);
      }

      protected abstract ParseTree makeFinalTree(ArrayList<ParseTree> subparses, ResultTable table, int startPos, int length, int row);

      protected boolean isLeftAssociative()
      {
         return leftAssoc;
      }

      @Override
      public String toString()
      {
         StringBuilder b = new StringBuilder();
         b.append(getName());
         b.append(" ::= ");
         appendRow(b, 0);
         for (int i = 1; i < numRows(); ++i)
         {
            // Later rows are indented past the name and " ::= " to line up under the first row.
            for (int j = 0; j < getName().length() + 5; ++j)
               b.append(' ');
            appendRow(b, i);
         }
         return b.toString();
      }

      @Override
      public String generateRandomString()
      {
         // The row is chosen by the rule's Distribution, and each optional symbol is then included
         // with a chance of one half.
         int index = distributions.get(getName()).pickRandom();

         StringBuilder b = new StringBuilder();
         for (int i = 0; i < symbols[index].length; ++i)
         {
            if (!optional[index][i] || Math.random() < .5) // Flip a coin to
               // decide whether to
               // include optional
               // symbols
               b.append(matchers[index][i].generateRandomString());
         }

         return b.toString();
      }

      private void appendRow(StringBuilder b, int index)
      {
         for (int i = 0; i < symbols[index].length; ++i)
         {
            b.append(symbols[index][i]);
            b.append(' ');
         }
         b.append('\n');
      }

   }

   private static boolean isOptional(String s)
   {
      // True only for a symbol that both starts with '[' and ends with ']'; the string must be
      // nonempty.
      return s.charAt(0) == '[' && s.charAt(s.length() - 1) == ']';
   }

   private static boolean isTerminal(String s)
   {
      // "<digit>" is not a terminal, while "+" and a lone "<" are, since a single character cannot
      // both start with '<' and end with '>'.
      return s.charAt(0) != '<' || s.charAt(s.length() - 1) != '>';
   }

   private class TreeBuilder extends RecursiveNonterminal
   {
      public TreeBuilder(String symbol, String[][] symbols)
      {
         super(symbol, symbols);
      }

      protected ParseTree makeFinalTree(ArrayList<ParseTree> subparses, ResultTable table, int startPos, int length,
            int row)
      {
         // Zero-length leaves from missing optional symbols do not count as children here.
         int numNonempty = 0;

         for (ParseTree t : subparses)
         {
            if (!t.isEmpty())
               ++numNonempty;
         }

         // With compactTree and one nonempty child, that child stands for this rule and keeps its
         // own name and row; <e> matching only a <t> yields the <t> node.
         if (compactTree && numNonempty == 1)
         {
            for (ParseTree t : subparses)
            {
               if (!t.isEmpty())
                  return t;
            }
            throw new IllegalStateException("This should never happen");
         }
         else
         {
            InteriorNode unrotated = new InteriorNode(getName(), table.getInput(), startPos, length, row, subparses);
            // Only rows rewritten from left recursion are rotated; other rules keep the tree as
            // parsed.
            return isLeftAssociative() ? unrotated.getLeftRotated() : unrotated;
         }
      }
   }

   private class TokenMatcher extends RecursiveNonterminal
   {
      public TokenMatcher(String symbol, String[][] symbols)
      {
         super(symbol, symbols);
      }

      protected ParseTree makeFinalTree(ArrayList<ParseTree> subparses, ResultTable table, int startPos, int length,
            int row)
      {
         // The children are discarded, and the leaf's text is recovered from the input by start
         // and length.
         return new LeafNode(getName(), table.getInput(), startPos, length, row);
      }
   }

   private class Distribution
   {
      /**
       * One probability per row in row order, summing to 1 within rounding.
       */
      private double ordering[];

      public Distribution(int size)
      {
         // With no given probabilities, the rows share equally: four rows get 0.25 each.
         this(new double[0], size);
      }

      public Distribution(double[] numerators, int size)
      {
         if (numerators.length > size)
            throw new IllegalArgumentException("Too many probabilities");

         ordering = new double[size];

         int start = numerators.length;
         double leftOver = 0.0;
         for (int i = 0; i < start; ++i)
         {
            if (numerators[i] < 0)
               throw new IllegalArgumentException("No negative probabilities");
            leftOver += numerators[i];
            ordering[i] = numerators[i];
         }

         if (leftOver > 1.0)
            throw new IllegalArgumentException("Probabilities sum to greater than 1");

         // shift is the number of rows without a given probability.
         int shift = ordering.length - start;

         // Share what remains equally among the rows without a given probability
         leftOver = 1.0 - leftOver;
         for (int i = numerators.length; i < shift + numerators.length; ++i)
         {
            // Dividing the remainder by the rows still left shares it equally. For size 3 with
            // {0.4}: 0.6 / 2 = 0.3, then 0.3 / 1 = 0.3. When every row was given a probability,
            // any remainder is unassigned, and pickRandom's last row absorbs it.
            ordering[i] = leftOver / (size - i);
            leftOver -= ordering[i];
         }
      }

      public int getMin()
      {
         return 0;
      }

      public int getMax()
      {
         return ordering.length;
      }

      public int pickRandom()
      {
         // Walks the rows, subtracting each probability from coord until coord no longer exceeds
         // the current row's share; the last row is returned whenever it is reached, so rounding
         // never runs past the array. For {0.4, 0.3, 0.3} and coord 0.55, the walk subtracts 0.4,
         // leaving 0.15, and returns row 1.
         double coord = Math.random();

         int result = 0;

         while (result < getMax() - 1 && coord > ordering[result])
         {
            coord -= ordering[result++];
         }

         return result;
      }

      @Override
      public String toString()
      {
         StringBuilder b = new StringBuilder();

         b.append('[');
         b.append(ordering[0]);
         for (int i = 1; i < ordering.length; ++i)
         {
            b.append(',');
            b.append(ordering[i]);
         }
         b.append(']');

         return b.toString();
      }
   }
}
