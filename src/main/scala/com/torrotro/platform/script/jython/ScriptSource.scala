package com.torrotro.platform.script.jython

/**
 * The text of a script that a JythonSupport runs.
 */
case class ScriptSource(scriptAsString: String)
