/*
 * TestNG calls this listener around each invocation. It starts a rule object before a test's first
 * before-method or test method runs, and stops it once that test's after-method phase ends. The
 * rule is read by reflection from a public field annotated with TestNGRule on the test instance. A
 * flag shared across invocations pairs each start with one stop.
 */
package com.torrotro.platform.test.testng;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import org.testng.IInvokedMethod;
import org.testng.IInvokedMethodListener;
import org.testng.ITestClass;
import org.testng.ITestNGMethod;
import org.testng.ITestResult;
import org.testng.TestNGException;

public class RuleListener implements IInvokedMethodListener {
    /**
     * Set on start and cleared on stop, so later before-methods don't restart the rule and a stop
     * only follows a start.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    @Override
    public void beforeInvocation(IInvokedMethod method, ITestResult testResult) {
        // getAndSet checks and claims the flag in one atomic step, so only the first qualifying
        // invocation starts the rule.
        if (shouldStart(method) && !initialized.getAndSet(true)) {
            findAndStartRule(method);
        }
    }

    @Override
    public void afterInvocation(IInvokedMethod method, ITestResult testResult) {
        if (shouldStop(method) && initialized.getAndSet(false)){
            findAndStopRule(method);
        }
    }

    private boolean shouldStart(IInvokedMethod method) {
        return method.isTestMethod() || method.getTestMethod().isBeforeMethodConfiguration();
    }

    private boolean shouldStop(IInvokedMethod method) {
        ITestClass testClass = method.getTestMethod().getTestClass();

        //If there are no AfterMethod methods then after first test method is called, the rule is stopped
        if (testClass.getAfterTestMethods().length == 0 && method.isTestMethod()) return true;
        //If there are AfterMethod methods then rule is stopped after the last AfterMethod is executed
        if (testClass.getAfterTestMethods().length > 0) {
            ITestNGMethod[] afterTestMethods = testClass.getAfterTestMethods();
            // Only the last listed after-method stops the rule; with two after-methods, the first
            // leaves it running.
            return method.getTestMethod().equals(afterTestMethods[afterTestMethods.length-1]);
        }
        // Reached for a before-method on a class with no after-methods, which keeps the rule
        // running.
        return false;
    }

    private void findAndStopRule(IInvokedMethod method) {
        RuleBase rule = getRule(method);
        if (rule != null) rule.stop();
    }

    private void findAndStartRule(IInvokedMethod method) {
        RuleBase rule = getRule(method);
        if (rule != null) rule.start();
    }

    private RuleBase getRule(IInvokedMethod method) {
        Field ruleField = findRuleField(method);
        if (ruleField == null) return null;
        try {
            // Reads the field from the current test instance; a value of another type fails the
            // cast.
            return (RuleBase) ruleField.get(method.getTestMethod().getInstance());
        } catch (IllegalAccessException e) {
            throw new TestNGException(e);
        }
    }

    private Field findRuleField(IInvokedMethod method) {
        Class<?> realClass = method.getTestMethod().getRealClass();
        // getFields sees only public fields, inherited ones included, and the first annotated one
        // wins.
        for (Field field : realClass.getFields()) {
            if (field.isAnnotationPresent(TestNGRule.class)) return field;
        }
        return null;
    }
}
