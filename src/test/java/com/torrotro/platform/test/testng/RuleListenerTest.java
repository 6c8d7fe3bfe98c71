/*
 * Runs each sample class through its own TestNG instance with RuleListener attached, then checks
 * the shared call log. The assertions expect the rule to start before any before-method and to
 * stop after the after-method (or after the test when there is none), once per test method.
 */
package com.torrotro.platform.test.testng;

import static org.testng.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.testng.TestNG;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class RuleListenerTest {
    /**
     * Static log that the Recorder and the sample methods append to in call order; run clears it
     * so each check sees one run only.
     */
    static final List<String> calls = new ArrayList<>();

    public static class Recorder extends RuleBase {
        public void start() { calls.add("start"); }
        public void stop() { calls.add("stop"); }
    }

    public static class WithAfterMethod {
        @TestNGRule public RuleBase rule = new Recorder();
        @BeforeMethod public void before() { calls.add("before"); }
        @Test public void a() { calls.add("a"); }
        @Test public void b() { calls.add("b"); }
        @AfterMethod public void after() { calls.add("after"); }
    }

    public static class WithoutAfterMethod {
        @TestNGRule public RuleBase rule = new Recorder();
        @Test public void a() { calls.add("a"); }
        @Test public void b() { calls.add("b"); }
    }

    private List<String> run(Class<?> sample) {
        calls.clear();
        // Passing false leaves out TestNG's default listeners.
        TestNG testng = new TestNG(false);
        testng.setTestClasses(new Class[] {sample});
        testng.addListener(new RuleListener());
        testng.run();
        // Returns the shared list itself, so a later run would clear and overwrite it.
        return calls;
    }

    @Test
    public void ruleWrapsEachTestWithItsBeforeAndAfterMethods() {
        assertEquals(run(WithAfterMethod.class),
            Arrays.asList("start", "before", "a", "after", "stop", "start", "before", "b", "after", "stop"));
    }

    @Test
    public void ruleStopsAfterTheTestWhenThereIsNoAfterMethod() {
        // With no after-method, stop follows the test method directly.
        assertEquals(run(WithoutAfterMethod.class), Arrays.asList("start", "a", "stop", "start", "b", "stop"));
    }
}
