package blackbox;

/**
   Simple interface for listening to search threads.
   
*/
public interface SearchListener<F> {
    //invoked when a search is completed
    void report(SearchData<F> data);
}
