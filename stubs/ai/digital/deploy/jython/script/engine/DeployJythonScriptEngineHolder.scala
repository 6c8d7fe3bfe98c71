// Stand-in for the deployment platform's holder of its Jython script engine: hands on to Jython's own JSR-223 engine.
package ai.digital.deploy.jython.script.engine

import javax.script.{ScriptEngine, ScriptEngineManager}

object DeployJythonScriptEngineHolder {
  def getDeployJythonScriptEngine: ScriptEngine = new ScriptEngineManager().getEngineByName("python")
}
