/*
 * Turns history-expression text into a StimulusHistory tree in two stages. The constructor
 * registers the whole grammar with a Squirrel parser once, and getTreeFor runs it on the text.
 * parseHistoryString then walks the parse tree recursively, mapping each node name to a history
 * class, and numFrom does the same for the numeric sub-grammar used by comparisons. Bare words are
 * resolved against reserved words, the symbol table, then the box's stimulus table, and "response"
 * words against its response table. Unknown names and malformed trees become error nodes rather
 * than exceptions, and the String overload collapses any such tree into one ErrorHistory.
 */
package blackbox;

import java.util.Map;

/** Builds and initializes a BNF parser for history expressions. Includes the
  * context-free literals, but not the context-sensitive stuff. For example, we
  * check for stimuli that don't exist after parsing here.
  */
public class HistoryParser {
    /**
     * Built once in the constructor and reused for every parse; the rule names registered there
     * are the node names parseHistoryString switches on.
     */
    private Squirrel parser;
    private BlackBox box;

    /**
     * Taken from the box at construction and used only to resolve bare words that are neither
     * reserved words nor symbols.
     */
    private InteractionTable stimuli;
    /**
     * Kept by reference rather than copied, and queried with containsKey during each parse, so its
     * contents at parse time decide which bare words become SymbolHistory nodes.
     */
    private Map<String,StimulusHistory> symbolTable;

    private static boolean debug = false;

  /** The parser uses the BlackBox's stimulus and response tables and the
    * given symbol table to resolve names.
    */
    public HistoryParser(BlackBox box,
                         Map<String,StimulusHistory> symbolTable) {
        this.box = box;
        this.stimuli = box.getStimulusTable();
        this.symbolTable = symbolTable;

        parser = new Squirrel();
        
        // Rules run from loosest to tightest binding: or, and, not, includes, oneof, only, the ':'
        // sequence, then comparison, so "not includes A:B" builds
        // NegateHistory(IncludesHistory(SequenceHistory(A, B))).
        parser.addRule("<start>", new String[][]{{"<boolExpr>"}});
        // Child indices used in parseHistoryString follow positions in these rule arrays,
        // bracketed items included; the optional spaces sit at 0 and 2, hence the <boolExpr>
        // handler reads child 1.
        parser.addRule("<boolExpr>", new String[][]{
            {"[<sp>]","<orExpr>","[<sp>]"}
        });
        // Left-recursive, so "a or b or c" groups as (a or b) or c; the handler takes operands at
        // 0 and 2 and skips the <or> token at 1.
        parser.addRule("<orExpr>",
            new String[]{"<orExpr>","<or>","<andExpr>"},
            new String[]{"<andExpr>"}
        );
        parser.addRule("<andExpr>",
            new String[]{"<andExpr>","<and>","<notExpr>"},
            new String[]{"<notExpr>"}
        );
        // The keyword sits at position 0, which is why the not, includes, oneof and only handlers
        // all read their operand from child 1.
        parser.addRule("<notExpr>", new String[][]{
            {"[<not>]","<includeExpr>"}
        });
        parser.addRule("<includeExpr>", new String[][]{
            {"[<includes>]","<oneofExpr>"}
        });
        parser.addRule("<oneofExpr>", new String[][]{
            {"[<oneof>]","<onlyExpr>"}
        });
        parser.addRule("<onlyExpr>", new String[][]{
            {"[<only>]","<seqExpr>"}
        });
        // Right-recursive, so "a:b:c" becomes SequenceHistory(a, SequenceHistory(b, c)).
        parser.addRule("<seqExpr>",
            new String[]{"<compareExpr>",":","<seqExpr>"},
            new String[]{"<compareExpr>"}
        );
        // Comparison binds tighter than ':', so in "any:PageShown:count Back <= count (Forward or
        // PageShown)" the whole comparison is the last element of the sequence.
        parser.addRule("<compareExpr>",
            new String[]{"<numExpr>","<compareOp>","<numExpr>"},
            new String[]{"<boolValue>"}
        );
        // A full boolean expression can only appear nested inside parentheses, and that form
        // becomes ParenHistory over child 1.
        parser.addRule("<boolValue>",
            new String[]{"(", "<boolExpr>",")"},
            new String[]{"<responseHistory>"}
        );
        // The keyword is at position 0 and the name at position 1, which the <responseHistory>
        // handler reads as the response abbreviation.
        parser.addRule("<responseHistory>", new String[][]{
            {"[<responds>]","<word>"}
        });
        parser.addRule("<numExpr>", new String[][]{
            {"[<sp>]","<addExpr>","[<sp>]"}
        });
        // Operands sit at 0 and 4 with the operator at 2; left recursion makes "5 - 2 - 1" group
        // as (5 - 2) - 1, giving 2.
        parser.addRule("<addExpr>",
            new String[]{"<addExpr>", "[<sp>]","<addOp>","[<sp>]","<unaryExpr>"},
            new String[]{"<unaryExpr>"}
        );
        parser.addRule("<unaryExpr>",
            new String[]{"-", "[<sp>]", "<numValue>"},
            new String[]{"<numValue>"}
        );
        // "count" takes a <boolValue>, so counting anything wider than one word needs parentheses,
        // as in "count (Forward or PageShown)".
        parser.addRule("<numValue>",
            new String[]{"(","<numExpr>",")"},
            new String[]{"count", "<sp>", "<boolValue>"},
            new String[]{"<simpleNum>"}
        );
        
        // A multi-digit number must start with 1 to 9, so "0" is the only number that begins with
        // a zero.
        parser.addToken("<simpleNum>",
            new String[]{"<nonzero>","[<digits>]"},
            new String[]{"0"}
        );
        parser.addToken("<digits>", new String[][]{
            {"<digit>","[<digits>]"}
        });
        parser.addCharRange("<nonzero>", '1', '9');
        // Reserved words such as any, stim and none are ordinary <word> tokens here and are told
        // apart only in parseHistoryString.
        parser.addToken("<word>",
            new String[][]{{"<alpha>","[<wordTail>]"}}
        );
        parser.addToken("<wordTail>",
            new String[][]{{"<alphanumeric>","[<wordTail>]"}}
        );
        // "or" and "and" need a space on each side, and the prefix keywords below need a trailing
        // one, so "notA" is not read as "not A".
        parser.addToken("<or>", new String[][]{{"<sp>","or","<sp>"}});
        parser.addToken("<and>", new String[][]{{"<sp>","and","<sp>"}});
        parser.addToken("<not>", new String[][]{{"not","<sp>"}});
        parser.addToken("<sp>", new String[][]{{" ","[<sp>]"}});
        // The two-character operators come before the one-character ones they start with; the
        // matched text goes unchanged to CompareHistory, so both "=" and "==" reach it.
        parser.addToken("<compareOp>",
            new String[]{"<="}, new String[]{">="}, new String[]{"=="},
            new String[]{"="}, new String[]{"!="}, new String[]{"<"},
            new String[]{">"}
        );
        parser.addToken("<addOp>", new String[]{"+"}, new String[]{"-"});
        parser.addToken("<mulOp>", new String[]{"*"}, new String[]{"/"},
                        new String[]{"%"});

        parser.addToken("<includes>", new String[][]{{"includes","<sp>"}});
        parser.addToken("<oneof>", new String[][]{{"oneof","<sp>"}});
        parser.addToken("<only>", new String[][]{{"only","<sp>"}});
        parser.addToken("<responds>", new String[][]{{"response","<sp>"}});
    } // end constructor

  /** Returns a parse tree for the given string */
    public Squirrel.ParseTree getTreeFor(String historyString) {
        // Failures come back inside the tree, flagged by its isError, which parseHistoryString
        // checks before anything else.
        return parser.parse(historyString);
    } // end getTreeFor

  /** Gives the StimulusHistory equivalent to the given parse tree. */
    public StimulusHistory parseHistoryString(Squirrel.ParseTree parse) {
        StimulusHistory result = null;

        if(parse.isError()) {
            // A syntax failure becomes an ErrorHistory node carrying the tree's text, so the error
            // travels up inside the result instead of being thrown.
            result = new ErrorHistory(parse.toString(), box);
          /*** <boolExpr> ***/
        } else if(parse.getName().equals("<boolExpr>")) {
            result = parseHistoryString(parse.getChild(1));
        } else if(parse.getName().equals("<orExpr>")) {
            result = new UnionHistory(parseHistoryString(parse.getChild(0)),
                                      parseHistoryString(parse.getChild(2)));
        } else if(parse.getName().equals("<andExpr>")) {
            result = new IntersectHistory(parseHistoryString(parse.getChild(0)),
                                          parseHistoryString(parse.getChild(2)));
        } else if(parse.getName().equals("<notExpr>")) {
            result = new NegateHistory(parseHistoryString(parse.getChild(1)));
        } else if(parse.getName().equals("<includeExpr>")) {
            result = new IncludesHistory(parseHistoryString(parse.getChild(1)));
        } else if(parse.getName().equals("<oneofExpr>")) {
            result = new OneOfHistory(parseHistoryString(parse.getChild(1)));
        } else if(parse.getName().equals("<onlyExpr>")) {
            result = new OnlyHistory(parseHistoryString(parse.getChild(1)));
        } else if(parse.getName().equals("<seqExpr>")) {
            result = new SequenceHistory(parseHistoryString(parse.getChild(0)),
                                     parseHistoryString(parse.getChild(2)));
        } else if(parse.getName().equals("<compareExpr>")) {
            // Both operands go through numFrom, and the operator string is read verbatim from the
            // token at child 1.
            result = new CompareHistory(this.numFrom(parse.getChild(0)),
                                        this.numFrom(parse.getChild(2)),
                                        parse.getChild(1).reconstructInput());
        } else if(parse.getName().equals("<boolValue>")) {
            result = new ParenHistory(parseHistoryString(parse.getChild(1)));
        } else if(parse.getName().equals("<responseHistory>")) {
            String responseWord = parse.getChild(1).reconstructInput();

            // The response table is fetched from the box on every call; an unknown name becomes an
            // ErrorHistory instead of an exception.
            InteractionTable responseTable = box.getResponseTable();
            if(responseTable.hasAbbrev(responseWord)) {
                result = new ResponseMatchHistory(
                                responseTable.getInteraction(responseWord),
                                box);
            } else {
                result = new ErrorHistory("Error: Unknown response "
                                            + responseWord,
                                          box);
            } // end if response exists
        } else if(parse.getName().equals("<word>")) {
            String word = parse.reconstructInput();

            // Names resolve in order: reserved words, then symbols, then stimuli. A symbol shadows
            // a stimulus of the same name, so once main registers a symbol PageShown beside the
            // stimulus PageShown, the word parses as SymbolHistory.
            if(word.equals("any")) {
                result = new AnyHistory(box);
            } else if(word.equals("stim")) {
                result = new AnyStimulus(box);
            } else if(word.equals("none")) {
                result = new NoStimuli(box);
            } else if(symbolTable.containsKey(word)) {
                // The node receives the name and the whole map rather than the history the name
                // currently stands for.
                result = new SymbolHistory(word, symbolTable);
            } else if(stimuli.hasAbbrev(word)) {
              /* If the stimulus exists, initialize normal stimulus.
                    Type checking happens here. */
                result = new SingleStimulus(stimuli.getInteraction(word), box);
            } else {
                result = new ErrorHistory("Error: Unknown stimulus " + word, box);
            } // end if name exists
        } else {
            result = new ErrorHistory("Error: Tree " + parse
                                        + " unrecognized", box);
        } // end if parse is which type of expression

        return result;
    } // end parseHistoryString

    /**
     * Mirrors parseHistoryString for the numeric grammar, returning NumErrorHistory nodes for
     * failures and unknown trees instead of throwing.
     */
    private NumHistory numFrom(Squirrel.ParseTree parse) {
        NumHistory result = null;

        if(parse.isError()) {
            result = new NumErrorHistory(parse.toString(), box);
          /*** <numExpr> ***/
        } else if(parse.getName().equals("<numExpr>")) {
            // Child 1 skips the optional spaces around the arithmetic expression.
            result = numFrom(parse.getChild(1));
        } else if(parse.getName().equals("<addExpr>")) {
            // Positions follow the <addExpr> rule: left operand at 0, optional spaces at 1 and 3,
            // operator at 2, right operand at 4.
            String addOp = parse.getChild(2).reconstructInput();
            NumHistory front = numFrom(parse.getChild(0));
            NumHistory rest = numFrom(parse.getChild(4));

            if(addOp.equals("+")) {
                result = new AddOpHistory(front, rest);
            } else if(addOp.equals("-")) {
                result = new SubOpHistory(front, rest);
              /* Note that BNF forbids adding another operation here. */
            } else {
                result = new NumErrorHistory("Error: " + addOp
                                             + " is not a legal arithmetic operator",
                                             box);
            } // end if a legal operator
        } else if(parse.getName().equals("<unaryExpr>")){
            // Child 2 skips the "-" and the optional space, so "- 3" becomes UnaryMinusHistory
            // over the constant 3.
            result = new UnaryMinusHistory(numFrom(parse.getChild(2)));

        } else if(parse.getName().equals("<numValue>")) {
            // The count form has its <boolValue> at child 2, after "count" and the space; the
            // parenthesized form has its inner expression at child 1.
            if(parse.getChild(0).getName().equals("count")) {
                result = new CountHistory(parseHistoryString(parse.getChild(2)));
            } else {
                result = new NumParenHistory(numFrom(parse.getChild(1)));
            } // end if count or paren
          /*** <simpleNum> ***/
          /* Simple numbers are converted to ints */
        } else if(parse.getName().equals("<simpleNum>")){
            // The grammar allows only digits, but a long enough digit string still makes parseInt
            // throw NumberFormatException, which gives an error history.
            try {
                result = new NumConstHistory(
                                Integer.parseInt(parse.reconstructInput()), box);
            } catch(NumberFormatException e) {
                result = new NumErrorHistory("Number " + parse.reconstructInput()
                                             + " is too large", box);
            }
        } else {
            result = new NumErrorHistory("Tree " + parse + " unrecognized",box);
        } // end if which numeric expression

        return result;
    } // end numFrom

  /** Builds a parse tree and then initializes a StimulusHistory. */
    public StimulusHistory parseHistoryString(String text) {
        // The tree itself is not kept; only the history built from it is returned.
        StimulusHistory result = parseHistoryString(getTreeFor(text));

        // findError replaces the whole result with one ErrorHistory, built from the first error
        // message found by checking children left to right, then descending into the first
        // erroneous child.
        if(result.isError()) {
            return result.findError();
        } else {
            return result;
        } // end if result is error
    } // end parseHistoryString

    public void debug() {
        // Delegates to the Squirrel parser's own parse display; nothing here reads the static
        // debug flag.
        parser.showParsing();
    } // end debug

   /** Tester for the parser
     */
    public static void main(String[] args) {
        // Registers a browser-like set of stimuli, responses and symbols, then prints parse trees
        // and histories for valid and invalid inputs.
        BlackBox box = new BlackBox();

        box.registerStimulus("PageShown", "page shown");
        box.registerStimulus("Back", "back button");
        box.registerStimulus("Forward", "forward button");
        box.registerStimulus("PageReceived", "page received");
        box.registerStimulus("Stop", "stop button");
        box.registerStimulus("URLBar", "url bar typing");
        box.registerStimulus("Home", "home page request");

        box.registerResponse("ShowLastBack", "last back button effect");
        box.registerResponse("ShowLastLoaded", "last page loaded");
        box.registerResponse("ShowReceivedPage", "last page received");

        // Groups as ((ShowReceivedPage count - ShowLastLoaded count) + ShowLastBack count) >= 2,
        // by the left-recursive additive rule.
        box.registerSymbol("canBack", box.parseHistory("count response ShowReceivedPage - count response ShowLastLoaded + count response ShowLastBack >= 2"));
        box.registerSymbol("Request", box.parseHistory("Home or URLBar"));
        box.registerSymbol("RequestPending", box.parseHistory("any:Request:(not includes (PageReceived or Stop or response ShowLastBack or response ShowLastLoaded))"));
        // From here on "PageShown" resolves to this symbol, not to the stimulus registered above,
        // because symbols are checked first.
        box.registerSymbol("PageShown", box.parseHistory("RequestPending:PageReceived"));
        box.registerSymbol("canForward", box.parseHistory("any:response ShowReceivedPage:(not includes response ShowReceivedPage and count response ShowLastLoaded > count response ShowLastBack)"));

        HistoryParser parser = box.getParser();

        printTestFor(parser, "any:response ShowReceivedPage:(not includes response ShowReceivedPage and count response ShowLastLoaded > count response ShowLastBack)");
        printTestFor(parser,"any:PageShown:count Back <= count (Forward or PageShown)");
        printTestFor(parser,"any:Request:(not includes (PageReceived or Stop or canForward:Forward or canBack:Back))");
        printTestFor(parser,"RequestPending:PageReceived");
        printTestFor(parser,"any:PageShown:(not includes PageShown and count Back > count Forward)");
        printTestFor(parser,"Home or URLBar");
        printTestFor(parser, "any:Request:(not includes (PageReceived or Stop or response ShowLastBack or response ShowLastLoaded))");
        printTestFor(parser, "any:response ShowReceivedPage:(not includes response ShowReceivedPage and count response ShowLastLoaded > count response ShowLastBack)");
        printTestFor(parser,"count PageShown > 3");
        printTestFor(parser,"count response ShowReceivedPage > 3");
        printTestFor(parser,"count response ShowReceivedPage - count response ShowLastLoaded + count response ShowLastBack >= 2");
        printTestFor(parser,"any:(includes (Close)"); //invalid syntax
        printTestFor(parser,"any:asdflasdf"); //unknown stimulus
        // "none" is a reserved word and yields a NoStimuli node.
        printTestFor(parser,"none");
    } // end main

    /**
     * Shows the raw parse tree, then the resulting history or its error message, then the stimuli
     * and symbols it uses.
     */
    private static void printTestFor(HistoryParser parser, String testStr) {
        System.out.println("Starting to parse \"" + testStr + "\"...");
        // The text is parsed here only to display the tree; parseHistoryString below parses it
        // again to build the history.
        String parseTree = parser.getTreeFor(testStr).toString();
        System.out.println("Parse tree for: \"" + testStr + "\":");
        System.out.println(parseTree);
        System.out.println("StimulusHistory for: \"" + testStr + "\":");
        StimulusHistory h = parser.parseHistoryString(testStr);
        if(h.isError()) {
            System.out.println(h.getErrorMsg());
        } else {
            System.out.println(h);
        }
        // The stimulus and symbol listings are printed for error results too, computed from the
        // collapsed ErrorHistory.
        System.out.print("Stimuli in use:");
        for(String stim : h.stimuliInUse()) {
            System.out.print(" " + stim);
        }
        System.out.println();
        System.out.print("Macros used:");
        for(String macro : h.symbolsInUse()) {
            System.out.print(" " + macro);
        }
        System.out.println();
    }
} // end HistoryParser
