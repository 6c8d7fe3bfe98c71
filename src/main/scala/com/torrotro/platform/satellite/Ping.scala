/*
 * Declares Ping, a field-less singleton Action with generated equality, hashCode and toString.
 */
package com.torrotro.platform.satellite

case object Ping extends Action
