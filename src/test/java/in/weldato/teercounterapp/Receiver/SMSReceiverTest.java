/*
 * Checks that the SMS receiver turns an incoming SMS broadcast into a local "otp_delivered"
 * broadcast only when both the sender and an all-digit code match. sms() builds a raw SMS-DELIVER
 * PDU by hand and wraps it in the system SMS_RECEIVED intent. The test sends three such intents to
 * the app, lets the main looper run them, and compares the OTPs its local listener collected.
 */
package in.weldato.teercounterapp.Receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.android.internal.telephony.GsmAlphabet;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SMSReceiverTest {

    /** The broadcast the phone sends for an SMS from sender (alphanumeric) with the given text. */
    public static Intent sms(String sender, String body) throws Exception {
        // stringToGsm7BitPacked puts the septet count in byte 0, ahead of the packed bytes. The
        // address copy below skips that byte, while the text keeps it as the user-data length. A
        // 6-letter sender is 6 septets, which pack into 6 bytes, so the array holds 7.
        byte[] address = GsmAlphabet.stringToGsm7BitPacked(sender);
        byte[] text = GsmAlphabet.stringToGsm7BitPacked(body);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER
        // The address length counts semi-octets of the packed bytes, not characters, so 7 array
        // bytes give (7 - 1) * 2 = 12.
        pdu.write((address.length - 1) * 2); // address length in semi-octets
        pdu.write(0xD0); // alphanumeric address
        pdu.write(address, 1, address.length - 1);
        pdu.write(0x00); // protocol id
        pdu.write(0x00); // GSM 7-bit text
        pdu.write(new byte[]{0x62, 0x21, 0x61, 0x21, 0x43, 0x65, 0x00}, 0, 7); // time stamp
        pdu.write(text, 0, text.length); // length in septets, then the packed text
        return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu.toByteArray()});
    }

    @Test
    public void onlyAnAllDigitOtpFromTeercrIsPassedOn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        final List<String> otps = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                otps.add(intent.getStringExtra("OTP"));
            }
        }, new IntentFilter("otp_delivered"));

        app.sendBroadcast(sms("BANKXY", "OTP 123456 is your code"));
        app.sendBroadcast(sms("AD-TEERCR", "OTP 12a456 is your code"));
        app.sendBroadcast(sms("AD-TEERCR", "OTP 654321 is your code"));
        // sendBroadcast only queues the deliveries. Idling the main looper runs the receivers, and
        // the local re-broadcasts they post, before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> expected = new ArrayList<>();
        expected.add("654321");
        // Only the last message passes: the first has a different sender and the second has a
        // letter in its code.
        assertEquals(expected, otps);
    }
}
