/*
 * Watches incoming SMS for a one-time password from a sender whose address contains TEERCR in any
 * case, and forwards it inside the app. Each PDU in the broadcast is decoded and checked against
 * the sender, and its body is passed to extractOtp. A six-character result is sent as the local
 * broadcast "otp_delivered", with the code in the "OTP" extra.
 */
package in.weldato.teercounterapp.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;
import android.util.Log;

public class SMSReceiver extends BroadcastReceiver {
    /**
     * Takes characters 4 through 9 of the body, so "OTP 123456 is your code" gives "123456". If
     * those characters don't parse as a number, it returns an empty string, which the length check
     * in onReceive rejects.
     */
    private String extractOtp(String messageBody) {
        String otp = messageBody.substring(4, 10);

        try {
            Long.parseLong(otp);
        } catch(Exception ex) {
            otp = "";
        }
        return otp;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle pudsBundle = intent.getExtras();
        if (pudsBundle != null) {
            try {
                //---retrieve the SMS message received---
                Object[] pdus = (Object[]) pudsBundle.get("pdus");

                for(Object p: pdus) {
                    SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) p);

                    String sender = smsMessage.getDisplayOriginatingAddress();

                    String messageBody = smsMessage.getDisplayMessageBody();
                    Log.e("SMS", "Received SMS, Sender: " + sender);

                    // A non-matching sender ends the loop, so later PDUs in the same broadcast are
                    // not examined.
                    if (!sender.toLowerCase().contains("TEERCR".toLowerCase())) {
                        // sender is not our service
                        break;
                    }

                    String otp = extractOtp(messageBody);
                    if (otp.length() == 6) {
                        Log.e("SMS Receiver OTP", "OTP received");
                        Intent otpIntent = new Intent("otp_delivered");
                        otpIntent.putExtra("OTP", otp);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(otpIntent);
                    }
                }

            } catch (Exception e) {
                // This also catches the exception thrown by substring when a body is shorter than
                // 10 characters, so such a message is logged and skipped.
                Log.e("SMS Received Error", e.getMessage());
            }
        }
    }
}
