/*
 * Supplies the engineInstance required by JythonSupport with the engine returned by
 * DeployJythonScriptEngineHolder.
 */
package com.torrotro.platform.script.jython

import javax.script.ScriptEngine

import ai.digital.deploy.jython.script.engine.DeployJythonScriptEngineHolder

trait DeployJythonSupport extends JythonSupport {
  /**
   * Because this is a val, the holder is called once per instance, while the instance is being
   * constructed.
   */
  override val engineInstance: ScriptEngine = DeployJythonScriptEngineHolder.getDeployJythonScriptEngine
}
