package com.evvero.myanchorwatchfree;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends service.pendingMessage by e-mail from the device's Gmail account to itself, and reports
 * the outcome through the service's runnables on its handler. Gmail's SMTP server is the default;
 * JavaMail's own system properties (mail.smtp.host, mail.smtp.port, ...) override it.
 */
class MessageSendTask implements Runnable {
	final MyAnchorWatchService service;

	MessageSendTask(MyAnchorWatchService service) {
		this.service = service;
	}

	public void run() {
		if (!MyAnchorWatchService.isNetworkAvailable(service)) {
			service.handler.post(service.noInternetTask);
			return;
		}
		String account = service.findGmailAccount();
		if (account == null) {
			service.handler.post(service.emailFailedTask);
			return;
		}

		Properties props = new Properties();
		props.put("mail.smtp.host", "smtp.gmail.com");
		props.put("mail.smtp.port", "465");
		props.put("mail.smtp.ssl.enable", "true");
		props.put("mail.smtp.auth", "true");
		for (String key : System.getProperties().stringPropertyNames()) {
			if (key.startsWith("mail.")) {
				props.put(key, System.getProperty(key));
			}
		}

		try {
			MimeMessage message = new MimeMessage(Session.getInstance(props));
			message.setFrom(new InternetAddress(account));
			message.setRecipient(Message.RecipientType.TO, new InternetAddress(account));
			message.setSubject("My Anchor Watch");
			message.setText(service.pendingMessage);
			Transport.send(message, account,
					Prefs.getEmailUserPassword(service.getApplicationContext()));
			service.handler.post(service.emailSentTask);
		} catch (MessagingException e) {
			service.handler.post(service.emailLoginFailedTask);
		}
	}
}
