/*
 * Backward search seeded from the goal history's own backward moves instead of a single target
 * row. A result counts as valid only when the base checks pass and the goal history matches it.
 * main loads a box from a file, parses the history argument, exits on a parse error, optionally
 * turns on debug output and then runs the shared searchTest loop.
 */
package blackbox;

import java.io.File;
import java.io.IOException;
import java.util.Set;

public class BackHistSearcher extends BackRowSearcher {
    private StimulusHistory goal;

    public BackHistSearcher(BlackBox box, StimulusHistory goal) {
        super(box);
        this.goal = goal;

        BackMoves backs = goal.backwards();
        // Preferred rows are used as starters when there are any, otherwise every permitted row;
        // if both sets are empty nothing is enqueued and canExpand is false from the start.
        Set<Integer> starterPool = backs.allPreferred().size() > 0 ?
            backs.allPreferred() :
            backs.allPermitted();
        for (Integer i : starterPool) {
            enqueueStarter(i);
        }
    }

    public StimulusHistory goal() { return goal; }

    public boolean hasValidLast() {
        // super.last() is checked on purpose, so a subclass that overrides last() to extend the
        // sequence is still judged on the sequence the search actually built.
        return super.hasValidLast() &&
            goal().matches(super.last());
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.out.println("Usage: BackHistSearcher blackbox.yml stimulusHistory [-showall]");
            System.exit(1);
        }
        BlackBox box = BlackBox.makeFrom(new File(args[0]));
        StimulusHistory h = box.parseHistory(args[1]);
        if (h.isError()) {
            System.out.println(h);
            System.exit(1); // error
        }

        BackHistSearcher bhs = new BackHistSearcher(box, h);
        if (args.length >= 3 && args[2].equals("-showall")) {
            // debug() sets a static flag, so it turns on output for every searcher, not just this
            // one.
            bhs.debug();
            System.out.print("Arguments:");
            for (String s : args) {
                System.out.print(" " + s);
            }
            System.out.println();
        }

        BackRowSearcher.searchTest(bhs);
    }

    

}
