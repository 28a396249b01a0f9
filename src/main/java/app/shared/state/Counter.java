/*
 * Holds one process-wide mutable static int counter, starting at zero.
 */
package app.shared.state;

public class Counter {

    public static int count;

}
