/*
 * Lets a body run against a stream and have it closed afterwards, with implicit conversions
 * wrapping raw streams as ManagedResource. Both using overloads funnel into map, which enters,
 * runs the body and calls onExit with a flag for whether it threw.
 */
package com.torrotro.platform.utils

import java.io.{InputStream, OutputStream}

trait ManagedResource[T] {
  def onEnter(): T

  def onExit(exceptionHappened: Boolean = false ): Unit

  /**
   * Runs block as is, so an exception from close reaches whoever called onExit.
   */
  def attempt(block: => Unit) {
    block
  }

}

class ManagedOutputStream(out: OutputStream) extends ManagedResource[OutputStream] {
  def onEnter() = out

  /**
   * Ignores the flag, so the stream is closed whether or not the body threw.
   */
  def onExit(exceptionHappened: Boolean) {
    attempt {
      out.close()
    }
  }
}

class ManagedInputStream(in: InputStream) extends ManagedResource[InputStream] {
  def onEnter() = in

  def onExit(exceptionHappened: Boolean) {
    attempt {
      in.close()
    }
  }
}

object ResourceManagement {

  implicit def os2managed(out: OutputStream): ManagedResource[OutputStream] = new ManagedOutputStream(out)
  implicit def is2managed(in: InputStream): ManagedResource[InputStream] = new ManagedInputStream(in)

  def using[T](managed: ManagedResource[T])(body: (T) => Unit) {
    map(managed)(body)
  }

  /**
   * Nesting makes managed2 exit before managed1, and body receives the first resource, then the
   * second.
   */
  def using[T, U](managed1: ManagedResource[T], managed2: ManagedResource[U])(body: (T) => (U) => Unit) {
    using(managed1)(r => {
      using(managed2)(s => {
        body(r)(s)
      })
    })
  }

  // Runs body on the entered resource; onExit is called exactly once, flagged when body threw.
  def map[T, A](managed: ManagedResource[T])(body: (T) => (A)): A = {
    val resource: T = managed.onEnter()
    // Keeps the finally block from calling onExit again after the catch already did.
    var exceptionHappened=false
    try {
      body(resource)
    } catch {
      case e: Throwable => exceptionHappened=true; managed.onExit(true); throw e
    } finally {
      // With no argument, this call takes the trait's default of false, which the overrides inherit.
      if( !exceptionHappened )managed.onExit()
    }
  }

}
