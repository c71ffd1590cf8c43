/*
 * Stand-in for the premium-rate SMS billing gateway: MicroEmulator's Connector opens "sms://..."
 * through this class. It hands out text messages and answers unpaid: send() always throws an
 * IOException, unless a test's own call to accept(true) has switched it.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

    private static boolean accepting;

    /** For tests only: no start, setting or other class calls this. */
    public static synchronized void accept(boolean paid) {
        accepting = paid;
    }

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        return this;
    }

    public Message newMessage(String type) {
        return new TextMessage() {
            public void setAddress(String address) {
            }

            public void setPayloadText(String text) {
            }
        };
    }

    /** Reads the switch under accept's lock, since the game sends from a thread of its own. */
    public void send(Message message) throws IOException {
        synchronized (Connection.class) {
            if (!accepting) {
                throw new IOException("billing stand-in: not paid");
            }
        }
    }

    public void close() {
    }
}
