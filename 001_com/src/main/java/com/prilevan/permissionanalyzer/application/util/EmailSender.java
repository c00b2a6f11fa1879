package com.prilevan.permissionanalyzer.application.util;

import com.prilevan.permissionanalyzer.application.PermissionSettings;

import org.apache.commons.mail.EmailAttachment;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.HtmlEmail;
import org.apache.commons.mail.MultiPartEmail;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends mails through the SMTP server of the settings (or the one given) with commons-email.
 */
public class EmailSender {

	private static final Logger log = LoggerFactory.getLogger(EmailSender.class);

	private static final int TIMEOUT_MILLIS = 30000;

	private static final int SECURITY_SSL = 1;

	private static final int SECURITY_TLS = 2;

	/**
	 * Sends a mail through the SMTP server stored in the settings.
	 *
	 * @param to recipient address
	 * @param body plain text of the mail
	 * @param from sender address; the sender of the settings when empty
	 * @param subject subject of the mail
	 * @param attachment file to attach (name, description, path) or null
	 */
	public static void send(String to, String body, String from, String subject, SettingEntry attachment)
			throws EmailException {
		PermissionSettings settings = PermissionSettings.getInstance();
		String sender = (from == null || from.trim().isEmpty()) ? settings.getPassword() : from.trim();
		send(settings.getHostAddress(), settings.getTimeout(), settings.getRealm(), settings.getIdentity(),
				settings.getMaxRetries() == SECURITY_SSL, settings.getMaxRetries() == SECURITY_TLS, sender, subject, body,
				body, to, attachment, false);
	}

	/**
	 * Sends a message of a user (name and address) to the mail address of the settings, through their SMTP server;
	 * the attachment is given as (name, description, path).
	 */
	public static void send(String email, String body, String name, String subject, StringTriplet attachment)
			throws EmailException {
		SettingEntry file = null;
		if (attachment != null) {
			file = new SettingEntry();
			file.setKey(attachment.getFirst());
			file.setValue(attachment.getSecond());
			file.setLabel(attachment.getThird());
		}
		String text = (name == null || name.isEmpty() ? "" : name + " <" + email + ">\n\n") + body;
		send(PermissionSettings.getInstance().getPassword(), text, email, subject, file);
	}

	/**
	 * Sends a mail through the given SMTP server.
	 *
	 * @param host SMTP host
	 * @param port SMTP port
	 * @param user user name; no authentication when empty
	 * @param password password of the user
	 * @param ssl connect with SSL
	 * @param tls switch to TLS after connecting
	 * @param from sender address
	 * @param subject subject of the mail
	 * @param textBody plain text of the mail
	 * @param htmlBody HTML text of the mail, used when html is set
	 * @param to recipient address
	 * @param attachment file to attach (name, description, path) or null
	 * @param html send the HTML text along with the plain text
	 */
	public static void send(String host, int port, String user, String password, boolean ssl, boolean tls,
			String from, String subject, String textBody, String htmlBody, String to, SettingEntry attachment,
			boolean html) throws EmailException {
		if (host == null || host.trim().isEmpty()) {
			throw new EmailException("No SMTP server is set");
		}
		MultiPartEmail email;
		if (html) {
			HtmlEmail htmlEmail = new HtmlEmail();
			htmlEmail.setHtmlMsg(htmlBody == null || htmlBody.isEmpty() ? " " : htmlBody);
			htmlEmail.setTextMsg(textBody == null || textBody.isEmpty() ? " " : textBody);
			email = htmlEmail;
		} else {
			email = new MultiPartEmail();
			email.setMsg(textBody == null || textBody.isEmpty() ? " " : textBody);
		}
		email.setHostName(host.trim());
		email.setSocketConnectionTimeout(TIMEOUT_MILLIS);
		email.setSocketTimeout(TIMEOUT_MILLIS);
		if (ssl) {
			email.setSSLOnConnect(true);
			email.setSslSmtpPort(String.valueOf(port));
		} else {
			email.setSmtpPort(port);
		}
		if (tls) {
			email.setStartTLSEnabled(true);
			email.setStartTLSRequired(true);
		}
		if (user != null && !user.isEmpty()) {
			email.setAuthentication(user, password);
		}
		email.setFrom(from);
		email.addTo(to);
		email.setSubject(subject);
		if (attachment != null) {
			EmailAttachment file = new EmailAttachment();
			file.setPath(attachment.getLabel());
			file.setName(attachment.getKey());
			file.setDescription(attachment.getValue());
			file.setDisposition(EmailAttachment.ATTACHMENT);
			email.attach(file);
		}
		email.send();
		log.info("Mail sent to {} through {}:{}", to, host, port);
	}
}
