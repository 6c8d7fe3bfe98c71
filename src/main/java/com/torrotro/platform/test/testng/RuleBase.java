package com.torrotro.platform.test.testng;

/**
 * A rule that {@link RuleListener} starts before each test's first before-method or test method and stops after it.
 */
public abstract class RuleBase {
    public abstract void start();

    public abstract void stop();
}
