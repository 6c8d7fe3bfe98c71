/*
 * Declares ExecuteTask, a field-less singleton Action that can be matched by identity in patterns.
 */
package com.torrotro.platform.satellite

case object ExecuteTask extends Action
