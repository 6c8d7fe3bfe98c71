/*
 * Exposes one helper that calls remove on PythonInterpreter.threadLocals, from within that class's
 * package.
 */
package org.python.util

object PythonInterpreterSupport {
  /**
   * This has a side effect even though it is declared without parentheses.
   */
  def cleanThreadLocal = {
    PythonInterpreter.threadLocals.remove
  }
}
