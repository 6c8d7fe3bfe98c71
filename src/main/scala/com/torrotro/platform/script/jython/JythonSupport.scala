package com.torrotro.platform.script.jython

import javax.script.ScriptEngine

import org.python.util.PythonInterpreterSupport

trait JythonSupport {
  val engineInstance: ScriptEngine

  /**
   * Runs the script with the given variables, after the sugar's source when this object is a JythonSugarProvider,
   * and returns what the engine returns. The interpreter's thread-local state is cleaned afterwards, also on failure.
   */
  def executeScript(script: ScriptSource, variables: Map[String, Any] = Map()): AnyRef = {
    val bindings = engineInstance.createBindings()
    variables.foreach { case (name, value) => bindings.put(name, value) }
    try {
      this match {
        case sugar: JythonSugarProvider => engineInstance.eval(sugar.source.scriptAsString, bindings)
        case _ =>
      }
      engineInstance.eval(script.scriptAsString, bindings)
    } finally {
      PythonInterpreterSupport.cleanThreadLocal
    }
  }
}
