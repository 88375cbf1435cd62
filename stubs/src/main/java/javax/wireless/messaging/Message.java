/*
 * Stand-in for the Wireless Messaging API (JSR 120) that the phone provides: a message to send.
 */
package javax.wireless.messaging;

public interface Message {
}
