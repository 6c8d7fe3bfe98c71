/*
 * Command-line tool that parses options with scopt, runs one check against a satellite and turns
 * the outcome into a process exit code. main boots LocalBooter before dispatching, ahead of any
 * DescriptorRegistry lookup. Each check builds a satellite descriptor from the ip and port, asks
 * an actor in the shared task actor system and blocks on the reply with blockOrThrow. Only a
 * successful reply exits 0, a failed check exits 1, and bad arguments exit 2.
 */
package com.torrotro.platform.satellite

import java.io.File
import java.util.UUID

import org.apache.pekko.pattern.ask
import com.google.common.base.Strings.isNullOrEmpty
import com.torrotro.deployit.booter.local.LocalBooter
import com.torrotro.deployit.engine.tasker.satellite.ActorLocator
import com.torrotro.deployit.plugin.api.flow.StepExitCode
import com.torrotro.deployit.plugin.api.reflect.DescriptorRegistry
import com.torrotro.deployit.plugin.satellite.UploadTaskSupervisor.Protocol.{FileToUpload, UploadConfig, UploadFilesTask, UploadTaskFinished}
import com.torrotro.deployit.plugin.satellite.{Pinger, PluginLocalFile, SatelliteAddress, StreamingSupervisor}
import com.torrotro.deployit.tasksystem.TaskActorSystem
import com.torrotro.platform.satellite.steps.TestStep
import com.torrotro.satellite.future.AwaitForever
import com.torrotro.satellite.protocol.Paths
import com.torrotro.xlplatform.satellite.Satellite
import com.torrotro.xlplatform.settings.CommonSettings

import scala.concurrent.duration._
import org.apache.pekko.util.Timeout
import scopt.OptionParser

object SatelliteTestDriver extends AwaitForever {

  /**
   * Each option folds into a DriverOptions through copy, and the last subcommand given sets
   * action. Options that are left out keep the defaults from DriverOptions.
   */
  val parser: OptionParser[DriverOptions] = new scopt.OptionParser[DriverOptions]("satellite-test") {

    opt[String]('i', "ip") action { (ip, c) =>
      c.copy(satelliteIp = ip)
    }

    opt[Int]('p', "port") action { (port, c) =>
      c.copy(satellitePort = port)
    }

    cmd("ping") action { (_, c) =>
      c.copy(action = Ping)
    }

    cmd("task") action { (_, c) =>
      c.copy(action = ExecuteTask)
    }

    cmd("stream") action { (_, c) =>
      c.copy(action = StreamFile)
    } children {
      opt[String]("file") action { (f, c) =>
        c.copy(file = f)
      }
      // Runs on the final config, and the action test limits the rule to stream; for example,
      // "stream" without --file fails parsing, so main exits 2.
      checkConfig { c =>
        if (c.action == StreamFile && isNullOrEmpty(c.file)) failure("'file' is required") else success
      }
    }
  }

  def ping(options: DriverOptions): Unit = {
    implicit val system = TaskActorSystem.actorSystem
    import system.dispatcher
    val satelliteSettings = CommonSettings(system).satellite
    // Sets the ask timeout to 1.5 times the Pinger's own timeout, so 10 s becomes 15 s and the
    // Pinger can report before the ask expires. The cast requires pingTimeout to be finite.
    implicit val timeout: Timeout = Timeout((satelliteSettings.pingTimeout.duration * 1.5).asInstanceOf[FiniteDuration])

    val locate = ActorLocator(Satellite(options.satelliteIp, options.satellitePort)).locate(Paths.ping)
    val pingerRef = system.actorOf(Pinger.props(new LoggingExecutionContext(), satelliteSettings.pingTimeout.duration, SatelliteAddress("satellite", options.satelliteIp, options.satellitePort)))
    val future = (pingerRef ? Pinger.Start(locate)).mapTo[StepExitCode]

    // PAUSE and RETRY count as failure. This ask has no recover, so a failed or timed-out ask is
    // left to blockOrThrow rather than mapped to exit 1.
    blockOrThrow(future) match {
      case StepExitCode.SUCCESS => System.exit(0)
      case StepExitCode.FAIL => System.exit(1)
      case StepExitCode.PAUSE => System.exit(1)
      case StepExitCode.RETRY => System.exit(1)
    }
  }

  def executeTask(options: DriverOptions): Unit = {
    implicit val system = TaskActorSystem.actorSystem
    import system.dispatcher
    // A missing satellite fails the ask within the ping timeout, so the driver never hangs.
    implicit val timeout: Timeout = CommonSettings(system).satellite.pingTimeout
    val ctx = new LoggingExecutionContext
    val tasks = system.actorSelection(ActorLocator(Satellite(options.satelliteIp, options.satellitePort)).locate(Paths.tasks))
    // recover logs any failure and turns it into FAIL, whether the ask timed out or the reply was
    // not a StepExitCode. As a result, the match below only ever sees exit codes.
    val future = (tasks ? new TestStep).mapTo[StepExitCode].recover {
      case e => ctx.logError(s"The satellite did not run the task: $e"); StepExitCode.FAIL
    }

    blockOrThrow(future) match {
      case StepExitCode.SUCCESS => System.exit(0)
      case _ => System.exit(1)
    }
  }

  def sendFile(options: DriverOptions): Unit = {
    implicit val system = TaskActorSystem.actorSystem
    // An upload may take long, so the ask waits up to a day instead of a short timeout.
    implicit val noTimeout = Timeout(1 day)
    implicit val ctx = new LoggingExecutionContext
    import system.dispatcher
    val supervisor = system.actorOf(StreamingSupervisor.props())
    val config = UploadConfig(UUID.randomUUID().toString,
      ctx,
      ActorLocator(Satellite(options.satelliteIp, options.satellitePort)),
      SatelliteAddress("satellite", options.satelliteIp, options.satellitePort))
    // The path serves both as the upload name and as the local file to read, so each run sends
    // exactly one file.
    val task = UploadFilesTask(config, files = Seq(FileToUpload(options.file, PluginLocalFile(new File(options.file)))))
    val uploadF = (supervisor ? task).mapTo[UploadTaskFinished]
    // None in UploadTaskFinished means success. Some(cause) is logged before exiting 1.
    blockOrThrow(uploadF) match {
      case UploadTaskFinished(None) => ctx.logOutput("Upload Task finished successfully!"); System.exit(0)
      case UploadTaskFinished(Some(cause)) => ctx.logError(cause); System.exit(1)
    }
  }

  /**
   * Creates a registry instance of xl.Satellite, using the host as both its name and its address,
   * and the port as its protocol port. It depends on main having booted LocalBooter first.
   */
  def Satellite(name: String, port: Int): Satellite = {
    val satellite = DescriptorRegistry.getDescriptor("xl.Satellite").newInstance(name).asInstanceOf[Satellite]
    satellite.setAddress(name)
    satellite.setProtocolPort(port)
    satellite
  }

  def main(args: Array[String]): Unit = {
    // Parsing starts from the defaults in DriverOptions. None means the arguments were rejected,
    // and its exit code 2 is kept apart from the check-failure code 1.
    parser.parse(args, DriverOptions()) match {
      case None => System.exit(2)
      case Some(config) =>
        LocalBooter.boot()
        config.action match {
          case Ping => ping(config)
          case StreamFile => sendFile(config)
          case ExecuteTask => executeTask(config)
        }

    }
  }
}
