package blackbox;

import java.util.Map;
import java.util.Set;

//this is not exactly the symbol history that is present in grammar
//Given a symbol name it looks up the history bound to it in the symbol table
public class SymbolHistory extends IndirectHistory {
  
  private String name;
  private Map<String, StimulusHistory> symTable;
  
  public SymbolHistory(String name, Map<String, StimulusHistory> symTable) {
    // The child is captured when this is constructed, but target() looks the name up again on each
    // call, so a later rebinding in the table is seen.
    super(new History[] {symTable.get(name)});
    this.name = name;
    this.symTable = symTable;
  }
  
  @Override
  public StimulusHistory target() {
    // Returns null when the name is not bound in the table.
    return symTable.get(name);
  }
  
  @Override
  public History[] getChildren() {
    return new History[] { target() };
  }

  @Override
  public void addSymbolsInUse(Set<String> symbolsInUse) {
    // Adding the name before recursing stops infinite recursion through symbols that refer to each
    // other.
    if (!symbolsInUse.contains(name)) {
      symbolsInUse.add(name);
      super.addSymbolsInUse(symbolsInUse);
    }
  }
 
  @Override
  protected String makeStr() {
    return name;
  }
}
