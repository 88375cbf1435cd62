package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsSender {
    /**
     * Sends a text message to the given number; returns whether it was
     * sent.
     */
    public static boolean sendSms(String msg, String destination) {
        MessageConnection conn = null;
        TextMessage message;

        // Any failure while opening or sending gives false; the error is dropped and the
        // connection is closed either way.
        try {
            // Open connection and create message
            conn = (MessageConnection)Connector.open("sms://" + destination);
            message = (TextMessage)conn.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(msg);

            // Send message
            conn.send(message);
            return true;

        } catch (Exception error) {
        } finally {
            try {
                if (conn != null)
                    conn.close();
            } catch (Exception error) {
            }
        }

        return false;
    }
}
