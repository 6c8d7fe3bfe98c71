/*
 * Marker type for the driver's command; main dispatches on its values.
 */
package com.torrotro.platform.satellite

trait Action
