/*
 * Keeps a registry of interactions indexed both by long name and by abbreviation, in two maps that
 * must always point to the same Interaction objects. Each change checks its preconditions before
 * touching either map and throws IllegalArgumentException when they fail. After a change succeeds,
 * every registered listener is told once the table is in its new state.
 */
package blackbox;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InteractionTable {
    /**
     * Both maps are LinkedHashMaps, so iteration follows insertion order.
     */
    private Map<String,Interaction> fromName = new LinkedHashMap<>();
    private Map<String,Interaction> fromAbbrev = new LinkedHashMap<>();
    
    private List<InteractionTableListener> listeners = new LinkedList<>();
    
    /**
     * Both keys are checked before either map is written, so a rejected add leaves the table
     * unchanged.
     */
    public void addInteraction(Interaction inter) {
	if(hasLongName(inter.getLongName())) {
	    throw new IllegalArgumentException("Name "+inter.getLongName()+
					       " is already in use");
	}
	if(hasAbbrev(inter.getAbbreviation())) {
	    throw new IllegalArgumentException("Abbreviation "+
					       inter.getAbbreviation()+
					       " is already in use");
	}
	fromName.put(inter.getLongName(), inter);
	fromAbbrev.put(inter.getAbbreviation(), inter);
	// Listeners run only after both maps are updated, so they see a consistent table.
	notifyListeners();
    }
    
    public void addListener(InteractionTableListener listener) {
        listeners.add(listener);
    }
    private void notifyListeners() {
        for(InteractionTableListener listener : listeners) {
            listener.interactionTableChanged(this);
        }
    }
    
    public void addInteraction(String longName, String abbrev) {
	addInteraction(new Interaction(longName, abbrev));
    }
    
    public boolean hasInteraction(Interaction i) {
	// True when both keys are registered, even if they belong to different entries.
	return hasAbbrev(i.getAbbreviation()) && hasLongName(i.getLongName());
    }
    
    public Interaction getInteraction(String ab) {
	return fromAbbrev.get(ab);
    }
    
    public String getLongName(String ab) {
	// An unregistered abbreviation makes get return null, so this throws NullPointerException.
	return fromAbbrev.get(ab).getLongName();
    }
    public String getAbbrev(String name) {
	return fromName.get(name).getAbbreviation();
    }
    public boolean hasLongName(String name) {
	return fromName.get(name) != null;
    }
    public boolean hasAbbrev(String ab) {
	return fromAbbrev.get(ab) != null;
    }
    
    public Set<String> getAllAbbrev() {
	// Returns the map's live key view, so later changes to the table show through it.
	return fromAbbrev.keySet();
    }
    public String getAllAbbrevString() {
	StringBuilder builder = new StringBuilder();
	// Every abbreviation is followed by a space, including the last; for a and b this gives "a b
	// ".
	for(String ab : getAllAbbrev()) {
	    builder.append(ab);
	    builder.append(" ");
	}
	return builder.toString();
    }
    
    public void relabel(String ab, String newab) {
	if(!hasAbbrev(ab)) {
	    throw new IllegalArgumentException(ab+" not registered");
	}
	if(hasAbbrev(newab)) {
	    throw new IllegalArgumentException(newab+" is already registered");
	}
	Interaction i = fromAbbrev.get(ab);
	// The same Interaction object is changed in place and re-keyed; putting it again moves it to
	// the end of the abbreviation order.
	i.changeAbbreviation(newab);
	fromAbbrev.remove(ab);
	fromAbbrev.put(newab, i);
	notifyListeners();
    }
    public void rename(String ab, String newname) {
	if(!hasAbbrev(ab)) {
	    throw new IllegalArgumentException(ab+" is not registered");
	}
	// The long name is found through the abbreviation because fromName is still keyed by the old
	// name.
	String oldname = getLongName(ab);
	Interaction i = fromName.get(oldname);
	i.changeName(newname);
	fromName.remove(oldname);
	fromName.put(newname, i);
	notifyListeners();
    }
    public void remove(String ab) {
	if(!hasAbbrev(ab)) {
	    throw new IllegalArgumentException(ab+" is not registered");
	}
	fromName.remove(getLongName(ab));
	fromAbbrev.remove(ab);
	notifyListeners();
    }
}
