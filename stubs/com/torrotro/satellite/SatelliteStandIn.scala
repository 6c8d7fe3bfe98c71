// Stand-in for the satellite, the server that runs deployment work on its machine: a program that answers pings,
// stores uploaded files in a work folder and executes the steps it is sent.
// Arguments: host (127.0.0.1), port (8380), work folder (satellite-work).
package com.torrotro.satellite

import java.io.File
import java.nio.file.{Files, Path}

import com.torrotro.deployit.plugin.api.flow.Step
import com.torrotro.platform.satellite.LoggingExecutionContext
import com.torrotro.satellite.protocol.Paths
import com.typesafe.config.ConfigFactory
import org.apache.pekko.actor.{Actor, ActorSystem, Props, Status}

object SatelliteStandIn {
  def main(args: Array[String]): Unit = {
    val Seq(host, port, work) = Seq("127.0.0.1", "8380", "satellite-work").zipWithIndex.map {
      case (default, i) => args.lift(i).getOrElse(default)
    }
    val folder = Files.createDirectories(new File(work).toPath)
    val system = ActorSystem("satellite", ConfigFactory
      .parseString(s"""pekko.remote.artery.canonical { hostname = "$host", port = $port }""")
      .withFallback(ConfigFactory.load("satellite")))
    def serve(path: String, props: Props) = system.actorOf(props, path.stripPrefix("/user/"))
    serve(Paths.ping, Props(new Actor { def receive = { case ping => sender() ! ping } }))
    serve(Paths.upload, Props(new Uploads(folder)))
    serve(Paths.tasks, Props(new Actor { def receive = { case step: Step => sender() ! step.execute(new LoggingExecutionContext) } }))
    println(s"Satellite listening on $host:$port, storing uploads in $folder")
  }
}

/** Writes each uploaded (name, content) under the folder by the name's last part and answers where it stored it. */
class Uploads(folder: Path) extends Actor {
  def receive = {
    case (name: String, content: Array[Byte]) =>
      sender() ! (try {
        val stored = Files.write(folder.resolve(new File(name).getName), content)
        println(s"Stored $stored")
        stored.toString
      } catch { case e: Exception => Status.Failure(e) })
  }
}
