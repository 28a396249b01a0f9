/*
 * Changes the static Counter.count field that CounterReader reads.
 */
package app.counter.ops;

import app.shared.state.Counter;

public class CounterWriter {
    
    public void ensureStarted(){
        // Moves only 0 to 1; any other value is left unchanged.
        if (Counter.count==0) Counter.count++;
    }

    public void reset(){
        Counter.count=0;
    }
    
}
