/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.b.c.ws;

public class WsChannelPlaceholder {

}
