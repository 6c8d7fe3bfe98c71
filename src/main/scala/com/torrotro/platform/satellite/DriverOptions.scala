/*
 * Parsed command-line settings, defaulting to pinging a satellite on localhost port 8380.
 */
package com.torrotro.platform.satellite

case class DriverOptions(satelliteIp: String = "127.0.0.1",
                         satellitePort: Int = 8380,
                         action: Action = Ping,
                         file: String = "")
