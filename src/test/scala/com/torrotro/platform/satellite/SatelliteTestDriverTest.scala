package com.torrotro.platform.satellite

import java.io.File
import java.net.ServerSocket
import java.nio.file.Files

import org.testng.Assert.{assertEquals, assertTrue}
import org.testng.annotations.{AfterClass, BeforeClass, Test}

class SatelliteTestDriverTest {
  /**
   * Binding port 0 lets the operating system choose an unused port. The socket is closed before
   * returning, so only the number is kept for a child process to bind.
   */
  def freePort(): String = { val socket = new ServerSocket(0); try socket.getLocalPort.toString finally socket.close() }
  val port = freePort()
  val work = Files.createTempDirectory("satellite")
  val satelliteLog = File.createTempFile("satellite", ".log")
  var satellite: Process = _

  /**
   * Each child JVM uses this JVM's java binary and class path. A 3s ping timeout keeps the runs
   * short that get no answer, such as those in pingAndTaskFailWithoutSatellite.
   */
  def java(main: String, args: String*) = new ProcessBuilder(Seq(s"${System.getProperty("java.home")}/bin/java",
    "-Dsatellite.ping-timeout=3s", "-cp", System.getProperty("java.class.path"), main) ++ args: _*)

  /**
   * Returns the driver's exit code. inheritIO shows the driver's output in the test's console.
   */
  def drive(args: String*): Int =
    java("com.torrotro.platform.satellite.SatelliteTestDriver", args: _*).inheritIO().start().waitFor()

  def logged = Files.readString(satelliteLog.toPath)

  @BeforeClass def startSatellite(): Unit = {
    satellite = java("com.torrotro.satellite.SatelliteStandIn", "127.0.0.1", port, work.toString)
      .redirectErrorStream(true).redirectOutput(satelliteLog).start()
    val deadline = System.currentTimeMillis() + 60000
    while (!logged.contains("listening")) { assertTrue(satellite.isAlive && System.currentTimeMillis() < deadline, logged); Thread.sleep(100) }
  }

  @AfterClass def stopSatellite(): Unit = satellite.destroy()

  @Test def parserRules(): Unit = {
    def parse(args: String*) = SatelliteTestDriver.parser.parse(args, DriverOptions())
    // A bare "ping" parses to the default options, so ping is the default action.
    assertEquals(parse("ping"), Some(DriverOptions()))
    assertEquals(parse("task", "-i", "localhost", "--port", "9000"), Some(DriverOptions("localhost", 9000, ExecuteTask)))
    assertEquals(parse("stream", "--file", "F", "-p", "9000"), Some(DriverOptions(satellitePort = 9000, action = StreamFile, file = "F")))
    // "stream" without --file gives None, so the parser rejects a stream with no file.
    assertEquals(parse("stream"), None)
  }

  @Test def pingAndTaskAnsweredBySatellite(): Unit = {
    assertEquals(drive("ping", "-p", port), 0)
    assertEquals(drive("task", "-p", port), 0)
    assertTrue(logged.contains("is now executing."), logged)
  }

  @Test def pingAndTaskFailWithoutSatellite(): Unit = {
    // A second free port that nothing listens on, so both commands should exit with 1.
    val nobody = freePort()
    assertEquals(drive("ping", "-p", nobody), 1)
    assertEquals(drive("task", "-p", nobody), 1)
  }

  @Test def streamStoresTheFileOnTheSatellite(): Unit = {
    val file = Files.write(Files.createTempFile("upload", ".bin"), Array.tabulate[Byte](100000)(_.toByte))
    assertEquals(drive("stream", "--file", file.toString, "-p", port), 0)
    assertEquals(Files.readAllBytes(work.resolve(file.getFileName)), Files.readAllBytes(file))
    assertEquals(drive("stream", "--file", s"$file.missing", "-p", port), 1)
  }
}
