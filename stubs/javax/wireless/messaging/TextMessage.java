/*
 * Stand-in for the JSR 120 (Wireless Messaging API) type, which no package registry serves.
 * Only the members that brivevel.SmsPurchaseCanvas calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String text);
}
