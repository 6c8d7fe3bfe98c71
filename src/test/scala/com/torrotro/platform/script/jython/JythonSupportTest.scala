/*
 * Checks that executeScript evaluates the sugar provider's source before the script, so the script
 * can call the double function it defines on the caller's variable (21 gives 42). Also checks that
 * a syntax error reaches the caller as the engine's ScriptException.
 */
package com.torrotro.platform.script.jython

import javax.script.ScriptException

import org.testng.Assert.assertEquals
import org.testng.annotations.Test

class JythonSupportTest {
  object Scripts extends DeployJythonSupport with JythonSugarProvider {
    def source = ScriptSource("def double(x):\n    return x * 2\n")
  }

  @Test def scriptCallsTheSugarOnTheCallersVariable(): Unit =
    assertEquals(Scripts.executeScript(ScriptSource("double(n)"), Map("n" -> 21)), 42)

  @Test(expectedExceptions = Array(classOf[ScriptException]))
  def syntaxErrorFailsWithTheEnginesError(): Unit = Scripts.executeScript(ScriptSource("double(("))
}
