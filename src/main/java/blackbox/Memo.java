package blackbox;

import java.util.HashMap;
import java.util.Map;

/**
   Used to memoize match, add, and value operations on histories.
*/
public class Memo {
    
    /**
       Returns whether there is a memo for "history.getMinMatch(negated);".
    */
    public boolean hasMinMatch(StimulusHistory history, boolean negated) {
        return pastMinMatch.containsKey(new MinKey(history, negated));
    }
    /**
       Gets the memo for "history.getMinMatch(negated);".
    */
    public int getMinMatch(StimulusHistory history, boolean negated) {
        // Unboxing throws NullPointerException if no memo exists, so call hasMinMatch first.
        return pastMinMatch.get(new MinKey(history, negated));
    }
    /**
       Makes the memo for "history.getMinMatch(negated);".
    */
    public void storeMinMatch(StimulusHistory history, boolean negated, int value) {
        pastMinMatch.put(new MinKey(history, negated),
                         value);
    }
    
    /**
       Returns whether there is a memo for "history.getMinAdd(seq,flags);".
    */
    public boolean hasMinAdd(StimulusHistory history, StimulusSeq seq, Flags flags) {
        return pastMinAdd.containsKey(new AddKey(history, seq, flags));
    }
    /**
       Gets the memo for "history.getMinAdd(seq,flags);".
    */
    public int getMinAdd(StimulusHistory history, StimulusSeq seq, Flags flags) {
        // Unboxing throws NullPointerException unless hasMinAdd returned true.
        return pastMinAdd.get(new AddKey(history, seq, flags));
    }
    /**
       Makes the memo for "history.getMinAdd(seq,flags);".
    */
    public void storeMinAdd(StimulusHistory history, StimulusSeq seq, Flags flags, int value) {
        pastMinAdd.put(new AddKey(history, seq, flags), 
                       value);
    }
    
    /**
       Returns whether there is a memo for "history.matches(seq);".
    */
    public boolean hasMatches(StimulusHistory history, StimulusSeq seq) {
        return pastMatch.containsKey(new MatchKey(history, seq));
    }
    /**
       Gets the memo for "history.matches(seq);".
    */
    public boolean getMatches(StimulusHistory history, StimulusSeq seq) {
        // Unboxing throws NullPointerException unless hasMatches returned true.
        return pastMatch.get(new MatchKey(history,seq));
    }
    /**
       Makes the memo for "history.matches(seq);".
    */
    public void storeMatches(StimulusHistory history, StimulusSeq seq, boolean matches) {
        pastMatch.put(new MatchKey(history, seq), matches);
    }
    
    /**
       Returns whether there is a memo for "num.value(seq);"
    */
    public boolean hasValue(NumHistory num, StimulusSeq seq) {
        return pastValues.containsKey(new ValKey(num, seq));
    }
    /**
       Gets the memo for "num.value(seq);"
    */
    public int getValue(NumHistory num, StimulusSeq seq) {
        // Unboxing throws NullPointerException unless hasValue returned true.
        return pastValues.get(new ValKey(num, seq));
    }
    /**
       Makes the memo for "num.value(seq);"
    */
    public void storeValue(NumHistory num, StimulusSeq seq, int val) {
        pastValues.put(new ValKey(num, seq), val);
    }
    
    /**
     * Equality and hashing use only the string form, so any two keys with the same text count as
     * the same memo entry.
     */
    private class Key {
        private String str;
        public Key(String str) {
            this.str=str;
        }
        public String toString() {
            return str;
        }
        public int hashCode() {
            return str.hashCode();
        }
        /**
         * Compares against o.toString(), so a key equals any object whose text matches.
         */
        public boolean equals(Object o) {
            return str.equals(o.toString());
        }
    }
    //holds (hist.toString):(seq.toString)(flags.toString)
    private class AddKey extends Key {
        public AddKey(StimulusHistory hist, StimulusSeq seq, Flags flags) {
            super(hist.toString()+":"+seq.toString()+flags.toString());
        }
    }
    //holds matches(hist.toString):(seq.toString)
    private class MatchKey extends Key {
        public MatchKey(StimulusHistory hist, StimulusSeq seq) {
            super(hist.toString()+":"+seq.toString());
        }
    }
    //holds value(hist.toString:seq.toString)
    private class ValKey extends Key {
        public ValKey(NumHistory val, StimulusSeq seq) {
            super(val.toString()+":"+seq.toString());
        }
    }
    //holds (hist.toString):neg or pos
    private class MinKey extends Key {
        public MinKey(StimulusHistory hist, boolean negated) {
            super(hist.toString()+":"+(negated ? "neg" : "pos"));
        }
    }
    
    private Map<AddKey,Integer> pastMinAdd = new HashMap<AddKey,Integer>();
    private Map<MatchKey,Boolean> pastMatch = new HashMap<MatchKey,Boolean>();
    private Map<ValKey,Integer> pastValues = new HashMap<ValKey,Integer>();
    private Map<MinKey,Integer> pastMinMatch = new HashMap<MinKey,Integer>();
}
