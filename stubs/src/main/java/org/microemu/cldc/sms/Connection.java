/*
 * Stand-in for the phone's SMS radio. MicroEmulator's Connector.open("sms://N") loads this class
 * by its name; send refuses an empty or non-numeric number and otherwise prints one line
 * "SMS to N: TEXT" instead of sending.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    private String number;

    public javax.microedition.io.Connection open(String name) throws IOException {
        number = name.substring(name.indexOf("://") + 3);
        return this;
    }

    /**
     * Ignores the type, unlike JSR 120: even "binary" gives a TextMessage here.
     */
    public Message newMessage(String type) {
        return new TextMessage() {
            private String text;

            public void setPayloadText(String data) {
                text = data;
            }

            public String getPayloadText() {
                return text;
            }
        };
    }

    public void send(Message msg) throws IOException {
        if (number.length() == 0) {
            throw new IOException("No number");
        }
        for (int i = 0; i < number.length(); i++) {
            if (!Character.isDigit(number.charAt(i))) {
                throw new IOException("Not a number: " + number);
            }
        }
        System.out.println("SMS to " + number + ": " + ((TextMessage) msg).getPayloadText());
    }

    public void close() {
    }
}
