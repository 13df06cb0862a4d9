/*
 * Exercises how the app sends and receives messages: SMS status replies, timed status reports,
 * low-battery warnings, alarm e-mail through a local GreenMail SMTP server, SMS sent-result
 * retries, test messages and calls, SMS length and number checks, and the reset SMS. AppHost
 * starts the main activity and service, sets preferences and feeds GPS fixes. Each test then reads
 * Robolectric's shadow SMS manager, toasts, alarms and started intents. setUp points SMS at a
 * fixed number and clears the last sent SMS. Only the tests that call startMailServer create the
 * server, and tearDown stops it and clears the system properties it set.
 */
package com.evvero.myanchorwatchfree;

import static com.evvero.myanchorwatchfree.AppHost.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.telephony.SmsManager;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * One address serves as the SMTP user, its login name, the device's account and the expected
     * sender and recipient of the alarm mail.
     */
    private static final String BOAT_ACCOUNT = "boat@gmail.com";

    private Application app;
    private ActivityController<MyAnchorWatchActivity> controller;
    private MyAnchorWatchService service;
    private GreenMail greenMail;

    @Before
    public void setUp() {
        // The configured number is the prefix that lastSms reports ("5551234: ..."), and clearing
        // the SMS shadow keeps anything sent during start-up out of the assertions.
        app = RuntimeEnvironment.getApplication();
        controller = AppHost.startMain();
        service = AppHost.service;
        pref("show_sms_debug_messages", true);
        pref("sms_telephone_number", "5551234");
        sms().clearLastSentTextMessageParams();
    }

    @After
    public void tearDown() {
        // The mail properties are only set by startMailServer, so they are cleared only when that
        // server was created, leaving later tests with no stale SMTP host.
        if (greenMail != null) {
            greenMail.stop();
            System.clearProperty("mail.smtp.host");
            System.clearProperty("mail.smtp.port");
            System.clearProperty("mail.smtp.ssl.enable");
        }
    }

    private ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    private String lastSms() {
        ShadowSmsManager.TextSmsParams params = sms().getLastSentTextMessageParams();
        // Gives "destination: text" for the newest SMS since the last clear, or null when none was
        // sent, so a test can assert that no SMS went out.
        return params == null ? null : params.getDestinationAddress() + ": " + params.getText();
    }

    /** The local SMTP server, with the device's Gmail account as its user. */
    private void startMailServer(String password) {
        // A dynamic port lets the server bind to any free port, and the password stored on the
        // server is "secret", so passing "wrong" makes the login fail.
        greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        greenMail.start();
        greenMail.setUser(BOAT_ACCOUNT, BOAT_ACCOUNT, "secret");
        // Any mail session built from system properties reaches this loopback server on its chosen
        // port with SSL turned off.
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", Integer.toString(greenMail.getSmtp().getPort()));
        System.setProperty("mail.smtp.ssl.enable", "false");
        // The account is registered with type "com.google" on the shadow AccountManager, so the
        // app finds a device account to send from.
        shadowOf(AccountManager.get(app)).addAccount(new Account(BOAT_ACCOUNT, "com.google"));
        // The app sends with the password stored in this preference, not with the server's own
        // copy.
        pref("email_user_password", password);
    }

    /** Runs the main looper until the e-mail task's outcome is shown. */
    private String emailOutcome() throws InterruptedException {
        // Old toasts are cleared first, so only an outcome shown after this call can match.
        // Polling runs for at most 200 rounds of 25 ms, about 5 s, and gives null if no toast
        // mentioning "Email" appears.
        ShadowToast.reset();
        for (int i = 0; i < 200; i++) {
            AppHost.idle();
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && toast.contains("Email")) {
                return toast;
            }
            Thread.sleep(25);
        }
        return null;
    }

    /** An incoming GSM SMS (SMS-DELIVER PDU, 7-bit text) as the radio broadcasts it. */
    private void receiveSms(String from, String text) {
        // Drops the leading '+' and pads an odd digit count with F. For "+4512345678" (length 11)
        // the 10 digits need no padding.
        String digits = from.substring(1) + (from.length() % 2 == 0 ? "F" : "");
        // Each character takes 7 bits, so n characters need ceil(7n/8) bytes. For example, 15
        // characters are 105 bits, which is (105+7)/8 = 14 bytes.
        byte[] septets = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int bit = i * 7;
            septets[bit / 8] |= (byte) (text.charAt(i) << (bit % 8));
            // A character that starts at bit offset 0 or 1 fits in its byte. From offset 2 upward
            // its high bits spill into the next byte. For example, character 1 starts at bit 7, so
            // its lowest bit goes into byte 0 and the remaining six bits, c>>1, go into byte 1.
            if (bit % 8 > 1) {
                septets[bit / 8 + 1] |= (byte) (text.charAt(i) >> (8 - bit % 8));
            }
        }
        java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
        pdu.write(0);
        pdu.write(4);
        // The length written is the digit count, from without its '+'.
        pdu.write(from.length() - 1);
        pdu.write(0x91);
        // Each pair of digits is written with its two nibbles swapped. For example, "45" is parsed
        // from "54" as hex 0x54.
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.writeBytes(new byte[] {0, 0, 0x62, 0x21, (byte) 0x81, 0x21, 0, 0, 0});
        pdu.write(text.length());
        pdu.writeBytes(septets);
        // The PDU travels as the "pdus" extra in 3gpp format, the way an SMS_RECEIVED broadcast
        // carries it. Idling the looper delivers the broadcast before returning.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp"));
        AppHost.idle();
    }

    @Test
    public void smsWithThePasswordGetsTheStatusBackAndAWrongOneIsRefused() {
        pref("allow_status_msg_to_be_requested", true);
        pref("send_sms_status_message", true);

        // A code other than the configured one is refused with a toast and no reply, while the
        // right code sends the status back to the sender's number.
        receiveSms("+4512345678", "MAW99999 status");
        assertNull(lastSms());
        assertEquals("Incorrect SMS Password.", ShadowToast.getTextOfLatestToast());

        receiveSms("+4512345678", "MAW12345 status");
        // No fix has come in yet, so drift and accuracy show "??", GPS shows Wait and the position
        // link is 0,0.
        assertEquals("+4512345678: MAW:Alm-Off,Drift:??,Bear:0deg,GPS:Wait,Acc:+/-??,Scope:90m,UpdPer:10s,"
                + "Sms/Email:AtAlm:N/N,AtAlmOff:N/N,Batt:80% http://maps.google.com/maps?q=0,0", lastSms());
    }

    @Test
    public void regularStatusMessagesGoToTheConfiguredNumberEveryInterval() {
        pref("send_regular_status_message", true);
        pref("interval_in_minutes", "30");
        // Pausing and resuming makes the activity act on the new preferences and schedule the
        // repeating alarm.
        controller.pause().resume();
        AppHost.idle();

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // 30 minutes × 60000 ms gives an interval of 1,800,000 ms, and firing the alarm by hand
        // then sends the status to the configured number.
        assertEquals(30 * 60000, alarm.getIntervalMs());
        shadowOf(alarms).fireAlarm(alarm);
        AppHost.idle();
        assertTrue(lastSms().startsWith("5551234: MAW:Alm-Off,"));
    }

    @Test
    public void lowBatterySendsTheMessageAndSlowsTheGps() {
        // A fix followed by the left button sets the anchor before the battery warning arrives.
        AppHost.fix(55.0, 12.0, 5);
        controller.get().leftButton.performClick();
        pref("send_sms", true);

        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        AppHost.idle();
        assertEquals("5551234: My Anchor Watch: ALARM!  ALARM! Low battery! "
                + "GPS Update Period increased to 1 minute.Batt:80%", lastSms());
        assertEquals(60, service.getUpdatePeriod());

        // With update period "0" and a restart, the next low-battery broadcast is expected to
        // raise the period to 1800 s instead of 60 s.
        pref("update_period", "0");
        controller.pause().stop().start().resume();
        AppHost.idle();
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        AppHost.idle();
        assertEquals(1800, service.getUpdatePeriod());
    }

    @Test
    public void alarmEmailGoesFromTheGmailAccountToItself() throws Exception {
        startMailServer("secret");
        pref("send_email", true);
        AppHost.fix(55.0, 12.0, 5);
        controller.get().leftButton.performClick();
        // 0.001° of latitude is about 111 m, beyond the default 90 m drift limit, so this fix
        // raises the alarm that sends the mail.
        AppHost.fix(55.001, 12.0, 5);

        // Waits up to 5000 ms for one message, because the mail goes out asynchronously.
        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        MimeMessage mail = greenMail.getReceivedMessages()[0];
        assertEquals(BOAT_ACCOUNT, mail.getFrom()[0].toString());
        assertEquals(BOAT_ACCOUNT, mail.getAllRecipients()[0].toString());
        assertTrue(((String) mail.getContent()).contains("ALARM! Max Drift Distance Exceeded."));
        assertEquals("Email was sent successfully.", emailOutcome());
    }

    @Test
    public void emailFailuresAreReported() throws Exception {
        startMailServer("wrong");
        // The task is run directly with a pending message, so each failure path can be reached
        // without raising an alarm.
        service.pendingMessage = "test";
        new MessageSendTask(service).run();
        assertEquals("There was a problem sending the Email, or logging into the Email Account.", emailOutcome());

        // The conditions build on each other: this run still has the wrong password but no account
        // at all.
        shadowOf(AccountManager.get(app)).removeAllAccounts();
        new MessageSendTask(service).run();
        assertEquals("Email could not be sent. Check your Email settings.", emailOutcome());

        // With no active network as well, and still no account, the expected outcome is the
        // no-internet message.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        new MessageSendTask(service).run();
        assertEquals("Email Failure: No Internet Access!.", emailOutcome());
    }

    @Test
    public void smsSentResultIsShownOrTheSmsResentUpToFiveTimes() throws Exception {
        pref("send_sms_status_message", true);
        service.sendStatusMessage("5551234", 2);
        // The same sent PendingIntent from this one SMS is fired repeatedly to stand for each
        // delivery report.
        PendingIntent sent = sms().getLastSentTextMessageParams().getSentIntent();

        sent.send(app, Activity.RESULT_OK, null);
        AppHost.idle();
        assertTrue(ShadowToast.showedToast("SMS Successfully sent"));

        // The last SMS is cleared before each failure report, so a non-null result proves a
        // resend. Reports 1 to 5 each resend, report 6 does not, and the service then flags the
        // retries as exhausted.
        for (int i = 1; i <= 6; i++) {
            sms().clearLastSentTextMessageParams();
            sent.send(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
            AppHost.idle();
            assertEquals(i <= 5, lastSms() != null);
        }
        assertTrue(service.smsRetriesExhausted);
    }

    @Test
    public void testMessageAndTestCallFromThePreferences() throws Exception {
        startMailServer("secret");
        pref("send_sms_status_message", true);
        pref("send_sms_and_email_test_msg", true);
        pref("make_a_phone_call_test", true);
        pref("phone_call_telephone_number", "5559876");
        // Stopping and restarting the activity makes it act on the test-message and test-call
        // preferences set just before.
        controller.pause().stop().start().resume();
        AppHost.idle();

        assertTrue(lastSms().startsWith("5551234: MAW:Alm-Off,"));
        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        // The test-message preference is cleared after use, so the test SMS and e-mail go out
        // once.
        assertFalse(Prefs.isSendSmsAndEmailTestMsg(app));
        // The call needs CALL_PHONE, so the activity first asks for it with request code 44, and
        // the call starts only from the permission result.
        assertEquals(44, shadowOf(controller.get()).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        controller.get().onRequestPermissionsResult(44, new String[] {Manifest.permission.CALL_PHONE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5559876", call.getDataString());
    }

    @Test
    public void statusSmsKeepsTo160CharactersWithShorterPositionForms() {
        pref("send_sms_status_message", true);
        // Coordinates go into the map link rounded to 5 decimals: 55.123456 gives 55.12346.
        AppHost.fix(55.123456, 12.654321, 5);
        service.sendStatusMessage("5551234", 2);
        assertTrue(lastSms().endsWith("Batt:80% http://maps.google.com/maps?q=55.12346,12.65432"));

        // With a south-west fix the status is expected to end with the Lat/Lon form instead of the
        // map link.
        AppHost.fix(-55.123456, -123.654321, 5);
        service.sendStatusMessage("5551234", 2);
        assertTrue(lastSms().endsWith("Batt:80%,Boat:Lat:-55.12346,Lon:-123.65432"));

        // The status shows the drift limit as "Scope:90m", so a limit of 1000000 lengthens that
        // field. Together with position format "2" this pushes the text past the limit, and the
        // SMS is refused with a toast.
        pref("position_format", "2");
        pref("drift_limit", "1000000");
        sms().clearLastSentTextMessageParams();
        service.sendStatusMessage("5551234", 2);
        assertNull(lastSms());
        assertEquals("Length of SMS Message Too Long! Sending failed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void illegalNumbersGetNoSms() {
        pref("send_sms_status_message", true);
        pref("send_sms", true);
        // Each number is tried as a direct status target and then as the configured alarm number,
        // and both attempts must be refused. The final null check shows that none of the six
        // attempts sent an SMS.
        for (String number : new String[] {"", "555 1234", "12345678"}) {
            service.sendStatusMessage(number, 2);
            assertEquals("Cannot send SMS to an ILLEGAL Phone Number!", ShadowToast.getTextOfLatestToast());
            pref("sms_telephone_number", number);
            service.sendAlarmMessage(0);
            assertEquals("No SMS or Email Message was sent!", ShadowToast.getTextOfLatestToast());
        }
        assertNull(lastSms());
    }

    @Test
    public void smsAtAlarmAndAtResetFollowTheirOwnSettings() {
        // Only the reset SMS is enabled, not the plain alarm SMS, so the alarm itself sends
        // nothing.
        pref("send_sms_at_alarm_reset", true);
        pref("auto_reset", true);
        AppHost.fix(55.0, 12.0, 5);
        controller.get().leftButton.performClick();
        AppHost.fix(55.001, 12.0, 5);
        assertTrue(service.isAlarmActive());
        assertNull(lastSms());

        // 0.0001° is about 11 m, back within the 90 m limit, so auto-reset clears the alarm and
        // sends the reset SMS.
        AppHost.fix(55.0001, 12.0, 5);
        assertFalse(service.isAlarmActive());
        assertEquals("5551234: My Anchor Watch: ALARM!  Alarm Reset.  Batt:80% ", lastSms());
    }
}
