package blackbox;

/** Holds a single named interaction, which can either be a stimulus or
  * a response.
  */
public class Interaction {
    private String longName;
    private String abbrev;

  /** This constructor is only to be used when adding to the interaction table,
    * Which verifies that the abbreviation and name are unique.
    * Allowable abbreviations must be strings consisting only of digits and letters,
    * no longer than the name. Allowable names are anything printable.
    */
    public Interaction(String name, String abbrev) {
        // Validation runs before any field is set, so a rejected abbreviation leaves no partially
        // built object.
        if(!isValidAbbrev(abbrev, name))
            throw new IllegalArgumentException("Illegal abbreviation: " + abbrev);
        this.longName = name;
        this.abbrev = abbrev;
    } // end constructor

    /**
     * An empty abbreviation passes this check. Letters and digits are tested with Character
     * methods, so non-ASCII letters and digits are accepted too.
     */
    private boolean isValidAbbrev(String abb, String name) {
        // Must be no longer than name, and consists only of alphanumerics
        if(abb.length() > name.length())
            return false;
        for(int i = 0; i < abb.length(); i++) {
            if(!(Character.isDigit(abb.charAt(i))
            || Character.isLetter(abb.charAt(i))))
                return false;
        }
        return true;
    }

    public String getLongName() { return longName; }

    public String getAbbreviation() { return abbrev; }

  /** Change abbreviation */
    public void changeAbbreviation(String newAbbrev) {
        // Length is checked against the current long name, so an abbreviation can never become
        // longer than the name.
        if (!isValidAbbrev(newAbbrev, longName))
            throw new IllegalArgumentException("Illegal abbreviation: " +
                                               newAbbrev);
        this.abbrev = newAbbrev;
    }

  /** Change name; the abbreviation must not be longer than the new name */
    public void changeName(String newName) {
        // Shortening the name below the current abbreviation's length is rejected; change the
        // abbreviation first.
        if (!isValidAbbrev(abbrev, newName))
            throw new IllegalArgumentException("Illegal full name: " +
                                               newName);
        this.longName = newName;
    }

    /**
     * Equality needs both name and abbreviation to match; hashCode uses the same two fields
     * through toString.
     */
    public boolean equals(Object lhs) {
        if (lhs == null)
            return false;
        if (lhs instanceof Interaction) {
            Interaction other = (Interaction) lhs;
            return this.getLongName().equals(other.getLongName()) &&
                   this.getAbbreviation().equals(other.getAbbreviation());
        } else {
            return false;
        }
    }

    public String toString() { return abbrev + ":" + longName; }

    public int hashCode() { return toString().hashCode(); }
} // end class Interaction
