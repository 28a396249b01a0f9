/*
 * Returns the current value of the static Counter.count field.
 */
package app.counter;

import app.shared.state.Counter;

public class CounterReader {
    
    public int getCount(){
        return Counter.count;
    }
    
}
