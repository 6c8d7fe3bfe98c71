/*
 * A minimal step that, when executed, writes one line naming itself to the context's output and
 * then reports success.
 */
package com.torrotro.platform.satellite.steps

import com.torrotro.deployit.plugin.api.flow.{ExecutionContext, Step, StepExitCode}

class TestStep extends Step {
  override def getOrder(): Int = 50

  override def execute(ctx: ExecutionContext): StepExitCode = {
    ctx.logOutput(s"$this is now executing.")
    StepExitCode.SUCCESS
  }

  override def getDescription() = "Test Step"

}
