package blackbox;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.ho.yaml.Yaml;

/**
 * BlackBox is the high-level logical data structure; it determines the appropriate response given
 * a sequence of stimuli
 * Usage:
 * 		BlackBox bb = new BlackBox();
 * Set or create a yaml-based black box yaml file by hand.
 * bb = BlackBox.makeFrom(someFile);
 * Register some stimuli with registerStimulus(String abbrev, String longName) for each stimulus
 * registerResponse(String abbrev, String longName)
 * registerSymbol(String name, StimulusHistory hist) for history macros
 * 
 * Add some rows
 * StimulusHistory hist = bb.parseHistory(parseString);
 * bb.addRow(hist, "Open", "SyntaxError");
 * 
 * @see BlackBoxBean
 *
 */
public class BlackBox {
	/** The rows of the table, indexed from 0 */
	private ArrayList<BlackBoxRow> table = new ArrayList<BlackBoxRow>();

	/** Impossible sequences (not considered when being searched for) */
	private ArrayList<StimulusHistory> impossible = new ArrayList<StimulusHistory>();
	
	/** The list of possible stimuli */
	private InteractionTable stimuli = new InteractionTable();
	/** The list of possible responses */
	private InteractionTable responses= new InteractionTable();
	
	/** History macros for the black box table */
	private Map<String,StimulusHistory> symbols = new LinkedHashMap<String,StimulusHistory>();
	
	/** The generated stimulus history parser */
	private HistoryParser histParser;
	
	/** Auxiliary data for syntax help */
	private Map<String,String> syntaxHelp = new LinkedHashMap<String,String>();
	
	/** Here there be listeners */
	private ArrayList<BoxChangeListener> changeListeners = new ArrayList<BoxChangeListener>();
	
	/**
	 * These flags are static, so turning debug or showImpossible on traces matching to standard
	 * output for every BlackBox instance.
	 */
	private static boolean debug = false;
	private static boolean showImpossible = false;
	
	public BlackBox() {
		// symbols is initialised at its declaration, so the parser receives a non-null map.
		histParser = new HistoryParser(this,symbols);
		// buildHelp fills syntaxHelp in a fixed order, and showAllSyntax lists the entries back in
		// that order.
		buildHelp();
	}
	
	public BlackBox duplicate() {
		try {
			// Copies by writing this box to YAML and reading it back. The copy gets its own rows,
			// tables and reparsed symbol histories, and starts with no change listeners.
			return makeFrom(toYAML());
		}
		catch (java.io.IOException e) {
			// makeFrom declares IOException, but the input here is a String, not a File, so the
			// checked exception is rewrapped as an unchecked one.
			throw new IllegalStateException("This should never happen!");
		}
	}	
	/**
	 * Return a proper BlackBox object based on the given input. Any input that is not a
	 * BlackBoxBean will cause an IllegalStateException 
	 * @param input either a file or YAML struct describing the blackbox
	 * @return a new BlackBox data structure
	 */
	public static BlackBox makeFrom(Object input) throws IOException {
		// A document that loads to null, or to any type other than BlackBoxBean, ends as
		// IllegalStateException. A ClassCastException thrown from inside getBlackBox is reported
		// the same way.
		try {
			Object obj = null;
			if (input instanceof String) {
				obj = Yaml.load((String) input);
			}
			else if (input instanceof File) {
				obj = Yaml.load((File) input);
			}
			else {
				// This IllegalArgumentException is not caught below and reaches the caller
				// unchanged.
				throw new IllegalArgumentException("input is not a File or String");
			}
			if (obj == null) {
				throw new IllegalStateException("Input was not a BlackBox");
			}
			return ((BlackBoxBean)obj).getBlackBox();
		}
		catch (ClassCastException e) {
			throw new IllegalStateException("Input was not a BlackBox");
		}
	}
	
	////////////////////////// Events and Event Handling /////////////////////
	
	private void boxChanged() {
		// Listeners run in registration order. A listener must not add or remove listeners from
		// inside boxChanged, because the list is being iterated at that moment.
		for(BoxChangeListener listener: changeListeners) {
			listener.boxChanged();
		}
	}
	
	public void addChangeListener(BoxChangeListener listener) {
		// The same listener can be added more than once, and it is then notified once per
		// registration.
		changeListeners.add(listener);
	}

	public void delChangeListener(BoxChangeListener listener) {
		// Listeners are compared by identity, not equals, and only the first registration is
		// removed. An unknown listener is ignored.
		int i = 0;
		while (i < changeListeners.size() && changeListeners.get(i) != listener) i++;
		if (i < changeListeners.size()) changeListeners.remove(i);
	}
	
	public int numChangeListeners() {
		return changeListeners.size();
	}

	
	
	///////////////////////    Row-Based Commands  ///////////////////////////

	/**
	 * Add a new row to the table and return its row number
	 * @param hist  The history for this stimulus
	 * @param stim	The stimulus abbreviation
	 * @param resp	The response
	 */
	public int addRow(StimulusHistory hist, String stim, String resp) {
		// Both abbreviations are checked before the insertion point is searched, so a rejected row
		// leaves the table and the row numbers unchanged.
		if (! stimulusRegistered(stim)) {
			throw new IllegalArgumentException("Stimulus " + stim
					+ " is not registered");
		}
		if (! responseRegistered(resp)) {
			throw new IllegalArgumentException("Response " + resp
					+ " is not registered");
		}
		int i = 0;
		// Insert just after the last row with the same stimulus, or at the end
		for (i = 0; 
			i < table.size() && 
			(i == 0 || // we're at the first row OR
				! table.get(i-1).getStimulus().equals(stim) || // prev is diff OR
				table.get(i).getStimulus().equals(stim));  // cur has stim
			i++);
		// The loop stops just past the first run of rows that already have this stimulus, or at
		// the end when there is no such run. For rows A, B, B, C and a new B it stops at index 3,
		// giving A, B, B, B, C. getMatchingRow takes the first match in list order, so the new row
		// ranks below the existing rows for the same stimulus.
		table.add(i,new BlackBoxRow(i, hist, stim, resp));
		// Every row from the insertion point on has shifted down by one, so the stored numbers
		// must be rewritten before listeners are told.
		resetRowNums(i+1);
		return i;
	}
	
	/**
	 * Remove the given row from the table; resets the row indices
	 * @param i the row to delete, indexed from 0
	 */
	public void delRow(int i) {
		// checkRow throws IllegalArgumentException for an index outside 0..size-1 before remove is
		// reached.
		checkRow(i);
		table.remove(i);
		resetRowNums(i);
	}

	/**
	 * Renumbers every row by its index and notifies the listeners
	 * @param i the index the change occurred at
	 */
	private void resetRowNums(int i) {
		// All rows are renumbered from 0, wherever the change happened. A row's stored number must
		// always equal its index in table, since getResponseRowNumber and getHTML report the
		// stored number.
		for (int j = 0; j < table.size(); j++) {
			table.get(j).setNumber(j);
		}
		boxChanged();
	}
		
	/////////////////////////  History-related Commands  /////////////////////
	
	/**
	 * Parse a history string, using all macro definitions registered with this blackbox, and
	 * returning the resulting StimulusHistory.
	 * @param hist the history string to parse
	 * @return either a parsed StimulusHistory or a BadStimulusHistory    
	 */
	public StimulusHistory parseHistory(String hist) { 
		return histParser.parseHistoryString(hist);
	}
	
	/**
	 * Returns true if the stimulus has been registered
	 * @param abbrev the stimulus abbreviation
	 */
	public boolean stimulusRegistered(String abbrev) {
		return stimuli.hasAbbrev(abbrev);
	}
	
	/**
	 * Returns true if a response has been registered
	 * @param abbrev the response abbreviation
	 */
	public boolean responseRegistered(String abbrev) {
		return responses.hasAbbrev(abbrev);
	}
	
	/**
	 * Add a stimulus to the list of stimuli this blackbox has
	 * @param abbrev the short version of the stimulus name
	 * @param longName  the long name
	 */
	public void registerStimulus(String abbrev, String longName) {
		stimuli.addInteraction(longName, abbrev);
		boxChanged();
	}
	
	/**
	 * Add a response to the list of reponses this blackbox has
	 * @param abbrev the short version of the response name
	 * @param longName  the long name
	 */
	public void registerResponse(String abbrev, String longName) {
		responses.addInteraction(longName, abbrev);	
		boxChanged();
	}
	
	/**
	 * Remove the stimulus by that abbreviation, if it is not in use
	 * @param abbrev short stimulus abbrev
	 */
	public void removeStimulus(String abbrev) {
		// A stimulus still named by any row, row history, symbol definition or impossible history
		// cannot be removed.
		if (stimuliInUse().contains(abbrev))
			throw new IllegalArgumentException("Cannot remove stimulus " 
					+ abbrev + "; it is in use");
		stimuli.remove(abbrev);
		boxChanged();
	}
	
	/**
	 * Remove the response by that abbreviation, if it is not in use
	 * @param abbrev short response abbrev
	 */
	public void removeResponse(String abbrev) {
		// Only the responses of rows count as use here.
		if (responsesInUse().contains(abbrev))
			throw new IllegalArgumentException("Cannot remove response " 
					+ abbrev + "; it is in use");
		responses.remove(abbrev);
		boxChanged();
	}

	/**
	 * Remove the symbol by that name, if it is not in use
	 * @param name symbol name
	 */
	public void removeSymbol(String name) {
		// Symbols referenced by rows or by other symbols count as in use, and a symbol that refers
		// to itself keeps itself in use. Impossible histories are not scanned.
		if (symbolsInUse().contains(name))
			throw new IllegalArgumentException("Cannot remove symbol "
					+ name + "; it is in use");
		symbols.remove(name);
		boxChanged();
	}
	
	/**
	 * Returns the number of imposible histories 
	 */
	public int numImpossible() {
		return impossible.size();
	}
	
	/**
	 * Add an impossible history to the list
	 * @param hist the impossible history
	 * @return the index (from 0) of the impossible history
	 */
	public int addImpossibleHistory(StimulusHistory hist) {
		// The returned index stays valid only until an earlier impossible history is deleted,
		// since removal shifts later entries down.
		int result = impossible.size();
		impossible.add(hist);
		return result;
	}

	/**
	 * Remove an impossible history from the list
	 * @param i the index (from 0) of the impossible history
	 */
	public void delImpossibleHistory(int i) {
		impossible.remove(i);
	}

	/** Retrieve a single impossible history (indexed from 0)
	 * @param i the index 
	 */
	public StimulusHistory getImpossibleHistory(int i) {
		return impossible.get(i);
	}

	/**
	 * Replace an impossible history in the table
	 * @param i  the index
	 * @param hist new value of the history at i
	 */
	public void setImpossibleHistory(int i, StimulusHistory hist) {
		impossible.set(i, hist);
	}
	
	/**
	 * Return true if this history is mentioned in the list of impossible sequences
	 * @param hist sequence to check
	 * @return true if hist was found in the list of impossible histories 
	 */
	public boolean isImpossible(StimulusSeq hist) {
		// The first matching impossible history decides the result; showImpossible only adds
		// console tracing.
		for (StimulusHistory sh: impossible) {
			if (sh.matches(hist)) {
				if (showImpossible)
					System.out.println(hist + " is impossible by " + sh);
				return true;
			}
		}
		return false;
	}

	
	/**
	 * Returns the long name of the stimulus with the given abbrev
	 * @param abbrev the short stimulus name
	 */
	public String getStimulusName(String abbrev) {
		return stimuli.getLongName(abbrev);
	}
	
	/**
	 * Returns the long name of the response with the given abbrev
	 * @param abbrev the short response name
	 */
	public String getResponseName(String abbrev) {
		return responses.getLongName(abbrev);
	}

	/**
	 * Put a symbol into the symbol table, associating it with the given history 
	 * @param name  name of the symbol defined by hist
	 * @param hist  corresponding history
	 */
	public void registerSymbol(String name, StimulusHistory hist) {
		symbols.put(name,hist);
		boxChanged();
	}
	
	/**
	 * Add to the symbol table with all the given symbols at once
	 */
	public void registerSymbols(Map<String,String> map) {
		// Every declared name is first bound to an AnyHistory placeholder. That way, while the
		// second loop parses each definition, references to names declared later in the map are
		// already registered. Each placeholder is then overwritten by its parsed definition, in
		// map order.
		StimulusHistory any = new AnyHistory(this);
		StimulusHistory temp = null;
		
		// Associate every declared symbol with a temporary mapping
		for(String name: map.keySet()) {
			symbols.put(name, any);
		}
		// Now replace the temporaries with the real expressions
		for(String name: map.keySet()) {
			// Whatever parseHistory returns is stored here, including the result of a failed
			// parse; isError is not checked. This method does not notify listeners.
			temp = parseHistory(map.get(name));
			symbols.put(name,temp);
		}
	}

	/**
	 * Creates "symbolic" history (name of a macro)
	 *  with this blackbox
	 * @param name macro name
	 * @return newly created symbol history
	 */
	public SymbolHistory makeSymbolHistory(String name) {
		return new SymbolHistory(name, symbols);
	}
	
	/**
	 * Return the associated stimulus history for the macro
	 * @param name
	 * @return if not defined, null; otherwise the macro expression
	 */
	public StimulusHistory getSymbolHistory(String name) {
		return symbols.get(name);
	}

	/**
	 * 
	 * @param name
	 * @return true if that symbol is defined in the symbol table
	 */
	public boolean symbolRegistered(String name) {
		// A name mapped to null counts as unregistered.
		return symbols.get(name) != null;
	}
	
	/**
	 *  Return a set of the symbols in this blackbox
	 */
	public Set<String> getAllSymbols() {
		// This is the live key view of symbols, in registration order. Removing a key through it
		// removes the symbol without notifying listeners.
		return symbols.keySet();
	}
	
	/**
	 * Return the table of stimuli in this blackbox
	 * 
	 */
	public InteractionTable getStimulusTable() {
		return stimuli;
	}
	
	/**
	 * Return the table of responses in this blackbox
	 * 
	 */
	public InteractionTable getResponseTable() {
		return responses;
	}

	/**
	 * Return the abbreviation of all stimuli used by this box
	 * @return a set of all stimuli used in a box
	 */
	public Set<String> stimuliInUse() {
		Set<String> result = new LinkedHashSet<String>();
		for (BlackBoxRow row: table) {
			result.add(row.getStimulus());
			// Stimuli that appear only inside a row's history count as in use too.
			result.addAll(row.getHistory().stimuliInUse());
		}
		// These should probably be covered by table, but just in case
		for (String name: symbols.keySet()) {
			result.addAll(symbols.get(name).stimuliInUse());
		}
		for (StimulusHistory hist: impossible) {
			result.addAll(hist.stimuliInUse());
		}
		return result;
	}
	
	/**
	 * Return the abbreviation of all responses used by this box
	 * @return a set of all responses used in a box
	 */
	public Set<String> responsesInUse() {
		Set<String> result = new LinkedHashSet<String>();
		for (BlackBoxRow row: table) {
			result.add(row.getResponse());
		}
		return result;
	}
	
	/**
	 * Return the set of symbols used in the rows and the symbol table
	 * @return symbols in use
	 */
	public Set<String> symbolsInUse() {
		LinkedHashSet<String> result = new LinkedHashSet<String>();
		for (BlackBoxRow row: table) {
			row.getHistory().addSymbolsInUse(result);
		}
		// These should probably be covered by table, but just in case
		for (String name: symbols.keySet()) {
			// Every registered symbol must map to a non-null history, or this loop throws.
			getSymbolHistory(name).addSymbolsInUse(result);
		}
		return result;
	}
	
	/**
	 * Return the lowest row in the table
	 * @return the lowest row number, indexed from 0
	 */
	public int minRow() {
		return 0;
	}

	/**
	 * Return the highest row in the table
	 * @return the highest row number, indexed from 0
	 */
	public int maxRow() {
		// On an empty table this is -1, so loops from minRow to maxRow run zero times.
		return getNumRows() - 1;
	}
	
	/**
	 * Return the number of rows in the table
	 * @return number of rows in the table
	 */
	public int getNumRows() {
		return table.size();
	}
	
	/**
	 * Return the histories of all rows with the given stimulus
	 * @param stim the stimulus to match
	 * @return a list of the histories of rows matching that stimulus
	 */
	public ArrayList<StimulusHistory> allHistoriesFor(String stim) {
		ArrayList<StimulusHistory> result = new ArrayList<StimulusHistory>();
		for (int i = 0; i < getNumRows(); i++) {
			if (getStimulus(i).equals(stim))
				result.add(getHistory(i));
		}
		return result;
	}
	
	
	/**
	 * Return the set of stimuli from the registered stimulus list that
	 * do not appear in any row
	 * @return a set of abbreviations that no row uses
	 */
	public Set<String> unspecifiedStimuli() {
		// This is a HashSet, so the result has no defined order.
		Set<String> result = new HashSet<String>();
		result.addAll(stimuli.getAllAbbrev());
		for (BlackBoxRow row: table) {
			if (result.contains(row.getStimulus()))
				result.remove(row.getStimulus());
		}
		return result;
	}
	
	/**
	 * Return the row number in the table of the first row that
	 * matches this sequence
	 * @param seq  the stimulus sequence to match against rows
	 * @return the row number of the row that matches, or -1 if there is no matching row
	 */
	public int getResponseRowNumber(StimulusSeq seq) {
		// The sequence is split into the history before its final stimulus and that final
		// stimulus, which is then matched as the current stimulus.
		return getResponseRowNumber(new StimulusSubSeq(seq,0,seq.lastIndex()-1), seq.lastStimulus());
	}
	
	/**
	 * Return the row number in the table of the first row that
	 * matches this sequence and stimulus
	 * @param seq  the stimulus sequence to match against rows
	 * @param stim the current stimulus
	 * @return the row number of the row that matches, or -1 if there is no matching row
	 */
	public int getResponseRowNumber(StimulusSeq seq, String stim) {
		BlackBoxRow rowResult = getMatchingRow(seq, stim);
		return rowResult == null ? -1 : rowResult.getNumber();
	}
	
	/** 
	 * Return the response associated with this sequence of stimuli, or "!!NO_MATCH!!" if the
	 * sequence of stimuli does not match a defined row
	 * @param seq the stimuli
	 * @return the right response
	 * PRE:  the sequence is properly ended by a stimulus
	 */
	public String getResponse(StimulusSeq seq) {
		// Same split as getResponseRowNumber: the history before the final stimulus, then the
		// final stimulus as the current one.
		return getResponse(new StimulusSubSeq(seq,0,seq.lastIndex()-1), seq.lastStimulus());
	}
	
	/** 
	 * Return the response associated with this sequence and stimulus, or "!!NO_MATCH!!" if 
	 * the parameters do not match a defined row
	 * @param seq the stimulus history up to but not including the current stimulus
	 * @param stim the current stimulus
	 * @return the right response
	 * PRE:  the sequence does not end in a stimulus and the stimulus has been registered
	 */
	public String getResponse(StimulusSeq seq, String stim) {
		BlackBoxRow rowResult = getMatchingRow(seq, stim);
		// Callers detect a miss by comparing the result with this exact string.
		return rowResult == null ? "!!NO_MATCH!!" : rowResult.getResponse();
	}
	
	/**
	 * Return the set of numbered rows with the given stimulus
	 * @param stim the stimulus string to match
	 * @return a set of row numbers with that stimulus
	 */
	public Set<Integer> getStimulusRows(String stim) {
		// The TreeSet returns row numbers in ascending order.
		Set<Integer> result = new TreeSet<Integer>();
		for(int i = minRow(); i <= maxRow(); i++) {
			if (getStimulus(i).equals(stim))
				result.add(i);
		}		
		return result;
	}
	
	/**
	 * Return the row that matches the parameters, or null if no row matches.
	 * @param seq  sequence of prior stimuli up to the current
	 * @param stim the current stimulus
	 * @return the matching row or null
	 * PRE: seq does not end with current stimulus, and stim has been registered.
	 */	
	private BlackBoxRow getMatchingRow(StimulusSeq seq, String stim) {		
		if (debug)
			System.out.println("hist: " + seq + " stim: " + stim);
		// Rows are tried in list order. The first row whose stimulus equals stim and whose history
		// matches seq wins, so an earlier row shadows any later row it overlaps.
		for (int i = 0; i < table.size(); i++) {
			BlackBoxRow row = table.get(i);
			if (debug) {
				System.out.print("Trying row " + i);
				System.out.print(" row.getStimulus(): " + row.getStimulus());
				System.out.println(" stim: " + stim);
			}
			// found matching row if the stimuli are the same and the history matches
			if (row.getStimulus().equals(stim) && 
				row.getHistory().matches(seq)) {
				if (debug)
					System.out.println("matched row " + i + "(" + row.getNumber() + ")");
				return row;
			}
		}
		return null;
	}
	
	/**
	 * Return the history at that row number
	 * @param i  the row number (index from 0)
	 * @return the history at that row number
	 */
	public StimulusHistory getHistory(int i) {
		checkRow(i);
		return table.get(i).getHistory();
	}
	
	/**
	 * Return the stimulus at that row number
	 * @param i  the row number (index from 0)
	 * @return the stimulus at that row number
	 */
	public String getStimulus(int i) {
		checkRow(i);
		return table.get(i).getStimulus();
	}
	
	/**
	 * Return the response at that row number
	 * @param i  the row number (index from 0)
	 * @return the response at that row number
	 */
	public String getResponse(int i) {
		checkRow(i);
		return table.get(i).getResponse();
	}
	
	/**
	 * Set the history at that row number. 
	 * @param i the row number (from 0)
	 */
	public void setHistory(int i, StimulusHistory hist) {
		checkRow(i);
		table.get(i).setHistory(hist);
		boxChanged();
	}

	/**
	 * Set the stimulus at that row number. 
	 * @param i the row number (from 0)
	 */
	public void setStimulus(int i, String stim) {
		checkRow(i);
		table.get(i).setStimulus(stim);
		boxChanged();
	}

	/**
	 * Set the response at that row number. 
	 * @param i the row number (from 0)
	 */
	public void setResponse(int i, String resp) {
		checkRow(i);
		table.get(i).setResponse(resp);
		boxChanged();
	}

	
	/**
	 * Throw the poison pill if this row is not present
	 * @param i
	 */
	private void checkRow(int i) {
		// Valid rows are 0 through table.size()-1.
		if (i < 0 || i >= table.size())
			throw new IllegalArgumentException("Row " + i + "not present");
	}

	////////////////////// Class //////////////////////////////

	/**
	 * Enclove the four-tupe of a row number, history, stimulus, and response
	 */
	public class BlackBoxRow {
		/**
		 * BlackBoxRow is an inner class, so setStimulus and setResponse resolve abbreviations
		 * against the enclosing box's stimuli and responses tables.
		 */
		private int number;  // row number
		private StimulusHistory history;  // some historical stimuli
		private Interaction stimulus;  // the current stimulus; saved to know for sure
		private Interaction response;   // the corresponding response to that history & stimulus 
	
		public BlackBoxRow(int number, StimulusHistory history, 
				   String stim, String resp) {
			// The constructor goes through the setters, so a null history or an unregistered
			// abbreviation throws before the row reaches the table.
			this.number = number;
			setHistory(history);
			setStimulus(stim);
			setResponse(resp);
		}
		
		public StimulusHistory getHistory() {
			return history;
		}
		
		public int getNumber() {
			return number;
		}
		
		public String getStimulus() {
			// The row keeps the Interaction object, so this returns whatever abbreviation that
			// object holds now.
			return stimulus.getAbbreviation();
		}
		
		public String getResponse() {
			return response.getAbbreviation();
		}
		
		public void setNumber(int num) {
			number = num;
		}
		
		public void setHistory(StimulusHistory hist) {
			if (hist == null)
				throw new IllegalArgumentException("Attempted to set illegal history");
			else
				history = hist;
		}
		
		public void setStimulus(String stim) {
			Interaction temp = stimuli.getInteraction(stim);
			if (temp == null)
				throw new IllegalArgumentException(stim + " is not a legal stimulus");
			else
				stimulus = temp;
		}
		
		public void setResponse(String resp) {
			Interaction temp = responses.getInteraction(resp);
			if (temp == null)
				throw new IllegalArgumentException(resp + " is not a legal response");
			else
				response = temp;
		}
	}
	
	///////////////////// Formatting Commands ////////////////////////////
	
	public String toYAML() {
		// The bean wraps this box, so its getters read the current state and Yaml.dump writes that
		// state.
		return (new BlackBoxBean(this)).toString();
	}

	/**
	 * Give the user a guide to using this program
	 * @return an explanation of BlackBoxing
	 */
	public String howTo() {
		return "A black box  specification  is  a  table  with  " +
				"four columns: Row number, Stimulus History, Current Stimulus, and Response.\n" +
				"What is  specified is a  symbolic response  resulting from a symbolic stimulus.  " +
				"Naturally, the response to a stimulus may\n" +
				"vary depending on the  stimuli that preceded it.   " +
				"Hence, the stimulus  history is  specified in order to disambiguate such\n" +
				"situations. \n" +
				"\n" +
				"Each stimulus and response is defined by a short abbreviation as well as a " +
				"longer description.  Each  stimulus  history  is\n" +
				"specified  as a  set of  possible histories.  These sets  are described " +
				"using a language that is an extension of set theory\n" +
				"operators.  The primitive is a single stimulus  abbreviation. " +
				"Boolean operators (and, or, not), a sequencing  operator (:),\n" +
				"a counting operator (count), and  equivalence  relations  are used to " +
				"determine whether a particular sequence of stimuli is\n" +
				"a member of  that set of  stimulus  histories.  " +
				"If a sequence matches multiple histories, it matches the lowest row number.\n" +
				"\n" +
				"Specifications can be analyzed  for logical  completeness and consistency.  " +
				"A specification is  complete if there  is a row\n" +
				"that matches any possible combination of stimulus history and current stimulus.   " +
				"Completeness is  checked  by  exhaustive \n" +
				"search.  The searcher will  consider a specified  number  of possible histories.  " +
				"It is incremental; if you do not achieve\n" +
				"desired results when the search is complete, you may instruct the program to " +
				"continue its search from where it left off.   \n" +
				"\n" +
				"A specification is consistent if every row  matches at  least one  " +
				"combination of  stimulus history  and current  stimulus.\n" +
				"Consistency is checked by an exhaustive search algorithm that incorporates " +
				"some optimizations.  The algorithm will  " +
				"request\na limit on the number of histories to exhaustively search.\n" +
				"In order to help with abstraction, history sets can be  given\n" +
				"macro labels.  Expressions can also be parenthesized.\n" +
				"\n" +
				"All  specifications are  stored in YAML.  Specifications can\n" +
				"be exported in HTML, so that each  specification looks  good\n" +
				"when viewed with a web browser.\n";
	}
	
	/**
	 * Return a compact string containing all of the syntax elements used by the
	 * stimulus history language for a BlackBox
	 */
	public String showAllSyntax() {
		String result = "The list of syntax elements is ";
		// Entries come out in buildHelp insertion order, since syntaxHelp is a LinkedHashMap.
		for(String name: syntaxHelp.keySet()) {
			result += " " + name;
		}
		return result + "\n";
	}
	
	public boolean hasSyntax(String elementName) {
		return syntaxHelp.containsKey(elementName);
	}
	
	/**
	 * Return a brief message describing the use of that syntax element
	 * @param elementName the element to help understand
	 */
	public String findSyntax(String elementName) {
		// An unknown element yields "... description: null"; hasSyntax tells whether an entry
		// exists.
		return elementName + " description: " + 
			syntaxHelp.get(elementName);
	}
	
	/**
	 * Fill the syntax help table with a description of each syntax element
	 */
	private void buildHelp() {
		syntaxHelp.put(":", "Infix symbol that joins two histories in a sequence; " +
				"for example, Open:any:Print will match any history that starts with " +
				"an Open stimulus and ends with a Print stimulus");
		
		syntaxHelp.put("(", "Begins a parenthesized subexpression"); 
		syntaxHelp.put(")", "Ends a parenthesized subexpression");
		syntaxHelp.put("and", "Infix symbol that performs a boolean \"and\" of its arguments");
		syntaxHelp.put("or", "Infix symbol that performs a boolean \"or\" of its arguments");
		syntaxHelp.put("not", "Prefix symbol that performs a boolean \"not\" of its argument");
		syntaxHelp.put("any", "Matches any history");
		syntaxHelp.put("none", "Matches a zero-length history only");
		syntaxHelp.put("count", "Prefix symbol that returns a count of the number of times " +
				"its argument is true in a history (counts largest possible subsequences); " +
				"for example, count (Print or Save) >= 3 matches any history that contains " +
				"at least 3 Print or Save stimuli");
		syntaxHelp.put("=", "Infix symbol returning true if its two numerical arguments " +
				"are equivalent");
		syntaxHelp.put("<=", "Infix symbol returning true if its two numerical arguments " +
				"are less than or equal");
		syntaxHelp.put(">=", "Infix symbol returning true if its two numerical arguments " +
				"are greater than or equal");
		syntaxHelp.put("<", "Infix symbol returning true if its two numerical arguments " +
				"are less than");
		syntaxHelp.put(">", "Infix symbol returning true if its two numerical arguments " +
				"are greater than");
		syntaxHelp.put("includes", "Prefix symbol equivalent to \"count arg >= 1\"");
		syntaxHelp.put("+", "Integer addition");
		syntaxHelp.put("-", "Integer subtraction");
		syntaxHelp.put("*", "Integer multiplication");
		syntaxHelp.put("/", "Integer division with truncation");
		syntaxHelp.put("mod", "Integer modulo");
		syntaxHelp.put("response", "Has a response for its argument; returns true if it matches a " +
				"single stimulus that, with its history, generates the argument; for example, " +
				"\"any:response Print\" will match any history that produces the response " +
				"\"Print\" for its final stimulus");
		syntaxHelp.put("stim", "Matches any single stimulus");
		syntaxHelp.put("only", "Matches zero or more consecutive instances of its argument; " +
				"equivalent to \"count stim = count arg\"");
		syntaxHelp.put("oneof", "Matches a single stimulus that also matches its argument; " +
				"equivalent to \"count stim = 1 and arg\"");
	}
	
	/* HTML fragments used when exporting the box */
	private static String boxHeader = "<h1>Black Box</h1>";
	private static String stimuliHeader = "<h2>Stimuli</h2>";
	private static String responseHeader = "<h2>Responses</h2>";
	private static String symbolHeader = "<h2>Symbol Table</h2>";
	private static String tableStart = "<table border cellspacing=2 cellpadding=2>";
	private static String tableEnd = "</table>";

	/**
	 * Return an html string that represents the blackbox; might be good in a web page
	 */
	public String getHTML() {
		StringBuilder sb = new StringBuilder();
		sb.append(boxHeader + '\n');
		sb.append(tableStart + '\n');
		for(BlackBoxRow row: table) {
			sb.append("<tr>");
			appendCell(sb, row.getNumber());
			appendCell(sb, row.getHistory().toString());
			appendCell(sb, row.getStimulus());
			appendCell(sb, row.getResponse());
			sb.append("</tr>" + '\n');
		}
		sb.append(tableEnd + '\n');
		sb.append("<h2>Impossible sequences</h2>\n");
		sb.append(tableStart + '\n');
		// Impossible histories are numbered from 0 by list position, while rows use their stored
		// numbers.
		for (int i = 0; i < impossible.size(); i++) {
			sb.append("<tr>");
			appendCell(sb, i);
			appendCell(sb, impossible.get(i));
			sb.append("</tr>" + '\n');
		}
		sb.append(tableEnd + '\n');
		sb.append(stimuliHeader + '\n');
		sb.append(getInteractionHTML(stimuli));
		sb.append(responseHeader + '\n');
		sb.append(getInteractionHTML(responses));
		sb.append(symbolHeader + '\n');
		sb.append(getSymbolHTML());
		return sb.toString();
	}
	
	private void appendCell(StringBuilder sb, Object entry) {
		sb.append("<td>");
		// The & is escaped first, so the &lt; and &gt; produced next are not turned into &amp;lt;
		// and &amp;gt;. entry must be non-null, because toString is called on it.
		sb.append(entry.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		sb.append("</td>");
	}

	private String getSymbolHTML() {
		StringBuilder sb = new StringBuilder();
		sb.append(tableStart + '\n');
		for(String symbol: symbols.keySet()) {
			sb.append("<tr>");
			appendCell(sb,symbol);
			appendCell(sb,this.getSymbolHistory(symbol));
			sb.append("</tr>" + '\n');
		}
		sb.append(tableEnd + '\n');
		return sb.toString();
	}

	private String getInteractionHTML(InteractionTable table) {
		StringBuilder sb = new StringBuilder();
		sb.append(tableStart + '\n');
		for(String abbrev: table.getAllAbbrev()) {
			sb.append("<tr>");
			appendCell(sb, abbrev);
			appendCell(sb, table.getLongName(abbrev));
			sb.append("</tr>" + '\n');
		}
		sb.append(tableEnd + '\n');
		return sb.toString();
	}
	

	
	/**
	 * @return the histParser
	 */
	public HistoryParser getParser() {
		return histParser;
	}

	/////////////////////  Testing   //////////////////////////

	
	public static void main(String[] args) {
		try {
			if (args.length < 1) {
				System.out.println("args: blackbox.yml [-seq stimuli]");
				System.exit(1);
			}
			BlackBox bb = BlackBox.makeFrom(new File(args[0]));
			if (args.length == 1) {
				System.out.println(bb.toYAML());
			}
			else {
				// args[1] is the mode flag, and whatever follows it starts at args[2]. With -hist,
				// args[2] is the history and the stimuli start at args[3].
				int i = 2;
				String mode = args[i-1];
				if (mode.equals("-seq")) {
					StimulusSeq seq = fromCmdLine(bb, i, args);
					System.out.println(seq);
				}
				else if (mode.equals("-hist")) {
					if (args.length <= i) {
						System.out.println("No history provided");
						System.exit(1);
					}
					StimulusHistory h = bb.getParser().parseHistoryString(args[i]);
					StimulusSeq seq = fromCmdLine(bb, i+1, args);
					System.out.println(seq);
					System.out.println("matches? " + (h.matches(seq) ? "yes" : "no"));
				}
				else {
					System.out.println("Flag " + mode + " not recognized");
					System.exit(1);
				}
			}
		}
		catch (Exception e) {
			// Any exception is printed, and main then returns normally without calling
			// System.exit.
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
	}

	public static StimulusSeq fromCmdLine(BlackBox bb, int start, String[] args) {
		BasicStimulusSeq result = new BasicStimulusSeq();
		// Each argument wraps the sequence built so far, keeping command-line order. With no
		// arguments past start, the empty BasicStimulusSeq is returned.
		for(int i = start; i < args.length; i++) {
			result = new BasicStimulusSeq(bb, result, args[i]);
		}
		return result;
	}
}
