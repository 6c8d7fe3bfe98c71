/*
 * Declares StreamFile, a singleton Action value carrying no data and usable as a match case.
 */
package com.torrotro.platform.satellite

case object StreamFile extends Action
