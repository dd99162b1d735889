package blackbox;

import java.util.ArrayList;

public abstract class SearchThread<F> extends Thread {
    private ArrayList<SearchListener<F>> listeners = new ArrayList<SearchListener<F>>();
    private boolean stop=false;
    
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
    
    public abstract SearchData<F> makeSearchData();
}
