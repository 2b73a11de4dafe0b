/*
 * Declares an unchecked exception with only a message, which may be null.
 */
package com.weldeto.call

class FlutterException(message: String?) : RuntimeException(message)
