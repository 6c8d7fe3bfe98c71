// Stand-in for the deployment platform's booter, task actor system, settings and satellite locating, and for the
// satellite's protocol paths: only the members that this project calls.
package com.torrotro

package xlplatform.satellite {
  import scala.beans.BeanProperty

  class Satellite(val id: String) {
    @BeanProperty var address: String = _
    @BeanProperty var protocolPort: Int = _
  }
}

package xlplatform.settings {
  import java.util.concurrent.TimeUnit.MILLISECONDS
  import org.apache.pekko.actor.ActorSystem
  import org.apache.pekko.util.Timeout

  case class CommonSettings(system: ActorSystem) {
    object satellite {
      val pingTimeout = Timeout(system.settings.config.getDuration("satellite.ping-timeout").toMillis, MILLISECONDS)
    }
  }
}

package deployit.booter.local {
  import deployit.plugin.api.reflect.DescriptorRegistry
  import xlplatform.satellite.Satellite

  object LocalBooter {
    def boot(): Unit = DescriptorRegistry.register("xl.Satellite", new Satellite(_))
  }
}

package deployit.tasksystem {
  import com.typesafe.config.ConfigFactory
  import org.apache.pekko.actor.ActorSystem

  object TaskActorSystem {
    lazy val actorSystem: ActorSystem = ActorSystem("task-sys", ConfigFactory.load("satellite"))
  }
}

package deployit.engine.tasker.satellite {
  import org.apache.pekko.actor.ActorPath
  import xlplatform.satellite.Satellite

  case class ActorLocator(satellite: Satellite) {
    def locate(path: String): ActorPath =
      ActorPath.fromString(s"pekko://satellite@${satellite.getAddress}:${satellite.getProtocolPort}$path")
  }
}

package satellite.protocol {
  object Paths {
    val ping = "/user/ping"
    val upload = "/user/upload"
    val tasks = "/user/tasks"
  }
}

package satellite.future {
  import scala.concurrent.{Await, Future}
  import scala.concurrent.duration.Duration

  trait AwaitForever {
    def blockOrThrow[T](future: Future[T]): T = Await.result(future, Duration.Inf)
  }
}
