// Stand-in for the deployment platform's satellite plugin: pinging a satellite and uploading files to it.
package com.torrotro.deployit.plugin.satellite

import java.io.File
import java.nio.file.Files

import scala.concurrent.Future
import scala.concurrent.duration._

import com.torrotro.deployit.engine.tasker.satellite.ActorLocator
import com.torrotro.deployit.plugin.api.flow.{ExecutionContext, StepExitCode}
import com.torrotro.satellite.protocol.Paths
import org.apache.pekko.actor.{Actor, ActorPath, Props}
import org.apache.pekko.pattern.{ask, pipe}
import org.apache.pekko.util.Timeout

case class SatelliteAddress(name: String, host: String, port: Int)

case class PluginLocalFile(file: File)

object Pinger {
  case class Start(located: ActorPath)

  def props(ctx: ExecutionContext, timeout: FiniteDuration, address: SatelliteAddress): Props =
    Props(new Pinger(ctx, timeout, address))
}

/** Pings the satellite once and answers SUCCESS when it answers within the timeout, FAIL otherwise. */
class Pinger(ctx: ExecutionContext, timeout: FiniteDuration, address: SatelliteAddress) extends Actor {
  import context.dispatcher

  def receive = {
    case Pinger.Start(located) =>
      context.actorSelection(located).ask("ping")(Timeout(timeout)).map { _ =>
        ctx.logOutput(s"Satellite $address answered the ping")
        StepExitCode.SUCCESS
      }.recover { case e =>
        ctx.logError(s"Satellite $address did not answer the ping within $timeout: $e")
        StepExitCode.FAIL
      }.pipeTo(sender())
  }
}

object UploadTaskSupervisor {
  object Protocol {
    case class FileToUpload(name: String, file: PluginLocalFile)
    case class UploadConfig(taskId: String, ctx: ExecutionContext, locator: ActorLocator, address: SatelliteAddress)
    case class UploadFilesTask(config: UploadConfig, files: Seq[FileToUpload])
    case class UploadTaskFinished(error: Option[String])
  }
}

object StreamingSupervisor {
  def props(): Props = Props(new StreamingSupervisor)
}

/**
 * Sends each file's name and content to the satellite's upload actor and answers UploadTaskFinished(None) once the
 * satellite confirmed every file, or UploadTaskFinished(Some(reason)) on the first failure.
 */
class StreamingSupervisor extends Actor {
  import UploadTaskSupervisor.Protocol._
  import context.dispatcher
  implicit val timeout: Timeout = Timeout(1.minute)

  def receive = {
    case UploadFilesTask(config, files) =>
      val uploader = context.actorSelection(config.locator.locate(Paths.upload))
      Future.traverse(files) { file =>
        Future(Files.readAllBytes(file.file.file.toPath)).flatMap(uploader ? (file.name, _)).map { stored =>
          config.ctx.logOutput(s"Uploaded ${file.name} to ${config.address} as $stored")
        }
      }.map(_ => UploadTaskFinished(None)).recover { case e =>
        UploadTaskFinished(Some(s"Upload task ${config.taskId} failed: $e"))
      }.pipeTo(sender())
  }
}
