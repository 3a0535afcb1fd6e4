import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends plain-text mail through an SMTP host (used by OpEmail and OpFax). Other JavaMail settings,
 * such as mail.smtp.port, come from the system properties.
 */
public class Mailer
{
    public static void sendMail(String host, String from, String to,
            String subject, String body) throws Exception
    {
        // The system properties serve only as defaults, so setting the host here leaves them
        // unchanged and overrides any mail.smtp.host they hold.
        Properties props = new Properties(System.getProperties());
        props.put("mail.smtp.host", host);
        Session session = Session.getInstance(props);
        MimeMessage msg = new MimeMessage(session);
        msg.setFrom(new InternetAddress(from));
        // to may list several comma-separated addresses; a malformed one makes parse throw.
        msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        msg.setSubject(subject);
        msg.setText(body);
        // Any failure to send is thrown to the caller.
        Transport.send(msg);
    }
}
