/*
 * Checks ResourceManagement's loan helpers with streams that only record their name in a shared
 * list when closed. map returns the body's result and closes afterwards. using rethrows the body's
 * own exception after one close, and with two resources it closes the second first.
 */
package com.torrotro.platform.utils

import java.io.ByteArrayInputStream

import scala.collection.mutable.ListBuffer

import com.torrotro.platform.utils.ResourceManagement._
import org.testng.Assert.{assertEquals, assertSame, fail}
import org.testng.annotations.{BeforeMethod, Test}

class ResourceManagementTest {
  val closed = ListBuffer[String]()

  class Stream(name: String) extends ByteArrayInputStream("abc".getBytes) {
    override def close(): Unit = closed += name
  }

  /**
   * TestNG runs all of the class's tests on one instance, so the shared list is cleared before
   * each test.
   */
  @BeforeMethod def forgetClosedStreams(): Unit = closed.clear()

  @Test def mapClosesTheStreamAfterTheBody(): Unit = {
    // The assertion inside the body shows that nothing is closed while it runs. read returns 'a',
    // which is 97.
    assertEquals(map(new Stream("in")) { in => assertEquals(closed, Nil); in.read() }, 'a'.toInt)
    assertEquals(closed, List("in"))
  }

  @Test def failingBodyClosesOnceAndRethrows(): Unit = {
    val failure = new IllegalStateException("body failed")
    try {
      using(new Stream("in")) { _ => throw failure }
      fail("no exception")
    } catch {
      case e: IllegalStateException => assertSame(e, failure)
    }
    assertEquals(closed, List("in"))
  }

  @Test def twoResourcesCloseSecondFirst(): Unit = {
    using(new Stream("first"), new Stream("second")) { first => second => first.read(); second.read() }
    assertEquals(closed, List("second", "first"))
  }
}
