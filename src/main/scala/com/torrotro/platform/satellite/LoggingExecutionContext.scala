/*
 * Forwards a deployment flow's plain output and error messages to the SLF4J logger from grizzled's
 * Logging trait, with output at info level and errors at error level, so a step can run outside
 * the full platform.
 */
package com.torrotro.platform.satellite

import com.torrotro.deployit.plugin.api.flow.{ExecutionContext, ITask}
import com.torrotro.deployit.plugin.api.inspection.InspectionContext
import com.torrotro.deployit.plugin.api.services.Repository
import grizzled.slf4j.Logging

class LoggingExecutionContext extends ExecutionContext with Logging {
  override def logOutput(output: String) {
    logger.info(output)
  }

  override def getTask(): ITask = ???

  override def logError(error: String) {
    logger.error(error)
  }

  /**
   * Passing the throwable to the logger keeps its stack trace with the message.
   */
  override def logError(error: String, t: Throwable) {
    logger.error(error, t)
  }

  override def getAttribute(name: String): AnyRef = ???

  override def getInspectionContext(): InspectionContext = ???

  override def setAttribute(name: String, value: scala.Any): Unit = ???

  override def getRepository(): Repository = ???
}
