package blackbox;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class SearchThread<F> extends Thread {
    private ArrayList<SearchListener<F>> listeners = new ArrayList<SearchListener<F>>();
    private volatile boolean stop=false;
    private int nodesExpanded=0;
    
    /**
     * Only sets a flag, so search must poll terminated() for it to have any effect.
     */
    public void terminate() {
        stop=true;
    }
    
    public boolean terminated() {
        return stop;
    }
    
    public void addSearchListener(SearchListener<F> socket) {
        listeners.add(socket);
    }
    
    public void informListeners() {
        for(SearchListener<F> socket : listeners) {
            socket.report(makeSearchData());
        }
    }
    
    /**
     * Listeners are told after the search returns, whether it finished or was stopped, on the
     * search thread.
     */
    public void run() {
        search();
        informListeners();
    }
    
    protected abstract void search();
    
    /**
     * Expands one node of the searcher and counts it.
     */
    protected void expand(BackRowSearcher searcher) {
        searcher.expandNext();
        nodesExpanded++;
    }
    
    public int getNodesExpanded() {
        return nodesExpanded;
    }
    
    /**
     * Expands each open searcher in turn, one node at a time, until none is open or the search is
     * terminated. An item whose searcher finds a valid sequence moves to found, with that sequence
     * as its example; one whose searcher can expand no further moves to exhausted.
     */
    protected void searchEach(Map<F, ? extends BackRowSearcher> open, Set<F> found,
                              Map<F, StimulusSeq> examples, Set<F> exhausted) {
        while(!open.isEmpty() && !terminated()) {
            Iterator<F> items = open.keySet().iterator();
            while(items.hasNext() && !terminated()) {
                F item = items.next();
                BackRowSearcher searcher = open.get(item);
                expand(searcher);
                if(searcher.hasValidLast()) {
                    found.add(item);
                    examples.put(item, searcher.last());
                    items.remove();
                }
                else if(!searcher.canExpand()) {
                    exhausted.add(item);
                    items.remove();
                }
            }
        }
    }
    
    public abstract SearchData<F> makeSearchData();
}
