package blackbox;

import java.util.ArrayList;

/**
 * Runs a BackRowSearcher in its own thread until it has found the number of valid sequences
 * sought, can expand no further, or is terminated; then reports the sequences found.
 */
public class GeneratorThread extends Thread {
    private BackRowSearcher searcher;
    private int numSought;
    private int numAttempts = 0;
    /**
     * volatile so that terminate, called from another thread, is seen by the loop in run.
     */
    private volatile boolean stop = false;
    private ArrayList<StimulusSeq> found = new ArrayList<StimulusSeq>();
    private ArrayList<GeneratorThreadListener> listeners = new ArrayList<GeneratorThreadListener>();

    public GeneratorThread(BackRowSearcher searcher, int numSought) {
        this.searcher = searcher;
        this.numSought = numSought;
    }

    public void addGeneratorThreadListener(GeneratorThreadListener listener) {
        listeners.add(listener);
    }

    public void run() {
        // A numSought of zero or less sends an empty report without expanding anything.
        while (!stop && found.size() < numSought && searcher.canExpand()) {
            searcher.expandNext();
            numAttempts++;
            if (searcher.hasValidLast()) {
                // found is locked because sendReport may copy it from another thread while run
                // adds to it.
                synchronized (found) {
                    found.add(searcher.last());
                }
            }
        }
        // Reached on every exit from the loop, including after terminate, so listeners always get
        // a report.
        sendReport();
    }

    /**
     * Only sets a flag; run stops after the current step and still sends its report.
     */
    public void terminate() {
        stop = true;
    }

    public int getNumAttempts() {
        return numAttempts;
    }

    /**
     * Gives every listener the sequences found so far.
     */
    public void sendReport() {
        ArrayList<StimulusSeq> soFar;
        synchronized (found) {
            // Listeners get a copy, so they never see later additions and run without holding the
            // lock.
            soFar = new ArrayList<StimulusSeq>(found);
        }
        for (GeneratorThreadListener listener : listeners) {
            listener.reportFromGenerator(soFar);
        }
    }
}
