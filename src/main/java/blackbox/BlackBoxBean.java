/*
 * Carries a black box to and from YAML. Built from a BlackBox, its getters read the box's current
 * stimuli, responses, macros, rows and impossible histories as plain strings and maps, which
 * Yaml.dump writes out. Built empty by the YAML loader, the setters store the raw maps and lists,
 * and getBlackBox replays them into a new BlackBox. Whether box is null decides which of the two
 * paths every getter takes, and getBlackBox caches the box it builds.
 */
package blackbox;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ho.yaml.Yaml;

/**
 * The black box bean provides setter methods for BlackBox so that it can be 
 * saved to a YAML file (getters) and set by the yaml processor (setters). 
 *
 */
public class BlackBoxBean
{
	private BlackBox box;
	private Map<String,String> sti;
	private Map<String,String> res;
	private Map<String,String> mac;
	private ArrayList<BlackBoxRowBean> rows;
	private ArrayList<String> impossible;
	private static final boolean debug = false;
	
	public BlackBoxBean() {
		box = null;
		sti = new LinkedHashMap<String,String>();
		res = new LinkedHashMap<String,String>();
		mac = new LinkedHashMap<String,String>();
		rows = new ArrayList<BlackBoxRowBean>();
		impossible = new ArrayList<String>();
	}
	
	public BlackBoxBean(BlackBox box) {
		this.box = box;
	}
	
	/**
	 * Strips one pair of surrounding double quotes, undoing tableToMap; "\"Open file\"" becomes
	 * "Open file", while a lone quote character is kept because of the length check.
	 */
	private String deString(String in) {
		if (in.length() >= 2 && in.startsWith("\"") && in.endsWith("\""))
			return in.substring(1,in.length()-1);
		else
			return in;
	}
	
	/**
	 * Converts the bean to a more useable black box
	 * @return a passable black box
	 */
	public BlackBox getBlackBox() {
		// Stimuli and responses are registered before macros and rows are parsed, since addRow
		// rejects unregistered abbreviations and the parser resolves macro names through the
		// symbol table.
		if (box == null) {
			box = new BlackBox();
			for(String abbrev: sti.keySet()) {
				box.registerStimulus(abbrev,deString(sti.get(abbrev)));
			}
			for (String abbrev: res.keySet()) {
				box.registerResponse(abbrev, deString(res.get(abbrev)));
			}
			box.registerSymbols(mac);
			
			for(BlackBoxRowBean row: rows) {
				StimulusHistory hist = box.parseHistory(row.getHistory());
				// A row whose history fails to parse aborts loading; impossible histories below
				// are added without this check.
				if (hist.isError()) {
					throw new IllegalArgumentException("Error: " + hist.toString());
				}
				box.addRow(hist, row.getStimulus(), row.getResponse());
			}
			for (String hist: impossible) {
				box.addImpossibleHistory(box.parseHistory(hist));
			}
		}
		return box;
	}

	public void setStimuli(Map<String,String> m) {
		sti = m;
	}
	
	public void setResponses(Map<String,String> m) {
		res = m;
	}
	
	public void setMacros(Map<String,String> m) {
		mac = m;
	}
	
	public void setRows(ArrayList<BlackBoxRowBean> rows) {
		this.rows = rows;
	}
	
	public void setImpossible(ArrayList<String> rows) {
		impossible = rows;
	}

	public Map<String,String> getStimuli() {
		return (box == null) ? sti : tableToMap(box.getStimulusTable());
	}
	
	public Map<String,String> getResponses() {
		return (box == null) ? res : tableToMap(box.getResponseTable());
	}
	
	public Map<String,String> getMacros() {
		if (box == null) return mac;
		Map<String,String> macros = new LinkedHashMap<String,String>();
		for(String name: box.getAllSymbols()) {
			macros.put(name, box.getSymbolHistory(name).toString());
		}
		return macros;
	}
	
	public ArrayList<BlackBoxRowBean> getRows() {
		if (box == null) return rows;
		ArrayList<BlackBoxRowBean> result = new ArrayList<BlackBoxRowBean>();
		int i;
		// Rows are written in table order, so a reload through addRow rebuilds the same grouping
		// by stimulus.
		for(i = 0; i < box.getNumRows(); i++) {
			result.add(new BlackBoxRowBean(box.getHistory(i).toString(),
					box.getStimulus(i), box.getResponse(i)	));
		};
		return result;
	}
	
	public ArrayList<String> getImpossible() {
		if (box == null) return impossible;
		ArrayList<String> result = new ArrayList<String>();
		for(int i = 0; i < box.numImpossible(); i++) {
			result.add(box.getImpossibleHistory(i).toString());
		}
		return result;
	}
	
	public String toString() {
		return Yaml.dump(this);
	}
	
	/**
	 * Generate a map from the interaction table, quoted if needed
	 * @param stable
	 */
	private Map<String,String> tableToMap(InteractionTable stable) {
		Map<String,String> m = new LinkedHashMap<String,String>();
		
		for (String akey: stable.getAllAbbrev()) {
			String val = stable.getLongName(akey);
			// Make sure it is quoted properly for the yaml parser
			if (val.charAt(0) != '\"') { val = "\"" + val; }
			if (val.charAt(val.length()-1) != '\"') { val += "\"";	}
			m.put(akey,val);
		}
		return m;
	}
	
}
