package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.counter.CounterReader;
import app.counter.ops.CounterWriter;
import app.util.GeoDistance;
import app.util.ReflectionCaller;

public class AppUtilTest {

    @Test
    public void haversineMetersGivesOneDegreeOfLatitudeInWholeMetres() {
        // One degree along a meridian is 2*pi*6371.393 km / 360.
        assertEquals(111202.0, GeoDistance.haversineMeters(30.0, 120.0, 31.0, 120.0), 0.0);
        assertEquals(0.0, GeoDistance.haversineMeters(30.0, 120.0, 30.0, 120.0), 0.0);
    }

    @Test
    public void counterStartsOnceAndResets() {
        CounterWriter writer = new CounterWriter();
        CounterReader reader = new CounterReader();
        writer.reset();
        assertEquals(0, reader.getCount());
        writer.ensureStarted();
        writer.ensureStarted();
        assertEquals(1, reader.getCount());
        writer.reset();
        assertEquals(0, reader.getCount());
    }

    @Test
    public void reflectionCallerInvokesByNameWithAndWithoutArgument() throws Exception {
        assertEquals("abc", ReflectionCaller.invokeMethod("java.lang.String", "concat", "abc"));
        assertEquals(Boolean.TRUE, ReflectionCaller.invokeMethod("java.lang.String", "isEmpty", null));
        try {
            ReflectionCaller.invokeMethod("java.lang.String", "noSuchMethod", null);
            throw new AssertionError("a missing method must fail");
        } catch (NoSuchMethodException expected) {
            assertTrue(expected.getMessage().contains("noSuchMethod"));
        }
    }
}
