/*
 * Requires each implementer to supply a ScriptSource through one abstract member.
 */
package com.torrotro.platform.script.jython

trait JythonSugarProvider {
  def source: ScriptSource
}
